/*
 * Draws a colour-coded rarity border on slots whose item is not COMMON. This happens from the slot
 * result event and, when the hotbar setting is also on, from the fallback slot render event. Each
 * border is three quads along the left, right and bottom edges of a 16-pixel slot. They are queued
 * to renderQueue with a copy of the current model matrix, and the CubeRenderer batch is then
 * ended.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.joml.Matrix4f;

public class ItemSlotOutline extends AbstractInventoryFeature {
    protected Renderer renderQueue;

    @Inject
    ItemSlotOutline(class_310 client, TaskScheduler config, Renderer renderQueue) {
        super(client, config);
        this.renderQueue = renderQueue;
    }

    @Override
    public boolean isEnabled() {
        return getSettings().rarityBorderEnabled;
    }

    public boolean isOutlineEnabled() {
        return getSettings().rarityBorderHotbar;
    }

    @Override
    public void init() {
        SlotRenderCallback.RESULT_EVENTS.register((container, target) -> {
            if (!isRendering()) {
                return false;
            }

            if (!(target instanceof InterfaceSlot)) {
                return false;
            }

            ItemData itemInterface = ((InterfaceSlot) target).getItemInterface();
            if (itemInterface == null) {
                return false;
            }

            // The listener returns whether an outline was drawn, which is false for COMMON items.
            return outlineSlot(((InterfaceSlot) target).getX(),
                    ((InterfaceSlot) target).getY(), itemInterface);
        });

        SlotRenderer.renderSlotEventFallback.register((item, x, y, poseStack) -> {
            if (!isRendering() || !isOutlineEnabled()) {
                return;
            }

            if (!(item instanceof ItemData)) {
                return;
            }

            // The supplied pose and a matrix stack level are pushed around the draw, so both
            // transforms are restored afterwards.
            RenderMatrices.pushPose(poseStack);
            RenderMatrices.pushStack();
            outlineSlot(x, y, (ItemData) item);
            RenderMatrices.popStack();
            RenderMatrices.popPose();
        });
    }

    @Override
    public void setRarityBorderEnabled(boolean enabled) {
        getSettings().rarityBorderEnabled = enabled;
    }

    /**
     * COMMON items draw nothing and return false; every other rarity draws in the item's rarity
     * colour and returns true.
     */
    public boolean outlineSlot(int x, int y, ItemData itemInterface) {
        if (itemInterface.interfaceGetRarity() == ItemData.Rarity.COMMON) {
            return false;
        }

        drawOutline(x, y, itemInterface.getRarityColor());
        return true;
    }

    // left and right edges fade in downwards, bottom edge is opaque
    protected void drawOutline(int x, int y, int color) {
        float thickness = (float) getSettings().rarityBorderThickness;
        CubeRenderer buffer = CubeRenderer.getInstance();
        // With thickness 2, each side strip is 2 wide and 14 tall starting at y, and the bottom
        // strip covers the full 16 width from y + 14 to y + 16.
        drawRect(x, y, thickness,16-thickness, color, 0, 255);
        drawRect(x + 16 - thickness, y, thickness, 16-thickness, color, 0, 255);
        drawRect(x, y + 16 - thickness, 16, thickness, color, 255, 255);
        buffer.endBatch();
    }

    /**
     * Negative sizes are normalised by swapping the edges. For example, x 5 with width -3 becomes
     * left 2, right 5, which keeps a thickness above 16 from producing an inverted quad.
     */
    protected void drawRect(float x, float y, float width, float height, int color, int aStart, int aEnd) {
        float left = x;
        float right = x + width;
        float top = y;
        float bottom = y + height;

        if (left > right) {
            float f = left;
            left = right;
            right = f;
        }
        if (top > bottom) {
            float f = top;
            top = bottom;
            bottom = f;
        }
        drawQuad(left, top, right, bottom, color, aStart, aEnd);
    }

    private void drawQuad(float minX, float minY, float maxX, float maxY, int color, int aStart, int aEnd) {
        float width = maxX - minX;
        float height = maxY - minY;
        // The first two colour entries get aStart alpha and the last two get aEnd, which is how
        // the side strips get their fade.
        HashKey colors = new HashKey(
                ColorUtil.withAlpha(color, aStart),
                ColorUtil.withAlpha(color, aStart),
                ColorUtil.withAlpha(color, aEnd),
                ColorUtil.withAlpha(color, aEnd)
        );
        ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults().setBackground(colors).build();
        // The model matrix is copied when the element is queued, so later stack changes do not
        // move it.
        renderQueue.renderElement(new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                minX, minY, 0,
                width, height,
                style
        ));
    }

}
