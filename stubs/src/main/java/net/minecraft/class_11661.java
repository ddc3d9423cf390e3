// Stand-in for the game class net.minecraft.class_11661 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11661 extends class_11659 {
    // A model submitted: the model, the state it is drawn from (comp_4506), its pose, light, overlay and tint.
    public static class class_11670<T> {
        final class_3879<? super T> model;
        final T state;
        final class_4587.class_4665 pose;
        final int light, overlay, tint;
        class_11670(class_3879<? super T> model, T state, class_4587.class_4665 pose, int light, int overlay, int tint) {
            this.model = model;
            this.state = state;
            this.pose = pose;
            this.light = light;
            this.overlay = overlay;
            this.tint = tint;
        }
        public Object comp_4506() { return state; }
    }
}
