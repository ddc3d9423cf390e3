// Stand-in for the game class net.minecraft.class_11659 (intermediary name), the frame's queue of what is submitted for
// drawing: a plain stand-in written from the client's uses of it. It keeps the models submitted, each with the pose it
// was submitted in, which the world renderer has drawn after the entities, and the name tags in their storage; no game logic beyond that.
package net.minecraft;

public class class_11659 {
    public final java.util.List<class_11661.class_11670<?>> models = new java.util.ArrayList<>();
    public <S> void submitModel(class_3879<? super S> model, S state, class_4587 matrices, int light, int overlay, int tint) {
        models.add(new class_11661.class_11670<>(model, state, matrices.method_23760().method_56822(), light, overlay, tint));
    }
    // The name tags submitted, kept in the name-tag storage, made when the first is submitted.
    public class_11689.class_12050 nameTags;
    public void submitNameTag(class_4587 matrices, class_243 attachment, int yOffset, class_2561 name, boolean seeThrough, int light, double distance, class_12075 camera) {
        if (nameTags == null) {
            nameTags = new class_11689.class_12050();
        }
        nameTags.method_74829(matrices, attachment, yOffset, name, seeThrough, light, distance, camera);
    }
}
