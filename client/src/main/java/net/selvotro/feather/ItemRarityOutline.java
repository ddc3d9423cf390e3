/*
 * Draws a coloured rarity border on item slots. initialize registers two listeners: one for screen
 * slots, which returns false on every path including after drawing, and one for the secondary slot
 * event, which also requires isShowingRarity. Both skip COMMON items and go through drawOutline,
 * whose bars drawQuad submits as background render commands. Enabled and thickness settings live
 * on the object returned by getShader.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

public class ItemRarityOutline extends AbstractFeatherModule {

    @Inject
    ItemRarityOutline(
            class_310 minecraft,
            TaskScheduler scheduler
    ) {
        super(minecraft, scheduler);
    }

    @Override
    public boolean isValid() {
        // isValid and setVisible read and write the same rarityBorderEnabled flag.
        return getShader().rarityBorderEnabled;
    }

    public boolean isShowingRarity() {
        return getShader().rarityBorderHotbar;
    }

    @Override
    public void initialize() {
        SlotRenderListener2.SLOT_RENDER_CANCEL_EVENT.register(((handledScreen, slot, matrices) -> {
            if (!isEnabled3()) return false;
            if (!(slot instanceof InterfaceSlot)) return false;
            ItemData stack = ((InterfaceSlot) slot).getItemInterface();
            if (stack == null) return false;
            int x = ((InterfaceSlot) slot).getX();
            int y = ((InterfaceSlot) slot).getY();
            drawRarityOutline(x, y, stack, matrices);
            return false;
        }));

        // Needs both isEnabled3 and rarityBorderHotbar, and draws only for ItemData values.
        SlotRenderListener.slotRenderEventSecondary.register(((itemBounds, xPos, yPos, ci) -> {
            if (!isEnabled3() || !isShowingRarity()) return;
            if (!(itemBounds instanceof ItemData)) return;
            drawRarityOutline(xPos, yPos, ((ItemData) itemBounds), RenderContext.forMinecraft(ci));
        }));
    }

    @Override
    public void setVisible(boolean enabled) {
        getShader().rarityBorderEnabled = enabled;
    }

    public void drawRarityOutline(int x, int y, ItemData itemStack, RenderContext context) {
        final ItemData.Rarity rarity = itemStack.interfaceGetRarity();

        // COMMON items get no outline; any other rarity uses the colour from getRarityColor.
        if (rarity == ItemData.Rarity.COMMON) {
            return;
        }

        final int color = itemStack.getRarityColor();

        drawOutline(x, y, color, context);
    }

    /**
     * Draws three bars whose thickness is rarityBorderThickness. The left and right bars are 16 - rarityBorderThickness tall and use
     * alpha 0 for one pair of corners and 255 for the other. The bottom bar spans the full 16 and
     * is opaque. With rarityBorderThickness = 1 the bars cover x..x+1, x+15..x+16 and y+15..y+16.
     */
    protected void drawOutline(int x, int y, int color, RenderContext context) {
        final float height = (float) getShader().rarityBorderThickness;
        drawRect(x, y, height, 16.0F - height, color, 0, 255, context);
        drawRect(x + 16 - height, y, height, 16.0F - height, color, 0, 255, context);
        drawRect(x, y + 16 - height, 16.0F, height, color, 255, 255, context);
    }
    /**
     * Width or height may be negative; edges are swapped so that left <= right and top <= bottom.
     * For x = 10 and width = -2, the quad spans 8 to 10.
     */
    protected void drawRect(float x, float y, float width, float height, final int color, int startAlpha, int endAlpha, RenderContext context) {
        float left = x;
        float right = x + width;
        float top = y;
        float bottom = y + height;
        if (left > right) {
            float oldLeft = left;
            left = right;
            right = oldLeft;
        }
        if (top > bottom) {
            float oldTop = top;
            top = bottom;
            bottom = oldTop;
        }
        drawQuad(left, top, right, bottom, color, startAlpha, endAlpha, context);
    }

    private void drawQuad(float left, float top, float right, float bottom, final int color, int startAlpha, int endAlpha, RenderContext context) {
        // These hold the full width and height of the quad, not halves.
        final float widthRadius = right - left;
        final float heightRadius = bottom - top;
        final ZLayerMatrixStack matrixStack = context.getMatrixStack();
        // With no matrix stack, the assertion is reported and nothing is submitted.
        if (matrixStack == null) {
            Assertions.fail("matrixStack is null");
            return;
        }

        final Transform transform = matrixStack.createTransform();
        // The first two colours carry startAlpha and the last two carry endAlpha; with both at 255
        // the bar is uniformly opaque.
        final CornerRadii2 renderColorBrush = new CornerRadii2(
                ColorUtil.withAlpha(color, startAlpha),
                ColorUtil.withAlpha(color, startAlpha),
                ColorUtil.withAlpha(color, endAlpha),
                ColorUtil.withAlpha(color, endAlpha)
        );
        final BoxStyle style = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(renderColorBrush)
                .build();
        final BackgroundRenderCommand rectData = new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, left, top, 2.0F, widthRadius, heightRadius, style);
        context.submit(rectData);
    }
}
