// Stand-in for the game class net.minecraft.class_350 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_350<T> extends class_362 {

    public static class class_351 {
        public class_642 field_19120;
        public int method_25364() { return 0; }
        public int method_25368() { return 0; }
        public int method_46426() { return 0; }
        public int method_46427() { return 0; }
    }
}
