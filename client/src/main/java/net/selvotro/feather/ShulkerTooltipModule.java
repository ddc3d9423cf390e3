/*
 * Shows the contents of a hovered container item as a grid beside its tooltip. On each tooltip
 * background pass, a newly hovered stack is read into ItemSlotWidget slots through loadContents,
 * buildSlots and layoutSlots, and renderHover then places the grid below the tooltip or, when it
 * would pass the bottom limit, above it. The feather tooltip type renders the resizable panel of
 * slot holders; the other type has renderContents assemble a framed grid from pieces of the
 * inventory texture. A second listener appends a hold-key hint to the tooltip text, and onReload
 * restyles the panel and forces the next hover to reload.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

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

@Singleton
@ThemeBinding(
        primaryType = ModuleType.SHULKER_TOOLTIPS,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.shulkertooltips",
                iconUrl = "https://assets.example/assets/game/mods/shulkertooltips.svg",
                description = "wish.moduledescription.shulkertooltips",
                dependencies = {}
        )
)
public class ShulkerTooltipModule extends ModBase<ShulkerTooltipModule.Settings> {
    // Looked up through ModuleRegistry2 on demand; renderHover reads it only when the shulker
    // color tint does not apply.
    private static final ValueHolder<DarkModeModule> darkModeModule = ModuleRegistry2.lazy(DarkModeModule.class);

    // Translated once when the class loads and appended after the key name in the hint line.
    private static final String revealText = TextUtils.translate("wish.modules.shulkertooltips.revealContainer");

    // Sampled as a 256 by 256 sheet in drawTexture; frame pieces sit at u 0, 7 and 169 and v 0 to
    // 61.
    private static final class_2960 inventoryTexture = Identifiers.wishId("textures/gui/render/inventory.png");

    // Outer multiplier in renderContents: at containerScale 1.0 the frame's 18-unit slots come out
    // 9 units apart.
    private static final float HALF = 0.5f;
    // Floor for the computed scale in both render paths.
    private static final float MIN_SCALE = 0.1f;

    private final PhaseSceneQueue sceneStorage;

    // Stays false until the panel exists; onReload skips styling while containerWidget is still
    // null.
    private boolean initialized = false;

    @Inject
    ShulkerTooltipModule(PhaseSceneQueue sceneStorage) {
        this.sceneStorage = sceneStorage;
    }

    // Order values group the fields under three ModDescriptor titles (20s, 30s, 40s), and
    // dependsOn ties most style fields to containerTooltipType being feather or vanilla.
    public static class Settings extends ModuleConfig {
        @Order(value = 20)
        public ModDescriptor title = new ModDescriptor("wish.titles.containertooltips");
        @SettingInfo(key = "containerTooltipMode", translationKey = "wish.modules.shulkertooltips.containerTooltipMode", defaultValue = "normal", order = @Order(value = 22))
        public DisplayMode tooltipMode;
        @SettingInfo(key = "containerTooltipType", translationKey = "wish.modules.shulkertooltips.containerTooltipType", defaultValue = "feather", order = @Order(value = 23))
        public CommonTermSource tooltipType;
        @SettingInfo(key = "containerTooltipsHoldKey", translationKey = "wish.modules.shulkertooltips.containerTooltipsHoldKey", defaultValue = "true", order = @Order(value = 24))
        public boolean holdKeyEnabled;
        /**
         * When the hold-key flag is on, renderHover draws nothing unless this combo's isBindable
         * returns true, and its name is printed in the hint line.
         */
        @SettingInfo(key = "containerTooltipKey", translationKey = "wish.modules.shulkertooltips.containerTooltipKey", defaultValue = "16", dependsOn = @Dependency(key = "containerTooltipsHoldKey"), order = @Order(value = 25))
        @FieldMarker
        public KeyCombo tooltipKey;
        /**
         * Used directly by the feather panel and halved for the texture frame; both results are
         * then floored at MIN_SCALE.
         */
        @SettingInfo(key = "containerScale", translationKey = "wish.commonterm.containerscale", defaultValue = "1.0", order = @Order(value = 26))
        @Range(min = 0.1, max = 3.0)
        public double containerScale;

        @Order(value = 30)
        public ModDescriptor styleTitle = new ModDescriptor("wish.titles.containertooltipstyle");
        /**
         * Has no dependency: besides styling the panel, turning it off sets the texture frame tint
         * to 0.
         */
        @SettingInfo(key = "containerHudBackground", translationKey = "wish.commonterm.background", defaultValue = "true", order = @Order(value = 31))
        public boolean hudBackground;
        @SettingInfo(key = "containerHudBackgroundColor", translationKey = "wish.commonterm.backgroundcolor", defaultValue = "7/7/7/146", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), order = @Order(value = 32))
        public Color hudBackgroundColor;
        @SettingInfo(key = "containerHudBorder", translationKey = "wish.commonterm.border", defaultValue = "false", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), order = @Order(value = 33))
        public boolean hudBorder;
        @SettingInfo(key = "containerHudBorderColor", translationKey = "wish.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), order = @Order(value = 34))
        public Color hudBorderColor;
        @SettingInfo(key = "containerHudBorderThickness", translationKey = "wish.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), order = @Order(value = 35))
        @Range(min = 0.1, max = 2.0)
        public double hudBorderThickness;
        /**
         * Vanilla type only: tints the frame with the shulker color and pushes false onto
         * DarkModeModule.lightStack for the duration of renderHover.
         */
        @SettingInfo(key = "shulkerColoredContainer", translationKey = "wish.modules.shulkertooltips.shulkerColoredContainer", defaultValue = "true", dependsOn = @Dependency(key = "containerTooltipType", value = "vanilla"), order = @Order(value = 36))
        public boolean coloredContainer;

        @Order(value = 40)
        public ModDescriptor slotStyleTitle = new ModDescriptor("wish.titles.containertooltipslotstyle");
        @SettingInfo(key = "containerHudSlotBackground", translationKey = "wish.commonterm.background", defaultValue = "true", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), order = @Order(value = 41))
        public boolean slotBackground;
        @SettingInfo(key = "contaienrHudSlotBackgroundColor", translationKey = "wish.commonterm.backgroundcolor", defaultValue = "7/7/7/146", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), order = @Order(value = 42))
        public Color slotBackgroundColor;
        @SettingInfo(key = "containerHudSlotBorder", translationKey = "wish.commonterm.border", defaultValue = "false", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), order = @Order(value = 43))
        public boolean slotBorder;
        @SettingInfo(key = "containerHudSlotBorderColor", translationKey = "wish.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), order = @Order(value = 44))
        public Color slotBorderColor;
        @SettingInfo(key = "containerHudSlotBorderThickness", translationKey = "wish.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), order = @Order(value = 45))
        @Range(min = 0.1, max = 2.0)
        public double slotBorderThickness;

        /**
         * COMPACT hides empty slots and packs the filled ones into consecutive cells; NORMAL keeps
         * every slot in place.
         */
        public enum DisplayMode {
            @EnumOption(key = "normal", translationKey = "wish.commonterm.normal")
            NORMAL,
            @EnumOption(key = "compact", translationKey = "wish.commonterm.compact")
            COMPACT;
        }
    }

    // False while a stack is being read or after a reload, and both listeners do nothing until
    // loadContents finishes with contents; any non-null first stack differs from the initial null
    // hoveredStack and forces a load regardless.
    private boolean contentsReady = true;

    protected static final int PADDING = 4;
    protected static final int MARGIN = 2;

    private ResizablePanel containerWidget;
    // Compared by reference: a different instance triggers a reload even with identical contents,
    // while changes inside the same instance are not re-read.
    private class_1799 hoveredStack;

    // Starts with 27 blank slots so the widget has children before any stack is hovered. Setting
    // initialized lets onReload use containerWidget.
    public void createContainerWidget() {
        containerWidget = new ResizablePanel(new SizedWidget(), 0, 0);
        containerWidget.setSizeLimits(0, 0, 516, 516);
        containerWidget.setStartZOffset(300.0f);
        buildSlots(27);
        initialized = true;
    }

    @Override
    public void initialize() {
        createContainerWidget();

        // Receives the tooltip rectangle; renderHover uses y and height to place the grid below or
        // above it.
        TooltipRenderCallback.AFTER_BACKGROUND.subscribe((matrices, stack, x, y, width, height) -> {
            if (!isEnabled3()) return;

            if (hoveredStack != stack) {
                hoveredStack = stack;
                loadContents(stack);
            }

            if (!contentsReady) return;
            renderHover(matrices, x, y, height);
        });

        // Adds the hint only for the stack whose contents were loaded, so it appears on the same
        // tooltips that can show the grid.
        TooltipListener.EVENT.subscribe((stack, tooltips) -> {
            if (!isEnabled3()) return;
            if (!contentsReady) return;
            if (hoveredStack != stack) return;

            if (config.holdKeyEnabled) {
                // §a and §r are Minecraft formatting codes around the uppercased key name.
                tooltips.add(TextUtils.literal("§a" + config.tooltipKey.getName().toUpperCase() + "§r: " + revealText));
            }
        });
    }

    // Parallel to containerWidget's children: entry i is the slot inside holder child i, which
    // layoutSlots and applySlotBackgrounds rely on.
    private final List<ItemSlotWidget> slotWidgets = new ArrayList<>();
    // Count of slots placed by the last layout; -1 until the first one, and renderContents draws
    // nothing while it is zero or less.
    private int shownSlotCount = -1;

    private void buildSlots(int slotCount) {
        // Clearing both lists together keeps the index pairing, and holders disabled in compact
        // mode are discarded, so the disabled flag never carries into the next load.
        containerWidget.removeAllChildren();
        slotWidgets.clear();

        for (int iii = 0; iii < slotCount; iii++) {
            // Each 8 by 8 slot sits at offset 2,2 inside a 12 by 12 holder.
            ItemSlotWidget widget = new ItemSlotWidget(new ColoredSprite(0, 0, 0, 0), 8, 8, true, true);
            slotWidgets.add(widget);
            Widget holder = new Widget(new SizedWidget(), 12.0f, 12.0f);
            holder.addChild(widget);
            widget.setOffset(2.0f, 2.0f);
            containerWidget.addChild(holder);
        }
    }

    private void layoutSlots() {
        shownSlotCount = 0;
        int loc = 0;

        // loc counts only placed slots, so in COMPACT mode filled slots 0, 1 and 5 land in cells
        // 0, 1 and 2.
        for (int iii = 0; iii < containerWidget.getChildCount(); iii++) {
            Widget child = containerWidget.getChild(iii);
            int x = loc % 9;
            int y = loc / 9;

            if (config.tooltipMode == Settings.DisplayMode.COMPACT) {
                class_1799 stack = slotWidgets.get(iii).getStack();
                if (stack == null || stack.method_7960()) {
                    child.setDisabled(true);
                    continue;
                }
            }

            shownSlotCount++;

            // Holder origin: column 3, row 1 sits at 2 + 36 = 38, 2 + 12 = 14.
            int mainOffset = 2 + x * 12;
            int sideOffset = 2 + y * 12;
            child.setOffsetX(mainOffset);
            child.setOffsetY(sideOffset);
            loc++;
        }

        // 27 placed gives 9 columns and 3 rows, 10 gives 9 and 2; rows never drop below 1.
        int widthSlots = Math.min(loc, 9);
        int sideSlots = Math.max((loc + 8) / 9, 1);

        // Comes to 12 per slot plus 4 once the 8 below is added: 9 columns give 72 + 32 + 8 = 112
        // and 3 rows give 24 + 8 + 8 = 40, leaving 2 units past holders that end at 110 and 38.
        // With nothing placed the panel is 4 by 16.
        int main = widthSlots * 16 / 2 + (widthSlots - 1) * 4;
        int side = sideSlots * 16 / 2 + (sideSlots - 1) * 4;

        main += 8;
        side += 8;

        containerWidget.setWidth(main);
        containerWidget.setHeight(side);

        // Slot styling runs here, so changed slot settings reach the slots on the next load after
        // a reload.
        applySlotBackgrounds();
    }

    // Reuses a holder's background if it has one, otherwise makes a SizedWidget; color and border
    // are set either way, and slotBackground only decides whether it is attached or removed.
    private void applySlotBackgrounds() {
        for (int iii = 0; iii < containerWidget.getChildCount(); iii++) {
            Widget child = containerWidget.getChild(iii);
            ColoredSprite background;
            if (child.hasBackground()) {
                background = child.getBackground();
            } else {
                background = new SizedWidget();
            }

            background.setColor(config.slotBackgroundColor);
            if (config.slotBorder) {
                background.setBorder(true, config.slotBorderColor.getRGB(), (float) config.slotBorderThickness);
            } else {
                background.setShowBorder(false);
            }

            if (config.slotBackground) {
                child.setBackground(background);
            } else {
                child.setBackground((ColoredSprite) null);
            }
        }
    }

    // Builds the frame in texture units: top strip, then per row a left edge, middle band, items
    // and right edge, then the bottom strip and four corners.
    private void renderContents(ZLayerMatrixStack matrixStack, int x, int y, class_332 context, int tint) {
        int invSize = shownSlotCount;
        if (invSize <= 0) return;

        ISceneCollector collector = sceneStorage.createCollector(RenderPhase.GUI_END);
        matrixStack.translate(x, y);

        float scale = Math.max(MIN_SCALE, HALF * (float) config.containerScale);
        matrixStack.scale(scale, scale);

        int xOffset = 7;
        int yOffset = 7;
        int rowTexYPos = 7;

        // At most 9 columns, so each strip loop runs once with s equal to rowSize; 5 shown slots
        // give a 90-unit band with the right edge at 97.
        int rowSize = Math.min(9, invSize);
        int rowWidth = rowSize * 18;

        for (int size = rowSize; size > 0; size -= 9) {
            int s = Math.min(size, 9);
            drawTexture(collector, matrixStack, xOffset, 0, 7f, 0f, s * 18, 7, tint);
            xOffset += s * 18;
        }

        // Each pass consumes rowSize slots; a count such as 10 goes 10, 1, then stops, drawing a
        // second full-width band.
        while (invSize > 0) {
            xOffset = 7;
            // rowTexYPos picks one of three 18-unit row bands in the texture, cycling 7, 25, 43
            // and back to 7.
            drawTexture(collector, matrixStack, 0, yOffset, 0f, rowTexYPos, 7, 18, tint);

            for (int rSize = rowSize; rSize > 0; rSize -= 9) {
                int s = Math.min(rSize, 9);
                drawTexture(collector, matrixStack, xOffset, yOffset, 7f, rowTexYPos, s * 18, 18, tint);
                xOffset += s * 18;
            }

            // Doubling here and halving per item puts column xs at (4 + xs*9) * 2 = 8 + 18*xs, one
            // unit inside the slot drawn at 7 + 18*xs.
            matrixStack.pushMatrix();
            matrixStack.scale(2.0f, 2.0f);
            int loc = 0;

            for (int iii = 0; iii < slotWidgets.size(); iii++) {
                ItemSlotWidget slot = slotWidgets.get(iii);
                int xs = loc % 9;
                int ys = loc / 9;

                // Skips empty slots without advancing loc, matching the packing layoutSlots used.
                if (config.tooltipMode == Settings.DisplayMode.COMPACT) {
                    if (slotWidgets.get(iii).getStack() == null || slotWidgets.get(iii).getStack().method_7960())
                        continue;
                }

                int mainOffset = 4 + xs * 9;
                int sideOffset = 4 + ys * 9;

                class_1799 actualStack = slot.getStack();
                if (actualStack != null) {
                    matrixStack.pushMatrix();
                    matrixStack.translate(mainOffset, sideOffset);
                    matrixStack.scale(0.5f, 0.5f);
                    matrixStack.nextZLayer();
                    collector.submit(new ItemStackRenderData(actualStack, matrixStack.createTransform(), 0, 0, 0, true, true));
                    matrixStack.popMatrix();
                }

                loc++;
            }

            matrixStack.popMatrix();

            // The right edge goes where the middle strips ended.
            drawTexture(collector, matrixStack, xOffset, yOffset, 169f, rowTexYPos, 7, 18, tint);

            yOffset += 18;
            invSize -= rowSize;

            rowTexYPos = rowTexYPos >= 43 ? 7 : rowTexYPos + 18;
        }

        xOffset = 7;

        // Bottom strip from texture v 61; after three rows yOffset is 7 + 54 = 61, the same place
        // it has in the texture.
        for (int size = rowSize; size > 0; size -= 9) {
            int s = Math.min(size, 9);
            drawTexture(collector, matrixStack, xOffset, yOffset, 7f, 61f, s * 18, 7, tint);
            xOffset += s * 18;
        }

        // rowWidth + 7 equals the x where the right edges were drawn.
        drawTexture(collector, matrixStack, 0, 0, 0f, 0f, 7, 7, tint);
        drawTexture(collector, matrixStack, rowWidth + 7, 0, 169f, 0f, 7, 7, tint);
        drawTexture(collector, matrixStack, rowWidth + 7, yOffset, 169f, 61f, 7, 7, tint);
        drawTexture(collector, matrixStack, 0, yOffset, 0f, 61f, 7, 7, tint);
    }

    // Width and height serve as both the source region size and the drawn size, with the transform
    // current at the call.
    private void drawTexture(ISceneCollector collector, ZLayerMatrixStack matrixStack, int x, int y, float u, float v, int width, int height, int color) {
        BoxStyle icon = BoxStyle.BoxStyleBuilder.obtain().setBackground(new TextureView(inventoryTexture, u, v, width, height, 256, 256, color)).build();
        collector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), x, y, 0, width, height, icon));
    }

    // True only when hoveredStack is non-null, its method_7909 is a class_1747 and that item's
    // method_7711 is a class_2480; getShulkerColor relies on the null check.
    private boolean isShulkerBlockItem() {
        if (hoveredStack != null && hoveredStack.method_7909() instanceof class_1747 blockItem) {
            return blockItem.method_7711() instanceof class_2480;
        }
        return false;
    }

    private void renderHover(ZLayerMatrixStack matrices, int x, int y, int height) {
        if (!isEnabled3()) return;
        if (config.holdKeyEnabled && !config.tooltipKey.isBindable()) return;

        // Every return after this push pops it again, the null-graphics exit and the method's end,
        // keeping lightStack balanced; the returns above come before the push.
        if (config.coloredContainer) {
            // push a disabled state onto the dark mode stack while rendering
            DarkModeModule.lightStack.push(false);
        }

        final int inbetween = 7;
        boolean up = false;

        // Example: y 100, height 50, grid height 40 at scale 1 gives 197; if end is 180 the grid
        // moves up to 100 - 7 - 40 = 53, otherwise it sits at 157.
        int end = class_310.method_1551().method_22683().method_4502();
        double containerEnd = (double) containerWidget.getEffectiveHeight() * config.containerScale + y + inbetween + height;

        if (containerEnd > end) {
            up = true;
        }

        // Placement comes only from the matrix translation below.
        containerWidget.setOffsetX(0.0f);
        containerWidget.setOffsetY(0.0f);

        // offset left by the container padding
        double containerX = (double) x - PADDING;
        double containerY = (double) y + (up ? -inbetween - containerWidget.getEffectiveHeight() * config.containerScale : height + inbetween);

        class_332 graphics = ((GraphicsMatrixStack) matrices).asVanilla();
        if (graphics == null) {
            if (config.coloredContainer) {
                DarkModeModule.lightStack.pop();
            }
            return;
        }

        matrices.pushMatrix();

        // The feather path uses the full configured scale; renderContents halves it.
        if (config.tooltipType == CommonTermSource.FEATHER) {
            matrices.translate((float) containerX, (float) containerY);
            float scale = Math.max(MIN_SCALE, (float) config.containerScale);
            matrices.scale(scale, scale);

            GuiContext guiContext = new GuiContext(graphics, matrices, sceneStorage.createCollector(RenderPhase.GUI_END));
            containerWidget.render(guiContext, 1f);
        } else {
            // Shulker color when coloredContainer is on and the item passes isShulkerBlockItem,
            // else the dark-mode shade when that module and darkModeEnabled are on, else -1
            // (0xFFFFFFFF, the untinted value IconFactory uses).
            int tint = -1;
            if (config.coloredContainer && isShulkerBlockItem()) {
                tint = getShulkerColor();
            } else {
                DarkModeModule darkMode = darkModeModule.getValue();
                if (darkMode.isEnabled3() && darkMode.getConfig().darkModeEnabled) {
                    tint = darkMode.getConfig().darkModeShade.getRGB();
                }
            }

            if (!config.hudBackground)
                tint = 0;

            renderContents(matrices, (int) containerX, (int) containerY, graphics, tint);
        }
        matrices.popMatrix();

        if (config.coloredContainer) {
            DarkModeModule.lightStack.pop();
        }
    }

    // Getting the fallback class_9288.field_49334 instance back means no contents: blank slots are
    // rebuilt and contentsReady stays false, hiding the grid and hint for this stack.
    private void loadContents(class_1799 stack) {
        contentsReady = false;
        class_9288 contents = stack.method_58695(class_9334.field_49622, class_9288.field_49334);
        if (contents == class_9288.field_49334) {
            buildSlots(27);
            return;
        }

        List<class_1799> items = new ArrayList<>();
        contents.method_57489().forEach(items::add);
        // Slot count comes from InventoryUtils2 for the item count, and clampItemCount with
        // slotWidgets.size() sets how many items are copied in order; later slots are left as
        // built.
        buildSlots(InventoryUtils2.getContainerSize(items.size()));

        int shown = InventoryUtils2.clampItemCount(items.size(), slotWidgets.size());
        for (int iii = 0; iii < shown; iii++) {
            ItemSlotWidget slot = slotWidgets.get(iii);
            slot.setStack(items.get(iii));
        }

        // Set before layoutSlots, which fills shownSlotCount and sizes the panel from the slots
        // just filled.
        contentsReady = true;
        layoutSlots();
    }

    // Same reuse-or-create pattern as applySlotBackgrounds, using the hud settings on the panel
    // itself.
    private void applyHudStyle() {
        ColoredSprite background;
        if (containerWidget.hasBackground()) {
            background = containerWidget.getBackground();
        } else {
            background = new SizedWidget();
        }

        background.setColor(config.hudBackgroundColor);
        if (config.hudBorder) {
            background.setBorder(true, config.hudBorderColor.getRGB(), (float) config.hudBorderThickness);
        } else {
            background.setShowBorder(false);
        }

        if (config.hudBackground) {
            containerWidget.setBackground(background);
        } else {
            containerWidget.setBackground((ColoredSprite) null);
        }
    }

    @Override
    public void onReload() {
        super.onReload();
        if (!initialized) return;

        applyHudStyle();
        // Forces the next tooltip to reload and re-lay out, which re-applies slot styling and
        // compact mode under the new settings.
        hoveredStack = null;
        contentsReady = false;
    }

    // Needs a non-null hoveredStack, which renderHover ensures through isShulkerBlockItem; -1 when
    // no ShulkerBoxColor matches.
    public int getShulkerColor() {
        ShulkerBoxColor shulkerColor = ShulkerBoxColor.fromItem(hoveredStack.method_7909());
        return shulkerColor != null ? shulkerColor.getRgb() : -1;
    }
}
