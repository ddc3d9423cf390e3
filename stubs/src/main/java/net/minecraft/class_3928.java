// Stand-in for the game class net.minecraft.class_3928 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3928 extends class_437 {
    public class_3928() {}
    public class_3928(class_11653 a0, Object a1) {}
    // Its background and its render (the loading progress), as a screen's.
    @Override
    public void method_25420(class_332 a0, int a1, int a2, float a3) { super.method_25420(a0, a1, a2, a3); }
    @Override
    public void method_25394(class_332 a0, int a1, int a2, float a3) { super.method_25394(a0, a1, a2, a3); }
    public static class class_9678 {
        public static Object field_51489;
    }
}
