// Stand-in for the game class net.minecraft.class_916 (intermediary name), the dropped items' renderer: its render
// states are item states, and its render (method_3996) marks the state drawn; no game logic beyond that.
package net.minecraft;

public class class_916 extends class_897<class_1542, class_10039> {
    private final class_5819 field_4725 = new class_5819();
    public class_10039 method_55269() { return new class_10039(); }
    public void method_3936(class_10039 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        method_3996(state, matrices, queue, camera);
    }
    public void method_3996(class_10039 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        state.rendered = true;
    }
}
