// Stand-in for the game class net.minecraft.class_465 (intermediary name), a screen over a screen handler (a container
// screen): a plain stand-in written from the client's uses of it and the program's mixins on it. Its init centres its
// background; its render draws its slots under the highlight's back and front, marks the slot under the cursor as the
// focused one, draws its title in the foreground, the stack the cursor carries and the focused stack's tooltip (its lines, its tooltip data). The
// inventory key closes it; the drop key throws the focused stack (one item, all of it with Control) through the
// interaction manager, as a click on its slot; no game logic beyond that.
package net.minecraft;

import java.util.List;

public class class_465 extends class_437 {
    protected final class_1703 field_2797;
    protected class_1735 field_2787;
    private class_1799 field_2782 = class_1799.field_8037;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    public class_465() { this(null, null, null); }
    public class_465(class_1703 handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }
    // Its screen handler.
    public class_1703 method_17577() { return field_2797; }
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        field_2787 = method_2386(mouseX, mouseY);
        method_64241(context);
        for (class_1735 slot : field_2797.field_7761) {
            method_2385(context, slot);
        }
        method_64242(context);
        method_2388(context, mouseX, mouseY);
        class_1799 carried = field_2797.method_34255();
        if (!carried.method_7960()) {
            method_2382(context, carried, mouseX - 8, mouseY - 8, null);
        }
        method_2380(context, mouseX, mouseY);
    }
    // Draws a stack at a point: the one the cursor carries, over the slots.
    private void method_2382(class_332 context, class_1799 stack, int x, int y, String amountText) {
        context.method_51427(stack, x, y);
    }
    // The slot at a point of the screen.
    private class_1735 method_2386(double x, double y) {
        for (class_1735 slot : field_2797.field_7761) {
            double slotX = field_2776 + slot.field_7873;
            double slotY = field_2800 + slot.field_7872;
            if (x >= slotX - 1 && x < slotX + 17 && y >= slotY - 1 && y < slotY + 17) {
                return slot;
            }
        }
        return null;
    }
    // The highlight behind and in front of the focused slot.
    protected void method_64241(class_332 context) {}
    protected void method_64242(class_332 context) {}
    protected void method_2385(class_332 context, class_1735 slot) {
        context.method_51427(slot.method_7677(), field_2776 + slot.field_7873, field_2800 + slot.field_7872);
        context.method_51432(field_22793, slot.method_7677(), field_2776 + slot.field_7873, field_2800 + slot.field_7872, null);
    }
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
    }
    protected void method_2380(class_332 context, int x, int y) {
        if (field_2787 != null && field_2787.method_7681() && field_2797.method_34255().method_7960()) {
            class_1799 stack = field_2787.method_7677();
            context.method_51437(field_22793, method_51454(stack), stack.method_32347(), x, y, null);
        }
    }
    protected List<class_2561> method_51454(class_1799 stack) {
        return method_25408(field_22787, stack);
    }
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        if (slot != null) {
            slotId = slot.field_7874;
        }
        field_22787.field_1761.method_2906(field_2797.field_7763, slotId, button, actionType, field_22787.field_1724);
    }
    public boolean method_25404(class_11908 a) {
        if (super.method_25404(a)) {
            return true;
        }
        if (field_22787.field_1690.field_1822.method_1417(a)) {
            method_25419();
            return true;
        }
        if (field_2787 != null && field_2787.method_7681() && field_22787.field_1690.field_1869.method_1417(a)) {
            method_2383(field_2787, field_2787.field_7874, a.method_74240() ? 1 : 0, class_1713.field_7795);
            return true;
        }
        return false;
    }
}
