/*
 * Draws a rarity-colored frame on the 16×16 area of any item whose rarity is not COMMON. One
 * listener covers slots and a second covers other item renders, but the second only acts when
 * bordersOnAllItems is set. Both listeners pass their item and coordinates to renderRarityBorder.
 * It builds the frame from three rectangles, each queued as a gradient overlay on the supplied
 * RenderContext3. The toggle and border width are read from the shared context on every draw.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

/**
 * Draws rarity-colored borders around non-common item stacks
 */
public class RarityBorderRenderer extends FeatureBase {

    @Inject
    RarityBorderRenderer(class_310 client, TaskScheduler context) {
        super(client, context);
    }

    @Override
    public boolean isEnabled() {
        return getContext().rarityBordersEnabled;
    }

    public boolean isShowingBorders() {
        return getContext().bordersOnAllItems;
    }

    /**
     * Registers the slot and item render listeners
     */
    @Override
    public void registerListeners() {
        // Only InterfaceSlot instances with a non-null item get a border. The result passed back
        // is true only when a border was queued.
        SlotRenderer.SLOT_RENDER_RESULT.register(((screen, slot, matrices) -> {
            if (!isLoaded()) return false;
            if (!(slot instanceof InterfaceSlot)) return false;
            var item = ((InterfaceSlot) slot).getItemInterface();
            if (item == null) return false;
            return renderRarityBorder(((InterfaceSlot) slot).getX(), ((InterfaceSlot) slot).getY(), item, matrices);
        }));

        // The render event's pose matrix is wrapped in a RenderContext3 so the border is placed
        // with the same transform as the item.
        ItemRenderEvents.ITEM_RENDERERS.register((screen, x, y, stack) -> {
            if (!isLoaded() || !isShowingBorders()) return;
            if (!(screen instanceof CustomItem)) return;
            var st = GuiMatrixStack.fromMatrix4f(stack.method_23760().method_23761());
            var matrices = RenderContext3.of(st);
            renderRarityBorder(x,y,(CustomItem) screen,matrices);
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        getContext().rarityBordersEnabled = enabled;
    }

    /**
     * Returns false without drawing for COMMON items, so callers can tell whether anything was
     * queued.
     */
    public boolean renderRarityBorder(int x, int y, CustomItem item, RenderContext3 context) {
        if (item.interfaceGetRarity() == CustomItem.Rarity.COMMON) return false;
        drawBorder(x,y, item.getRarityColor(), context);
        return true;
    }

    /**
     * With borderWidth 2 at (x, y), the left bar covers x..x+2 and y..y+14, and the right bar
     * covers x+14..x+16. The bottom bar spans y+14..y+16 across all 16 pixels. The side bars use
     * alpha 0 for one pair of corners and 255 for the other, while the bottom bar is fully opaque.
     */
    protected void drawBorder(int x, int y, int color, RenderContext3 context) {
        float border = (float) getContext().borderWidth;
        drawRect(x, y, border, 16 - border, color, 0, 255, context);
        drawRect(x + 16 - border, y, border, 16 - border, color, 0, 255, context);
        drawRect(x, y + 16 - border, 16, border, color, 255, 255, context);
    }

    /**
     * Negative sizes are normalized by swapping edges. For example, left 10 with width -3 gives
     * right 7, which becomes left 7 and right 10.
     */
    protected void drawRect(float left, float top, float width, float height, int color, int alphaA, int alphaB, RenderContext3 stack) {
        float right = left + width;
        float bottom = top + height;
        if (left > right) {
            float j1 = left;
            left = right;
            right = j1;
        }
        if (top > bottom) {
            float k1 = top;
            top = bottom;
            bottom = k1;
        }
        drawQuad(left, top, right, bottom, color, alphaA, alphaB, stack);
    }

    private void drawQuad(float left, float top, float right, float bottom, int color, int alphaA, int alphaB, RenderContext3 stack) {
        float width = right - left;
        float height = bottom - top;

        // The first two gradient corners get alphaA and the last two get alphaB; when both are 255
        // the quad is a solid color.
        var slotQuad = new CompositeKey(
                ColorUtil.withAlpha(color, alphaA),
                ColorUtil.withAlpha(color, alphaA),
                ColorUtil.withAlpha(color, alphaB),
                ColorUtil.withAlpha(color, alphaB)
        );

        var style = DrawStyle.DrawStyleBuilder.createDefault()
                .gradient(slotQuad)
                .build();

        // The overlay is placed at depth 2 on the GUI overlay layer.
        var overlay = new StyledElement(
                RenderLayer.GUI_OVERLAY, stack.toRenderTarget(),
                left,
                top,
                2f,
                width,
                height,
                style
        );
        stack.add(overlay);
    }
}
