// Stand-in for the game class net.minecraft.class_11659 (intermediary name), the frame's queue of what is submitted for
// drawing: a plain stand-in written from the client's uses of it. It keeps the models submitted, each with the pose it
// was submitted in, which the world renderer has drawn after the entities; no game logic beyond that.
package net.minecraft;

public class class_11659 {
    public final java.util.List<class_11661.class_11670<?>> models = new java.util.ArrayList<>();
    public <S> void submitModel(class_3879<? super S> model, S state, class_4587 matrices, int light, int overlay, int tint) {
        models.add(new class_11661.class_11670<>(model, state, matrices.method_23760().method_56822(), light, overlay, tint));
    }
}
