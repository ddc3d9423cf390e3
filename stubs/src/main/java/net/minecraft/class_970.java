// Stand-in for the game class net.minecraft.class_970 (intermediary name), the armor's layer: a plain stand-in written
// from the client's uses of it. Its render (method_17157) has each piece of armor the state holds (the chest's) drawn
// through method_4169, which, for an armor item, keeps the piece drawn in the state; no game logic beyond that (it poses
// and submits no armor model).
package net.minecraft;

public class class_970<S extends class_10034, M extends class_583<S>> extends class_3887<S, M> {
    public class_970(class_3883<S, M> context) { super(context); }
    @Override
    public void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float yaw, float pitch) {
        method_17157(matrices, queue, light, state, yaw, pitch);
    }
    public void method_17157(class_4587 matrices, class_11659 queue, int light, class_10034 state, float yaw, float pitch) {
        method_4169(matrices, queue, state.chestStack, class_1304.field_6174, light, state);
    }
    private void method_4169(class_4587 matrices, class_11659 queue, class_1799 stack, class_1304 slot, int light, class_10034 state) {
        if (stack != null && !stack.method_7960() && stack.method_7909().armor > 0) {
            state.armorDrawn = stack;
        }
    }
}
