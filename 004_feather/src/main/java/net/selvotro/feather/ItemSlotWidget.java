/*
 * Draws one inventory slot in miniature inside a HUD element. The constructor casts the given slot
 * to InventorySlot and loads its stack. refreshItem replaces the cached stack only when called,
 * and renderOverlay draws from that cache. During rendering, the transform maps a 16-unit slot
 * onto the widget's own size, and the pre- and post-slot hooks are fired around submitting the
 * item.
 */
package net.selvotro.feather;

import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;

public class ItemSlotWidget extends UiElement {

    protected final InventorySlot slot;
    protected class_1799 stack = null;

    public ItemSlotWidget(class_1735 slot, BorderedSprite content, float mx, float my) {
        super(content, mx, my);
        // A null slot casts to null, and every method below then returns early.
        this.slot = (InventorySlot) slot;

        this.refreshItem();
    }

    public void refreshItem() {
        if (this.slot == null) {
            return;
        }

        // A snapshot only: it changes when refreshItem runs again, not when the slot's contents
        // change.
        this.stack = (class_1799) this.slot.getItemInterface();
    }

    @Override
    public void renderOverlay(HudRenderState state, float partialTicks) {
        if (this.slot == null) {
            return;
        }

        class_1657 player = class_310.method_1551().field_1724;

        if (player == null) {
            return;
        }

        TransformStack transform = state.getRenderSource();
        transform.push();
        transform.translate(posX, posY);
        // Scales the 16-unit slot to the widget box; an 8x8 widget gives a factor of 0.5 on both
        // axes.
        transform.scale(
                (float) (getWidth() / 16.0),
                (float) (getHeight() / 16.0));
        // The slot's own coordinates are subtracted so that drawing in slot space lands at the
        // widget's origin.
        transform.translate(-this.slot.getX(), -this.slot.getY());

        // One depth step above the current transform, so the slot draws over the panel background.
        int z = transform.getZ() + 1;

        RenderContext3 context =
                RenderContext3.create(state.getModelRenderer(), transform, z);

        SlotRenderer.SLOT_RENDER_RESULT.invoker().renderSlot(player.field_7498, (class_1735) this.slot, context);

        // Items are submitted only for a non-null stack that passes the method_7960 check; the
        // last constructor argument is true when method_7947 exceeds 1.
        if (this.stack != null && !this.stack.method_7960()) {
            ItemRenderElement element = new ItemRenderElement(
                            this.stack,
                            state.wrapRenderSource(),
                            this.slot.getX(), this.slot.getY(),
                            5.0F,
                            this.stack.method_7963(),
                            this.stack.method_7947() > 1);
            state.getModelRenderer().submit(element);
        }

        SlotRenderer.SLOT_RENDERED.invoker().renderSlot(player.field_7498, (class_1735) this.slot, context);

        // Matches the push above, so the next element starts from the caller's transform.
        transform.pop();
    }
}
