// Stand-in for the game class net.minecraft.class_979 (intermediary name), the elytra's layer: a plain stand-in written
// from the client's uses of it. Where the state's chest item is an elytra, the elytra's model is posed from the state
// and submitted a little behind the body (the state keeps the pose it was submitted with); no game logic beyond that.
package net.minecraft;

public class class_979<S extends class_10034, M extends class_583<S>> extends class_3887<S, M> {
    private final class_563 model = new class_563();
    public class_979(class_3883<S, M> context) { super(context); }
    @Override
    public void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float yaw, float pitch) {
        method_17161(matrices, queue, light, state, yaw, pitch);
    }
    public void method_17161(class_4587 matrices, class_11659 queue, int light, class_10034 state, float yaw, float pitch) {
        if (state.chestStack == null || state.chestStack.method_7909() != class_1802.field_8833) {
            return;
        }
        matrices.method_22903();
        matrices.method_46416(0.0F, 0.0F, 0.125F);
        model.method_17079(state);
        queue.submitModel(model, state, matrices, light, class_4608.field_21444, -1);
        state.elytraPose = new org.joml.Matrix4f(matrices.method_23760().method_23761());
        matrices.method_22909();
        state.elytraDrawn = true;
    }
}
