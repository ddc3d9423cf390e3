// Stand-in for the game class net.minecraft.class_801 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_801 {

    public static class class_802 {
        public class_802() {}
        public class_802(class_801.class_803 a0, int a1, int a2) {}
        public void method_3483(int a) {}
        public class_801.class_803 method_3484() { return null; }
        public int method_3485() { return 0; }
        public int method_3486() { return 0; }
    }

    public static class class_803 {
        public boolean method_3491() { return false; }
    }
}
