// Stand-in for the game class net.minecraft.class_2902 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2902 {
    public int method_12603(int a0, int a1) { return 0; }

    public enum class_2903 {
        field_13202;
        public static Object field_13194;
        public static Object field_13195;
        public static Object field_13197;
        public static Object field_13200;
        public static Object field_13203;
        public boolean method_16137() { return false; }
        public boolean method_20454() { return false; }
    }
}
