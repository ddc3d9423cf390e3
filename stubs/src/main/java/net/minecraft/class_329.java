// Stand-in for the game class net.minecraft.class_329 (intermediary name), the in-game HUD: a plain stand-in written
// from the client's uses of it; it holds the chat HUD, and its render (which the program's HUD
// mixins hook) draws nothing of the game's own.
package net.minecraft;

public class class_329 {
    public class_338 field_2021;
    public static class_2960 method_71644(class_6880<class_1291> a) { return null; }
    public class_338 method_1743() { return field_2021; }
    public int method_1738() { return 0; }
    // The HUD's render, once a frame in a world.
    public void method_1753(class_332 context, class_9779 tickCounter) {}

    public static class class_11220 {
        public static class_329.class_11220 field_59820;
        public static class_329.class_11220 field_59822;
    }
}
