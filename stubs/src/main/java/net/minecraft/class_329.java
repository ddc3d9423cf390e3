// Stand-in for the game class net.minecraft.class_329 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_329 {
    public static class_2960 method_71644(class_6880<class_1291> a) { return null; }

    public static class class_11220 {
        public static class_329.class_11220 field_59820;
        public static class_329.class_11220 field_59822;
    }
}
