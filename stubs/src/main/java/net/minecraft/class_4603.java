// Stand-in for the game class net.minecraft.class_4603 (intermediary name), the renderer of the overlays over the view:
// a plain stand-in written from the client's uses of it. It holds the item floating up over the view (a totem's use) for
// its animation's ticks, and with the HUD shown renders it (method_70939: moved and sized, then its render state
// submitted, which keeps the pose for the host's state line; not animated here); no game logic beyond that.
package net.minecraft;

public class class_4603 {
    public class_1799 field_59972;
    int field_59973;
    private float field_59974;
    private float field_59975;
    public class_10444 floatingItemState;
    public void method_70937() {
        if (field_59973 > 0 && --field_59973 == 0) {
            field_59972 = null;
        }
    }
    public void method_23067(boolean sleeping, float tickDelta, class_11659 queue) {
        if (field_59972 != null && !class_310.method_1551().field_1690.field_1842) {
            method_70939(new class_4587(), tickDelta, queue);
        }
    }
    private void method_70939(class_4587 matrices, float tickDelta, class_11659 queue) {
        matrices.method_22903();
        matrices.method_46416(field_59974, field_59975, -1.0F);
        matrices.method_22905(1.0F, 1.0F, 1.0F);
        floatingItemState = floatingItemState == null ? new class_10444() : floatingItemState;
        class_310 client = class_310.method_1551();
        client.method_65386().method_65598(floatingItemState, field_59972, class_811.field_4319, client.field_1687, client.field_1724, 0);
        floatingItemState.method_65604(matrices, queue, 15728880, class_4608.field_21444, 0);
        matrices.method_22909();
    }
}
