// Stand-in for the game class net.minecraft.class_11683 (intermediary name), the renderer of the submitted models: a
// plain stand-in written from the client's uses of it. It renders a submitted model in the pose it was submitted in
// (its pose stack, field_61827) with its light, overlay and tint; no game logic beyond that.
package net.minecraft;

public class class_11683 {
    private final class_4587 field_61827 = new class_4587();
    private final class_4588 vertexConsumer = new class_4588();
    public void method_73000(class_11661.class_11670<?> submit) {
        field_61827.method_22903();
        field_61827.method_34425(submit.pose.method_23761());
        submit.model.method_62100(field_61827, vertexConsumer, submit.light, submit.overlay, submit.tint);
        field_61827.method_22909();
        if (submit.state instanceof class_10017 state) { // what the entity's model was drawn with, for the host's state line
            state.modelOverlay = submit.model.overlay;
            state.modelTint = submit.model.tint;
        }
    }
}
