// Stand-in for the game class net.minecraft.class_4668 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4668 {
    public class_4668() {}
    public class_4668(Object a0, Object a1, Object a2) {}
    public static class class_4683 {
        public class_4683() {}
        public class_4683(class_2960 a0, boolean a1) {}
    }
    public static class class_5939 {
    }
}
