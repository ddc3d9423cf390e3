// Stand-in for the game class net.minecraft.class_3928 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3928 extends class_437 {
    public class_3928() {}
    public class_3928(class_11653 a0, Object a1) {}
    public static class class_9678 {
        public static Object field_51489;
    }
}
