/*
 * Shows a preview of a container item's contents next to its tooltip. A tooltip-background
 * callback notices when a different stack object is hovered. It then rebuilds 27 slot widgets from
 * the stack's contents component and lays them out. Each frame it draws either that widget panel
 * or a strip-by-strip rendering of the container texture, placed below or above the tooltip. A
 * second tooltip callback appends a hold-key hint line, and update2 restyles the panel and clears
 * the cached stack so the next tooltip frame rebuilds everything.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2480;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

import org.apache.commons.lang3.mutable.MutableInt;
import org.joml.Matrix4f;

@Singleton
@ModuleDefinition(
        type = ModuleType.SHULKER_TOOLTIPS,
        info = @ModuleInfo2(
            name = "feather.modulename.shulkertooltips",
            iconUrl = "https://cdn.example/game/mods/shulkertooltips.svg",
            descriptionKey = "feather.moduledescription.shulkertooltips",
            dependencies = {}
        )
)
public class ShulkerTooltipModule extends Module<ShulkerTooltipModule.ShulkerTooltipSettings> {
    // Resolved only in the vanilla-style path of renderTooltip, where the dark mode module's shade
    // colour becomes the tint when no shulker colour applies.
    private static final LazyComponent<DarkModeModule> tooltipHandler =
            ComponentRegistry.lazyProvider(DarkModeModule.class);
    // Translated once when the class loads; it follows the hold key name in the tooltip hint line.
    private static final String revealContainerText = TextUtil.translate("feather.modules.shulkertooltips.revealContainer");
    // Source of every strip drawTexturePart renders, addressed on a 256 by 256 grid with edge
    // columns at u 0 and 169 and row bands at v 0, 7, 25, 43 and 61.
    private static final class_2960 containerTexture = ResourceIds.of("textures/gui/render/inventory.png");

    private static final float defaultScale = 0.5f;

    private final GuiBatchRenderer renderer;

    // Set once initialize has built the panel; update2 returns early until then because panel
    // would still be null.
    private boolean initialized = false;

    // Gates both drawing and the hint line. updateFromStack clears it before reading contents and
    // sets it again only when the stack carried a contents component, so other items draw nothing.
    private boolean tooltipReady = true;

    protected static final int tooltipGap = 4;
    protected static final int tooltipPadding = 2;

    // Last stack the background callback saw, compared by reference, so the cells are rebuilt only
    // when a different stack object arrives; update2 nulls it to force a rebuild.
    private class_1799 shulkerStack;

    // Holds one 12 by 12 wrapper per cell in the same order as slots, so a child index and a slot
    // index always name the same cell.
    private ResizableWidget panel;

    @Inject
    ShulkerTooltipModule(GuiBatchRenderer renderer) {
        this.renderer = renderer;
    }

    // Item widgets in panel order; updateFromStack fills them front to back from the contents
    // list.
    private final List<ItemWidget> slots = new ArrayList<>();
    // Number of cells shown after the last layout: 27 in normal mode, the filled count in compact
    // mode. drawTooltip sizes its grid from it, and -1 means no layout has run yet.
    private int slotCount = -1;

    // Creates the panel, fills it with the 27 empty cells and marks the module initialized so
    // update2 starts restyling.
    public void initialize() {
        this.panel = new ResizableWidget(new HudPanelBackground(), 0, 0);
        this.panel.setBounds(0, 0, 516, 516);
        this.panel.setOffsetX(300f);

        createSlots();
        initialized = true;
    }

    @Override
    public void registerListeners() {
        // Runs before the callbacks are registered, since both of them read panel and slots.
        initialize();

        TooltipRenderCallback.afterBackground.register(
                (matrices, stack, x, y, width, height) -> {
                    if (!isEnabled()) return;
                    // A new stack object triggers a full rebuild, while the same object keeps the
                    // current layout frame after frame.
                    if (shulkerStack != stack) {
                        shulkerStack = stack;
                        updateFromStack(stack);
                    }
                    if (!tooltipReady) return;
                    RenderMatrices.pushPose(matrices);
                    renderTooltip(x, y, height);
                    RenderMatrices.popPose();
                }
        );

        TooltipCallback.tooltipEvent.register(
                (stack, lines) -> {
                    if (!isEnabled()) return;
                    // The hint is added only for the stack already prepared by the background
                    // callback and only when a hold key is required; the § codes colour the key
                    // name green and then reset formatting.
                    if (tooltipReady && shulkerStack == stack && settings.requireHoldKey) {
                        lines.add(TextUtil.literal("§a" + settings.holdKey.getName().toUpperCase() + "§r: " + revealContainerText));
                    }
                }
        );
    }

    // Discards all previous cells and builds 27 fresh ones, each item widget inside a 12 by 12
    // wrapper with 2 units of margin. Because it runs on every stack change, hidden flags and
    // items from the previous stack never carry over.
    private void createSlots() {
        panel.clearChildren();
        slots.clear();
        // Iterates 27 times, once per cell.
        for (int slotIndex = 9; slotIndex < 36; slotIndex++) {
            ItemWidget slot = new ItemWidget(new TexturedBox(0, 0, 0, 0), 8, 8,  true, true);
            slots.add(slot);

            UiElement wrapper = new UiElement(new HudPanelBackground(), 12f, 12f);
            wrapper.addChild(slot);

            slot.setMargins(2f, 2f);
            panel.addChild(wrapper);
        }
    }

    // Positions shown cells on a 9-column grid in 12-unit steps and resizes the panel to fit. In
    // compact mode empty cells are hidden and skipped, so visibleCount rather than the child index
    // decides the grid position, and filled items pack together.
    private void layoutSlots() {
        slotCount = 0;
        int visibleCount = 0;
        for (int index = 0; index < panel.getChildCount(); index++) {
            UiElement child = panel.getChild(index);
            int col = visibleCount % 9;
            int row = visibleCount / 9;

            // slots.get(index) matches panel.getChild(index) because createSlots adds them in the
            // same order.
            if (settings.tooltipMode == ShulkerTooltipSettings.TooltipMode.COMPACT && slots.get(index).getItem() == null) {
                child.setHidden(true);
            } else {
                slotCount++;
                // For example, the third shown cell has col 2 and row 0, giving margins 26 and 2.
                int x = tooltipPadding + (col * 12);
                int y = tooltipPadding + (row * 12);
                child.setMarginLeft(x);
                child.setMarginTop(y);
                visibleCount++;
            }
        }

        // min is the column count, capped at 9, and max is the row count rounded up, at least 1.
        // Each cell adds 8, each gap between cells adds 4, and 8 more goes to borders. So 27 shown
        // cells give 112 wide (72 + 32 + 8) and 40 high (24 + 8 + 8); with none shown, compact
        // mode yields 4 by 16.
        int min = Math.min(visibleCount, 9);
        int max = Math.max((visibleCount + 8) / 9, 1);
        int width = min * 16 / 2 + (min - 1) * 4;
        int height = max * 16 / 2 + (max - 1) * 4;

        width += 8;
        height += 8;

        panel.setWidth(width);
        panel.setHeight(height);

        // Restyling every cell after each rebuild keeps the fresh wrappers in step with the
        // current slot settings.
        applySlotStyles();
    }

    // Applies the slot colour and border settings to each wrapper, reusing an existing background
    // so only one box per cell is configured. When slot backgrounds are off, the configured box is
    // dropped and the cell has none.
    private void applySlotStyles() {
        for (int index = 0; index < panel.getChildCount(); index++) {
            UiElement child = panel.getChild(index);
            TexturedBox background;
            if (child.hasBackground()) {
                background = child.getBackground();
            } else {
                background = new HudPanelBackground();
            }
            background.setColor(settings.slotBackgroundColor);
            if (settings.slotBorder) {
                background.configureShadow(true, settings.slotBorderColor.getRGB(), (float) settings.slotBorderThickness);
            } else {
                background.setShadowEnabled(false);
            }

            if (settings.slotBackground) {
                child.setBackground(background);
            } else {
                child.setBackground(null);
            }
        }
    }

    // Vanilla-style renderer that draws the container texture as 7-unit edges and 18-unit slot
    // strips around a grid of slotCount cells, then the items in each row. Coordinates are texture
    // pixels, scaled by half the container scale and raised to depth 301.
    private void drawTooltip(int x, int y, class_332 guiGraphics, int color) {
        RenderMatrices.beginDraw(guiGraphics);
        RenderMatrices.pushStack();
        RenderMatrices.translate(x, y, 301F);
        RenderMatrices.scaleDouble(0.5d * settings.containerScale, 0.5d * settings.containerScale, 1);
        // For example, 27 slots give 9 columns, three row passes and a bottom edge at rowY 61,
        // while 5 compact slots give 5 columns, one row and a grid 90 wide.
        int remainingSlots = slotCount;
        int topX = 7;
        int rowY = 7;
        int rowV = 7;
        int columns = Math.min(9, remainingSlots);
        int gridWidth = columns * 18;
        class_2960 containerTexture = ShulkerTooltipModule.containerTexture;
        // With columns capped at 9 this loop runs once, or not at all for zero slots, drawing the
        // top edge across the whole grid from u 7, v 0.
        for (int remaining = columns; remaining > 0; remaining -= 9) {
            int span = Math.min(remaining, 9);
            drawTexturePart(topX, 0, 0, 7f, 0f, span * 18, 7, 256, 256, color);
            topX += span * 18;
        }

        // One pass per row of up to columns slots: left edge from u 0, slot strip from u 7, then
        // items, then the right edge from u 169, all at v rowV.
        while (remainingSlots > 0) {
            int sliceX = 7;
            drawTexturePart(0, rowY, 0, 0f, rowV, 7, 18, 256, 256, color);
            for (int remaining = columns; remaining > 0; remaining -= 9) {
                int span = Math.min(remaining, 9);
                drawTexturePart(sliceX, rowY, 0, 7f, rowV, span * 18, 18, 256, 256, color);
                sliceX += span * 18;
            }

            // The 2x scale and the later 0.5x cancel out, so slot offsets of 4 + 9 times col land
            // at 8 + 18 times col in texture units, one unit inside each 18-wide slot that starts
            // at 7.
            RenderMatrices.pushStack();
            RenderMatrices.scale(2f, 2f, 1f);
            int slotIndex = 0;
            for (int index = 0; index < slots.size(); index++) {
                ItemWidget slot = slots.get(index);
                int col = slotIndex % 9;
                int row = slotIndex / 9;

                // Uses the same visibility rule as layoutSlots, so slotIndex counts only shown
                // cells and compact mode packs items into the first positions.
                if (settings.tooltipMode != ShulkerTooltipSettings.TooltipMode.COMPACT || slots.get(index).getItem() != null) {
                    int slotX = 4 + (col * 9);
                    int slotY = 4 + (row * 9);

                    RenderMatrices.pushStack();
                    RenderMatrices.translate(slotX, slotY, 0f);
                    RenderMatrices.scale(0.5f, 0.5f, 1f);
                    if (slot.getItem() != null) {
                        // A copy of the current model matrix is passed, so later pushes and
                        // translations do not change the matrix handed to the renderer.
                        renderer.renderItem(17L, new ItemRenderData(slot.getItem(),
                                new Matrix4f(RenderMatrices.currentModelMatrix()),
                                0f, 0f, 0f, true, true
                        ));
                    }
                    RenderMatrices.popStack();
                    slotIndex++;
                }
            }

            RenderMatrices.popStack();

            drawTexturePart(sliceX, rowY, 0, 169, rowV, 7, 18, 256, 256, color);

            // rowV runs 7, 25, 43; then 43 >= 43 sends it back to 7. remainingSlots drops by
            // columns each pass, so 27 slots in 9 columns finish after three rows with rowY at 61.
            rowY += 18;
            remainingSlots -= columns;
            // cycle through the three middle rows of the container texture
            rowV = rowV >= 79 - 18 - 18 ? 7 : rowV + 18;
        }

        // Bottom edge strip from v 61, drawn at the rowY reached after the last row.
        int sliceX = 7;
        for (int remaining = columns; remaining > 0; remaining -= 9) {
            int span = Math.min(remaining, 9);
            drawTexturePart(sliceX, rowY, 0, 7, 61, span * 18, 7, 256, 256, color);
            sliceX += span * 18;
        }

        // Corners come last at the four extremes; gridWidth + 7 equals the sliceX where the right
        // edges were drawn.
        drawTexturePart(0, 0, 0, 0, 0, 7, 7, 256, 256, color);
        drawTexturePart(gridWidth + 7, 0, 0, 169, 0, 7, 7, 256, 256, color);
        drawTexturePart(gridWidth + 7, rowY, 0, 169, 61, 7, 7, 256, 256, color);
        drawTexturePart(0, rowY, 0, 0, 61, 7, 7, 256, 256, color);

        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }

    // Submits one PlacedElement whose background is the given region of the container texture
    // tinted with color, using a copy of the current model matrix so the translate and scale set
    // by drawTooltip apply.
    private void drawTexturePart(int x, int y, int z, float u, float v, int width, int height, int textureWidth,
                                 int textureHeight, int color) {
        ShapeStyle shapeStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new TextureRegion(containerTexture, u, v, width, height, textureWidth, textureHeight, color))
                .build();
        renderer.renderElement(new PlacedElement(
                LayoutKey.WITH_CATEGORY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                x,
                y,
                0,
                width,
                height,
                shapeStyle
        ));
    }

    // True only for a non-null stack whose item is a class_1747 whose method_7711 result is a
    // class_2480; renderTooltip checks it before asking getShulkerColor.
    private boolean holdsShulkerBox() {
        return shulkerStack != null && (shulkerStack.method_7909() instanceof class_1747 blockItem)
                && blockItem.method_7711() instanceof class_2480;
    }

    // Chooses placement and dispatches to the panel or the texture renderer. The preview goes
    // below the tooltip unless its scaled height would pass the screen bottom. For example, with
    // screen height 240, y 150, tooltip height 40 and panel height 40 at scale 1, the sum 40 + 150
    // + 7 + 40 = 237 fits, so top = 150 + 40 + 7 = 197.
    private void renderTooltip(int x, int y, int height) {
        if(!isEnabled()) return;
        // When a hold key is required, nothing is drawn unless holdKey reports valid.
        if (settings.requireHoldKey && !settings.holdKey.isValid()) return;
        // Pushes false on the dark mode state stack for the duration of the draw; both return
        // paths below pop it again, keeping the stack balanced.
        if (settings.coloredShulker) {
            DarkModeModule.stateStack.push(false);
        }

        int gap = 7;
        boolean above = false;
        int screenHeight = class_310.method_1551().method_22683().method_4502();
        // Panel height decides placement for both tooltip types, even though only the feather type
        // draws the panel.
        if (panel.getHeight() * settings.containerScale + y + gap + height > screenHeight) {
            above = true;
        }
        panel.setMarginLeft(0);
        panel.setMarginTop(0);
        double left = x - 4;
        double top = y + (above ? -gap - panel.getHeight() * settings.containerScale : height + gap);

        class_332 guiGraphics = RenderMatrices.getDrawContext();
        if (guiGraphics == null) {
            if (settings.coloredShulker) DarkModeModule.stateStack.pop();
            return;
        }
        if (settings.tooltipType == ShulkerTooltipSettings.TooltipType.FEATHER) {
            RenderMatrices.pushStack();
            RenderMatrices.translateDouble(left, top, 0d);
            RenderMatrices.scaleDouble(settings.containerScale, settings.containerScale, 1d);
            panel.render(1f);
            RenderMatrices.popStack();
        } else {
            // Tint precedence: the shulker colour when that option is on and applicable, else the
            // dark mode shade when that module and its enabled2 flag are on, else -1. With the
            // background setting off, the tint becomes 0.
            int color = -1;
            if (settings.coloredShulker && holdsShulkerBox()) {
                color = getShulkerColor();
            } else {
                DarkModeModule darkMode = tooltipHandler.provide();
                if (darkMode.isEnabled() && darkMode.getSettings().enabled2) {
                    color = darkMode.getSettings().shadeColor.getRGB();
                }
            }

            if (!settings.hudBackground) color = 0;

            drawTooltip((int) left, (int) top, guiGraphics, color);
        }

        if (settings.coloredShulker) {
            DarkModeModule.stateStack.pop();
        }
    }

    // Rebuilds the cells from the stack's contents component, after createSlots has cleared the
    // previous items. If the lookup yields class_9288.field_49334, the same object passed as
    // fallback, the method stops with tooltipReady false and no layout. Otherwise entries fill
    // slots 0, 1, 2 and onward in list order through a MutableInt, because the lambda cannot
    // update a local int.
    private void updateFromStack(class_1799 stack) {
        createSlots();
        tooltipReady = false;
        MutableInt counter = new MutableInt(0);
        class_9288 contents = stack.method_58695(class_9334.field_49622, class_9288.field_49334);
        if (contents == class_9288.field_49334) return;
        contents.method_57489().forEach((item) -> slots.get(counter.getAndAdd(1)).setItem(item));

        tooltipReady = true;
        layoutSlots();
    }

    // Mirrors applySlotStyles for the panel itself, using the hud colour, border and background
    // settings.
    private void applyPanelStyle() {
        TexturedBox background;
        if (panel.hasBackground()) {
            background = panel.getBackground();
        } else {
            background = new HudPanelBackground();
        }
        background.setColor(settings.hudBackgroundColor);
        if (settings.hudBorder) {
            background.configureShadow(
                    true,
                    settings.hudBorderColor.getRGB(),
                    (float) settings.hudBorderThickness
            );
        } else {
            background.setShadowEnabled(false);
        }

        if (settings.hudBackground) {
            panel.setBackground(background);
        } else {
            panel.setBackground(null);
        }
    }

    // Once initialized, restyles the panel, then drops the cached stack and readiness so the next
    // tooltip frame rebuilds the cells and layout under the current mode and slot styles.
    @Override
    public void update2() {
        super.update2();
        if (!initialized) return;

        applyPanelStyle();

        shulkerStack = null;
        tooltipReady = false;
    }

    // Looks up the colour for the cached stack's item and falls back to -1. It expects
    // shulkerStack to be non-null, which renderTooltip ensures by checking holdsShulkerBox first.
    public int getShulkerColor() {
        ShulkerBoxColor colorEntry = ShulkerBoxColor.lookup(shulkerStack.method_7909());
        return colorEntry != null ? colorEntry.getColor() : -1;
    }

    // The module reads these fields directly. The hud and slot style options declare a dependency
    // on the feather tooltip type, and shulker colouring on vanilla.
    public static class ShulkerTooltipSettings extends ModuleConfig2 {

        @SettingOrder(position = 20)
        public ModInfo containerTitle = new ModInfo("feather.titles.containertooltips");

        /**
         * COMPACT hides empty cells in both layoutSlots and drawTooltip; NORMAL shows all 27.
         */
        @Setting(
                id = "containerTooltipMode",
                name = "feather.modules.shulkertooltips.containerTooltipMode",
                defaultValue = "normal",
                order = @SettingOrder(position = 22)
        )
        public TooltipMode tooltipMode;

        /**
         * FEATHER renders the widget panel; any other value uses drawTooltip's texture rendering.
         */
        @Setting(
            id = "containerTooltipType",
            name = "feather.modules.shulkertooltips.containerTooltipType",
            defaultValue = "feather",
            order = @SettingOrder(position = 23)
        )
        public TooltipType tooltipType;

        /**
         * When true, drawing waits for holdKey and the tooltip gains a hint line naming it.
         */
        @Setting(
                id = "containerTooltipsHoldKey",
                name = "feather.modules.shulkertooltips.containerTooltipsHoldKey",
                defaultValue = "true",
                order = @SettingOrder(position = 24)
        )
        public boolean requireHoldKey;

        @Setting(
            id = "containerTooltipKey",
            name = "feather.modules.shulkertooltips.containerTooltipKey",
            defaultValue = "16",
            dependsOn = @DependsOn(settingId = "containerTooltipsHoldKey"),
            order = @SettingOrder(position = 25)
        )
        @KeybindSetting
        public KeyCombination holdKey;

        /**
         * Multiplies the panel size in placement and rendering; drawTooltip halves it again for
         * its texture units.
         */
        @Setting(
                id = "containerScale",
                name = "feather.commonterm.containerscale",
                defaultValue = "1.0",
                order = @SettingOrder(position = 26)
        )
        @SliderSetting
        public double containerScale;

        @SettingOrder(position = 30)
        public ModInfo styleTitle = new ModInfo("feather.titles.containertooltipstyle");

        /**
         * Controls the panel background in feather mode, and in vanilla mode forces the tint to 0
         * when off.
         */
        @Setting(
                id = "containerHudBackground",
                name = "feather.commonterm.background",
                defaultValue = "true",
                order = @SettingOrder(position = 31)
        )
        public boolean hudBackground;

        @Setting(
                id = "containerHudBackgroundColor",
                name = "feather.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                dependsOn = @DependsOn(settingId = "containerTooltipType", value = "feather"),
                order = @SettingOrder(position = 32)
        )
        public Color hudBackgroundColor;

        @Setting(
                id = "containerHudBorder",
                name = "feather.commonterm.border",
                defaultValue = "false",
                dependsOn = @DependsOn(settingId = "containerTooltipType", value = "feather"),
                order = @SettingOrder(position = 33)
        )
        public boolean hudBorder;

        @Setting(
                id = "containerHudBorderColor",
                name = "feather.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                dependsOn = @DependsOn(settingId = "containerTooltipType", value = "feather"),
                order = @SettingOrder(position = 34)
        )
        public Color hudBorderColor;

        @Setting(
                id = "containerHudBorderThickness",
                name = "feather.commonterm.borderthickness",
                defaultValue = "1.0",
                dependsOn = @DependsOn(settingId = "containerTooltipType", value = "feather"),
                order = @SettingOrder(position = 35)
        )
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double hudBorderThickness;

        /**
         * Besides tinting by shulker colour, this option also pushes false on the dark mode state
         * stack while the preview draws.
         */
        @Setting(
            id = "shulkerColoredContainer",
            name = "feather.modules.shulkertooltips.shulkerColoredContainer",
            defaultValue = "true",
            dependsOn = @DependsOn(settingId = "containerTooltipType", value = "vanilla"),
            order = @SettingOrder(position = 36)
        )
        public boolean coloredShulker;

        @SettingOrder(position = 40)
        public ModInfo slotStyleTitle = new ModInfo("feather.titles.containertooltipslotstyle");

        @Setting(
                id = "containerHudSlotBackground",
                name = "feather.commonterm.background",
                defaultValue = "true",
                dependsOn = @DependsOn(settingId = "containerTooltipType", value = "feather"),
                order = @SettingOrder(position = 41)
        )
        public boolean slotBackground;

        @Setting(
                id = "contaienrHudSlotBackgroundColor",
                name = "feather.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                dependsOn = @DependsOn(settingId = "containerTooltipType", value = "feather"),
                order = @SettingOrder(position = 42)
        )
        public Color slotBackgroundColor;

        @Setting(
                id = "containerHudSlotBorder",
                name = "feather.commonterm.border",
                defaultValue = "false",
                dependsOn = @DependsOn(settingId = "containerTooltipType", value = "feather"),
                order = @SettingOrder(position = 43)
        )
        public boolean slotBorder;

        @Setting(
                id = "containerHudSlotBorderColor",
                name = "feather.commonterm.bordercolor",
                defaultValue = "0/0/0/255",
                dependsOn = @DependsOn(settingId = "containerTooltipType", value = "feather"),
                order = @SettingOrder(position = 44)
        )
        public Color slotBorderColor;

        @Setting(
                id = "containerHudSlotBorderThickness",
                name = "feather.commonterm.borderthickness",
                defaultValue = "1.0",
                dependsOn = @DependsOn(settingId = "containerTooltipType", value = "feather"),
                order = @SettingOrder(position = 45)
        )
        @SliderSetting(minValue = 0.1, defaultValue = 2.0)
        public double slotBorderThickness;

        /**
         * The ids here are the strings the tooltipMode defaultValue refers to.
         */
        public enum TooltipMode {
            @EnumOption(id = "normal", name = "feather.commonterm.normal")
            NORMAL,
            @EnumOption(id = "compact", name = "feather.commonterm.compact")
            COMPACT
        }

        public enum TooltipType {
            @EnumOption(id = "feather", name = "feather.commonterm.feather")
            FEATHER,
            @EnumOption(id = "vanilla", name = "feather.commonterm.vanilla")
            VANILLA
        }
    }
}
