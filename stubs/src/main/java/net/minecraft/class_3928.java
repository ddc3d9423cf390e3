// Stand-in for the game class net.minecraft.class_3928 (intermediary name), the level loading screen: a plain placeholder with only the members
// the client code uses; it holds the tracker of the level's load and closes once the level is ready; no game logic.
package net.minecraft;

public class class_3928 extends class_437 {
    public class_3928() {}
    private class_11653 field_61631;
    public class_3928(class_11653 a0, Object a1) { field_61631 = a0; }
    @Override
    public void method_25393() {
        if (field_61631 != null && field_61631.method_72902()) {
            method_25419();
        }
    }
    // Its background and its render (the loading progress), as a screen's.
    @Override
    public void method_25420(class_332 a0, int a1, int a2, float a3) { super.method_25420(a0, a1, a2, a3); }
    @Override
    public void method_25394(class_332 a0, int a1, int a2, float a3) { super.method_25394(a0, a1, a2, a3); }
    public static class class_9678 {
        public static Object field_51489;
    }
}
