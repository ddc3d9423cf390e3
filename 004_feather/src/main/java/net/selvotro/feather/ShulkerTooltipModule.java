/*
 * Draws a preview of a hovered item's stored contents next to its tooltip, below it or flipped
 * above it, in one of two styles: a widget panel of 27 slot elements, or a grid built from pieces
 * of a container texture. update2 builds the panel and registers two callbacks. The
 * tooltip-background callback reloads contents whenever a different stack instance is hovered, and
 * the tooltip-lines callback adds a hold-key hint. Loading fills slotWidgets from the stack's
 * class_9288 component, then populateSlots places and sizes the panel and counts the shown slots
 * for the texture path. onTick clears hoveredStack and updatesEnabled every tick, so contents are
 * read again on the next render, and it restyles the panel.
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

@Singleton
@ModuleDefinition(type = ModuleType.SHULKER_TOOLTIPS, info = @ModuleDetails(name = "feather.modulename.shulkertooltips", iconUrl = "https://assets.cdn.example/game/mods/shulkertooltips.svg", description = "feather.moduledescription.shulkertooltips", categories = {}))
public class ShulkerTooltipModule extends ToggleableModule<ShulkerTooltipModule.ShulkerTooltipSettings> {

    // Lazily resolved DarkModeModule; the vanilla-style path reads its shade only when dye
    // coloring does not apply.
    private static final ElementSupplier<DarkModeModule> profiler = ElementRegistry.lazyOf(DarkModeModule.class);
    private static final String revealContainerText = TextUtil2.translate("feather.modules.shulkertooltips.revealContainer");
    // Texture that the vanilla-style path cuts into corners, edges and cell strips; drawSprite
    // treats it as 256x256.
    private static final class_2960 containerTexture = IdentifierFactory.of("textures/gui/render/inventory.png");
    // Halves the texture grid's overall scale relative to containerScale, and shrinks items back
    // after the grid's doubled inner scale.
    private static final float SLOT_SCALE = 0.5F;
    // Lower clamp on every computed scale; for example containerScale 0.1 on the texture path
    // gives 0.05, which is raised to 0.1.
    private static final float MIN_SCALE = 0.1F;
    // Supplies the per-frame scene sink for RenderPhase.GUI_END; both render paths submit through
    // it.
    private final DeferredRenderQueue containerService;
    // Set once initTooltip has built tooltipPanel; onTick checks it because applyPanelStyle uses
    // the panel.
    private boolean initialized2 = false;
    // Cleared at the start of each load and on each tick, and set again only after a load finds
    // contents, so both callbacks stay silent for a stack without contents.
    private boolean updatesEnabled = true;

    protected static final int GRID_COLUMNS = 4;
    protected static final int GRID_ROWS = 2;
    // Last stack seen by the background callback, compared by reference, so any new stack instance
    // triggers a reload; null forces one.
    private class_1799 hoveredStack;
    // Its children are exactly the slot elements made by layoutSlots, in the same order as
    // slotWidgets.
    private ResizablePanel tooltipPanel;

    @Inject
    ShulkerTooltipModule(DeferredRenderQueue containerService) {
        this.containerService = containerService;
    }

    // One icon widget per slot; entry i is the widget inside panel child i, which populateSlots
    // and renderContainer rely on.
    private final List<ItemIconWidget> slotWidgets = new ArrayList<>();
    // Shown-slot count from the last populateSlots; it starts at -1 so renderContainer draws
    // nothing before contents first load.
    private int filledSlotCount = -1;

    // Must run before either callback fires, since the render path and onTick both use
    // tooltipPanel.
    public void initTooltip() {
        tooltipPanel = new ResizablePanel(new ItemContainer(), 0, 0);
        tooltipPanel.setInsets(0, 0, 516, 516);
        tooltipPanel.setBaseOffset(300);

        layoutSlots();
        initialized2 = true;
    }

    @Override
    public void update2() {
        // Builds the panel before registering callbacks so the first tooltip render finds it.
        initTooltip();
        TooltipRenderCallback.afterBackground.register(((graphics, stack, x, y, width, height) -> {
            if (!this.isLoaded()) {
                return;
            }

            if(this.hoveredStack != stack) {
                // stack has changed, reload contents
                this.hoveredStack = stack;
                loadContainerContents(stack);
            }

            // Reached with updatesEnabled false when the hovered stack had no contents to load, so
            // nothing is drawn for it.
            if (!this.updatesEnabled) {
                return;
            }

            renderTooltip(x, y, height);
        }));

        FeatherServices.tooltipLines.register((stack, lines) -> {
            if (!this.isLoaded()) return;

            // The hint appears only in hold-key mode and only for the stack whose contents were
            // just loaded.
            if (!this.updatesEnabled || this.hoveredStack != stack || !context.containerTooltipsHoldKey) {
                return;
            }

            // The section-sign codes color the uppercase key name, then reset formatting before
            // the translated text.
            lines.add(TextUtil2.literalText("§a" + context.containerTooltipKey.getName().toUpperCase() + "§r: " + revealContainerText));
        });
    }

    // Rebuilds from scratch on every load, dropping old stacks: the loop runs 27 times, each pass
    // adding a 12x12 slot element that holds an 8x8 icon widget with 2-pixel margins.
    private void layoutSlots() {
        tooltipPanel.removeAllChildren();
        slotWidgets.clear();

        for (int index = 9; index < 36; index++) {
            ItemIconWidget widget = new ItemIconWidget(new Content(0, 0, 0, 0), 8, 8, true, true);
            slotWidgets.add(widget);

            UiElement slot = new UiElement(new ItemContainer(), 12, 12);
            slot.addChild(widget);
            widget.setMargins(2, 2);
            tooltipPanel.addChild(slot);
        }
    }

    // Places shown slots on a 9-wide grid of 12-pixel cells, sizes the panel to fit, then
    // restyles. In COMPACT mode a slot without a stack is hidden and does not advance index, so
    // filled slots pack together; in NORMAL mode all 27 are placed and counted.
    private void populateSlots() {
        filledSlotCount = 0;
        int index = 0;
        for (int childIndex = 0; childIndex < tooltipPanel.getChildCount(); childIndex++) {
            UiElement slot = tooltipPanel.getChild(childIndex);
            int column = index % 9;
            int row = index / 9;
            if (context.containerTooltipMode == ShulkerTooltipSettings.ContainerTooltipMode.COMPACT && slotWidgets.get(childIndex).getStack() == null) {
                slot.setHidden(true);
            } else {
                filledSlotCount++;
                // Example: the shown slot at index 10 is column 1, row 1, so its margins are (14,
                // 14).
                int slotX = 2 + column * 12;
                int slotY = 2 + row * 12;
                slot.setMarginX(slotX);
                slot.setMarginY(slotY);
                index++;
            }
        }

        // Width uses at most 9 columns; rows round up, with at least one row.
        int min = Math.min(index, 9);
        int max = Math.max((index + 8) / 9, 1);
        // Each cell adds 8 pixels, plus 4 between cells and 8 overall. Example: 27 slots give 9
        // columns and 3 rows, so width 72+32+8=112 and height 24+8+8=40; zero shown slots give 4
        // by 16.
        int width = min * 16 / 2 + (min - 1) * 4;
        int height = max * 16 / 2 + (max - 1) * 4;
        width += 8;
        height += 8;
        tooltipPanel.setWidth(width);
        tooltipPanel.setHeight(height);
        styleSlots();
    }

    // Reuses each slot's existing content so only its color and border change; with slot
    // background off the content is detached, which also drops any border.
    private void styleSlots() {
        for (int i = 0; i < tooltipPanel.getChildCount(); i++) {
            UiElement slot = tooltipPanel.getChild(i);
            Content content;
            if (slot.hasContent()) {
                content = slot.getContent();
            } else {
                content = new ItemContainer();
            }
            content.setColor(context.containerHudSlotBackgroundColor);

            if (context.containerHudSlotBorder) {
                content.setBorder(true, context.containerHudSlotBorderColor.getRGB(), (float) context.containerHudSlotBorderThickness);
            } else {
                content.setHasBorder(false);
            }

            if (context.containerHudSlotBackground) {
                slot.setContent(content);
            } else {
                slot.setContent(null);
            }
        }
    }

    // Builds the vanilla-style frame from texture pieces: a top edge, then rows of left edge, cell
    // strip and right edge, then a bottom edge and four 7x7 corners. Rows repeat while filledCount
    // stays positive, each taking columns slots. Example: 12 shown slots give 9 columns and two
    // rows (12, then 3); 5 compact slots give 5 columns and one row.
    private void renderContainer(int x, int y, class_332 guiGraphics, int color) {
        int filledCount = filledSlotCount;
        if (filledCount <= 0) {
            return;
        }
        SceneSink sink = containerService.forFrame(RenderPhase.GUI_END);
        GuiMatrixStack matrices = new GuiMatrixStack();
        matrices.setDepth(TimeConstants.delay2500);
        matrices.translate6(x, y);
        // The grid is drawn at half of containerScale, floored at MIN_SCALE.
        float scale = Math.max(MIN_SCALE, SLOT_SCALE * (float) context.containerScale);
        matrices.scale5(scale, scale);

        // Offsets in unscaled grid pixels: 7 for the border, then 18 per cell.
        int cursorX = 7;
        int bodyY = 7;
        int spriteY = 7;
        int columns = Math.min(9, filledCount);
        int contentWidth = columns * 18;
        // columns never exceeds 9, so each strip loop draws a single piece columns*18 wide.
        for (int remaining = columns; remaining > 0; remaining -= 9) {
            int count = Math.min(remaining, 9);
            drawSprite(sink, matrices, cursorX, 0, 7.0F, 0.0F, count * 18, 7, color);
            cursorX += count * 18;
        }

        while (filledCount > 0) {
            int spriteX = 7;
            // Left edge at u=0, then the cell strip at u=7; spriteY steps 7, 25, 43 and back to 7,
            // so successive rows sample different texture rows.
            drawSprite(sink, matrices, 0, bodyY, 0.0F, spriteY, 7, 18, color);
            for (int remaining = columns; remaining > 0; remaining -= 9) {
                int count = Math.min(remaining, 9);
                drawSprite(sink, matrices, spriteX, bodyY, 7.0F, spriteY, count * 18, 18, color);
                spriteX += count * 18;
            }

            matrices.begin();
            // The doubling here and the 0.5 item scale below cancel out, so slot coordinates are
            // in half-units: 4+column*9 equals 8+column*18 grid pixels, one pixel inside each cell
            // after the 7-pixel border.
            matrices.scale5(2, 2);
            int slotIndex = 0;
            for (int i9 = 0; i9 < slotWidgets.size(); i9++) {
                ItemIconWidget widget = slotWidgets.get(i9);
                int column = slotIndex % 9;
                int row = slotIndex / 9;
                // Same filter as populateSlots: in COMPACT mode empty widgets are skipped without
                // advancing slotIndex, so items line up with the packed count.
                if (context.containerTooltipMode != ShulkerTooltipSettings.ContainerTooltipMode.COMPACT || slotWidgets.get(i9).getStack() != null) {
                    int slotX = 4 + column * 9;
                    int slotY = 4 + row * 9;
                    class_1799 stack = widget.getStack();
                    if (stack != null) {
                        matrices.begin();
                        matrices.translate6(slotX, slotY);
                        matrices.scale5(SLOT_SCALE, SLOT_SCALE);
                        matrices.push();
                        sink.submitSceneData(new ItemRenderElement(stack, new MatrixHolder(matrices), 0, 0, 0, true, true));
                        matrices.end();
                    }
                    slotIndex++;
                }
            }
            matrices.end();
            // Right edge at u=169, placed after the strip, where spriteX equals 7+columns*18.
            drawSprite(sink, matrices, spriteX, bodyY, 169.0F, spriteY, 7, 18, color);
            bodyY += 18;
            filledCount -= columns;
            spriteY = spriteY >= 43 ? 7 : spriteY + 18;
        }

        int bottomX = 7;
        for (int remaining = columns; remaining > 0; remaining -= 9) {
            int count = Math.min(remaining, 9);
            // Bottom edge at v=61; bodyY is now 7 plus 18 for each row.
            drawSprite(sink, matrices, bottomX, bodyY, 7.0F, 61.0F, count * 18, 7, color);
            bottomX += count * 18;
        }

        // The right corners sit at contentWidth+7, past the border and all cells.
        drawSprite(sink, matrices, 0, 0, 0.0F, 0.0F, 7, 7, color);
        drawSprite(sink, matrices, contentWidth + 7, 0, 169.0F, 0.0F, 7, 7, color);
        drawSprite(sink, matrices, contentWidth + 7, bodyY, 169.0F, 61.0F, 7, 7, color);
        drawSprite(sink, matrices, 0, bodyY, 0.0F, 61.0F, 7, 7, color);
    }

    // Each piece samples containerTexture at (u, v) at the same size it is drawn, tinted by color,
    // with a MatrixHolder wrapping the current matrices.
    private void drawSprite(SceneSink sink, GuiMatrixStack matrices, int x, int y, float u, float v, int width, int height, int color) {
        DrawStyle style = DrawStyle.builder.createDefault().setFill(new TexturedRect2(containerTexture, u, v, width, height, 256, 256, color)).build();
        sink.submitGeometry(new StyledElement(RenderLayer.GUI_TEXTURED, new MatrixHolder(matrices), x, y, 0, width, height, style));
    }

    // True only when hoveredStack's item is a class_1747 whose method_7711 result is a class_2480;
    // a null hoveredStack gives false.
    private boolean isShulkerHovered() {
      if (hoveredStack != null && hoveredStack.method_7909() instanceof class_1747) {
         return ((class_1747)hoveredStack.method_7909()).method_7711() instanceof class_2480;
      }
      return false;
   }

    // Picks a position next to the tooltip, then draws either the panel or the texture grid. Every
    // exit after the darkModeStateStack push pops it again, keeping that stack balanced.
    private void renderTooltip(int x, int y, int height) {
        if (!isLoaded()) {
            return;
        }

        // In hold-key mode nothing is drawn unless containerTooltipKey.isValid() is true.
        if (context.containerTooltipsHoldKey && !context.containerTooltipKey.isValid()) {
            return;
        }

        if (this.context.shulkerColoredContainer) {
            DarkModeModule.darkModeStateStack.push(false);
        }

        int gap = 7;
        boolean flip = false;
        int scaledHeight = class_310.method_1551().method_22683().method_4502();
        // Flips above the tooltip when the scaled panel would pass the bottom of the scaled
        // window. Example: y 200, tooltip height 40 and panel height 40 at scale 1 give 287
        // against a window height of 270, so it flips and top becomes 200-7-40=153.
        if (tooltipPanel.getHeight() * context.containerScale + y + gap + height > scaledHeight) {
            flip = true;
        }

        tooltipPanel.setMarginX(0);
        tooltipPanel.setMarginY(0);
        double left = x - 4;
        double top = y + (flip ? -gap - tooltipPanel.getHeight() * context.containerScale: height + gap);
        // With no graphics object the frame is skipped, and the pop below undoes the earlier push.
        class_332 guiGraphics = ErrorGuard.getGuiGraphics();

        if (guiGraphics == null) {
            if (this.context.shulkerColoredContainer) {
                DarkModeModule.darkModeStateStack.pop();
            }
            return;
        }

        if (this.context.containerTooltipType == ShulkerTooltipSettings.ContainerTooltipType.FEATHER) {
            GuiMatrixStack matrices = new GuiMatrixStack();
            matrices.setDepth(TimeConstants.delay2500);
            matrices.translate6((float) left, (float) top);
            // The panel path scales by containerScale itself, floored at MIN_SCALE;
            // renderContainer applies its own half scale instead.
            float max = Math.max(MIN_SCALE, (float) context.containerScale);
            matrices.scale5(max, max);
            HudRenderState renderState = new HudRenderState(guiGraphics, matrices, containerService.forFrame(RenderPhase.GUI_END));
            tooltipPanel.render(renderState, 1.0F);
        } else {
            // The tint starts at -1. It becomes the dye color for a colored shulker hover,
            // otherwise the dark mode shade when that module is loaded and enabled, and it is
            // forced to 0 when the background setting is off.
            int tooltipColor = -1;
            if (this.context.shulkerColoredContainer && isShulkerHovered()) {
                tooltipColor = getDyeColor();
            } else {
                DarkModeModule darkMode = profiler.get();
                if (darkMode.isLoaded() && darkMode.getContext().darkModeEnabled) {
                    tooltipColor = darkMode.getContext().darkModeShade.getRGB();
                }
            }
            if (!this.context.containerHudBackground) {
                tooltipColor = 0;
            }

            renderContainer((int) left, (int) top, guiGraphics, tooltipColor);
        }

        if (this.context.shulkerColoredContainer) {
            DarkModeModule.darkModeStateStack.pop();
        }
    }

    // Reads the stack's class_9288 component with class_9288.field_49334 as the default. When that
    // default instance itself comes back, the method returns with updatesEnabled still false and
    // the empty slots unplaced, so the callbacks skip this stack. Otherwise items go into
    // slotWidgets in iteration order, starting at 0.
    private void loadContainerContents(class_1799 stack) {
        // Fresh widgets come first so no stack from a previous item remains.
        layoutSlots();
        updatesEnabled = false;
        MutableInt index = new MutableInt(0);
        class_9288 contents = stack.method_58695(class_9334.field_49622, class_9288.field_49334);
        if (contents == class_9288.field_49334) return;
        contents.method_57489().forEach(item -> slotWidgets.get(index.getAndAdd(1)).setStack(item));
        updatesEnabled = true;
        // Placement and sizing depend on which widgets now hold stacks, so this runs after the
        // fill.
        populateSlots();
    }

    // Same reuse-or-detach pattern as styleSlots, for the panel's own background and border; it
    // runs every tick, so setting changes show within one tick.
    private void applyPanelStyle() {
        Content content;
        if (tooltipPanel.hasContent()) {
            content = tooltipPanel.getContent();
        } else {
            content = new ItemContainer();
        }
        content.setColor(context.containerHudBackgroundColor);
        if (context.containerHudBorder) {
            content.setBorder(true, context.containerHudBorderColor.getRGB(), (float) context.containerHudBorderThickness);
        } else {
            content.setHasBorder(false);
        }

        if (context.containerHudBackground) {
            tooltipPanel.setContent(content);
        } else {
            tooltipPanel.setContent(null);
        }
    }

    @Override
    public void onTick() {
        super.onTick();
        // Before update2 has run, tooltipPanel is null, so styling waits.
        if (!initialized2) return;
        applyPanelStyle();

        // reset so the next tooltip render reloads the hovered stack
        hoveredStack = null;
        updatesEnabled = false;
    }

    // Color for the hovered stack's item from DyeColorItem, or -1 when the item has no entry;
    // hoveredStack must be non-null, which renderTooltip ensures by calling isShulkerHovered
    // first.
    public int getDyeColor() {
        DyeColorItem dye = DyeColorItem.forItem(hoveredStack.method_7909());
        return dye != null ? dye.getColorValue() : -1;
    }

    // dependsOn ties most style options to either the FEATHER or the VANILLA type.
    public static class ShulkerTooltipSettings extends ModuleConfig {

        @SettingPosition(index = 20)
        public NamedEntry containerTooltipsTitle = new NamedEntry("feather.titles.containertooltips");

        @Setting(key = "containerTooltipMode", name = "feather.modules.shulkertooltips.containerTooltipMode", defaultValue = "normal", position = @SettingPosition(index = 22))
        public ContainerTooltipMode containerTooltipMode;

        @Setting(key = "containerTooltipType", name = "feather.modules.shulkertooltips.containerTooltipType", defaultValue = "feather", position = @SettingPosition(index = 23))
        public ContainerTooltipType containerTooltipType;

        @Setting(key = "containerTooltipsHoldKey", name = "feather.modules.shulkertooltips.containerTooltipsHoldKey", defaultValue = "true", position = @SettingPosition(index = 24))
        public boolean containerTooltipsHoldKey;

        /**
         * Shown only when containerTooltipsHoldKey is on; renderTooltip and the hint line both
         * read it.
         */
        @Setting(key = "containerTooltipKey", name = "feather.modules.shulkertooltips.containerTooltipKey", defaultValue = "16", dependsOn = @Dependency(key = "containerTooltipsHoldKey"), position = @SettingPosition(index = 25))
        @KeyBindOption
        public net.selvotro.feather.KeyBinding containerTooltipKey;

        /**
         * The minimum matches MIN_SCALE; the texture path halves this value again.
         */
        @Setting(key = "containerScale", name = "feather.commonterm.containerscale", defaultValue = "1.0", position = @SettingPosition(index = 26))
        @Range(min = 0.1, max = 3)
        public double containerScale;

        @SettingPosition(index = 30)
        public NamedEntry containerTooltipStyleTitle = new NamedEntry("feather.titles.containertooltipstyle");

        /**
         * Used by both types: it detaches the panel background in FEATHER mode and sets the tint
         * to 0 in VANILLA mode.
         */
        @Setting(key = "containerHudBackground", name = "feather.commonterm.background", defaultValue = "true", position = @SettingPosition(index = 31))
        public boolean containerHudBackground;

        @Setting(key = "containerHudBackgroundColor", name = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/146", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), position = @SettingPosition(index = 32))
        public Color containerHudBackgroundColor;

        @Setting(key = "containerHudBorder", name = "feather.commonterm.border", defaultValue = "false", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), position = @SettingPosition(index = 33))
        public boolean containerHudBorder;

        @Setting(key = "containerHudBorderColor", name = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), position = @SettingPosition(index = 34))
        public Color containerHudBorderColor;

        @Setting(key = "containerHudBorderThickness", name = "feather.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), position = @SettingPosition(index = 35))
        @Range(min = 0.1, max = 2)
        public double containerHudBorderThickness;

        /**
         * Tints only on the VANILLA path, but while on, every render pushes false onto
         * darkModeStateStack.
         */
        @Setting(key = "shulkerColoredContainer", name = "feather.modules.shulkertooltips.shulkerColoredContainer", defaultValue = "true", dependsOn = @Dependency(key = "containerTooltipType", value = "vanilla"), position = @SettingPosition(index = 36))
        public boolean shulkerColoredContainer;

        @SettingPosition(index = 40)
        public NamedEntry containerTooltipSlotStyleTitle = new NamedEntry("feather.titles.containertooltipslotstyle");

        @Setting(key = "containerHudSlotBackground", name = "feather.commonterm.background", defaultValue = "true", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), position = @SettingPosition(index = 41))
        public boolean containerHudSlotBackground;

        /**
         * Read by styleSlots for every slot's content.
         */
        @Setting(key = "contaienrHudSlotBackgroundColor", name = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/146", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), position = @SettingPosition(index = 42))
        public Color containerHudSlotBackgroundColor;

        @Setting(key = "containerHudSlotBorder", name = "feather.commonterm.border", defaultValue = "false", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), position = @SettingPosition(index = 43))
        public boolean containerHudSlotBorder;

        @Setting(key = "containerHudSlotBorderColor", name = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), position = @SettingPosition(index = 44))
        public Color containerHudSlotBorderColor;

        @Setting(key = "containerHudSlotBorderThickness", name = "feather.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "containerTooltipType", value = "feather"), position = @SettingPosition(index = 45))
        @Range(min = 0.1, max = 2)
        public double containerHudSlotBorderThickness;

        /**
         * COMPACT hides empty slots and packs filled ones; NORMAL keeps all 27 positions.
         */
        public enum ContainerTooltipMode {
            @EnumOption(key = "normal", name = "feather.commonterm.normal") NORMAL,
            @EnumOption(key = "compact", name = "feather.commonterm.compact") COMPACT
        }

        /**
         * FEATHER renders tooltipPanel; VANILLA renders the texture grid through renderContainer.
         */
        public enum ContainerTooltipType {
            @EnumOption(key = "feather", name = "feather.commonterm.feather") FEATHER,
            @EnumOption(key = "vanilla", name = "feather.commonterm.vanilla") VANILLA
        }
    }
}
