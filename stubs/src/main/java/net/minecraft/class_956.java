// Stand-in for the game class net.minecraft.class_956 (intermediary name), the primed TNT's renderer: its render
// states are TNT states, and its render (method_4135) marks the state drawn; no game logic beyond that.
package net.minecraft;

public class class_956 extends class_897<class_1541, class_10075> {
    public class_10075 method_55269() { return new class_10075(); }
    public void method_3936(class_10075 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        method_4135(state, matrices, queue, camera);
    }
    public void method_4135(class_10075 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        state.rendered = true;
    }
}
