// Stand-in for the game class net.minecraft.class_323 (intermediary name), the monitor tracker: a plain stand-in written from the client's uses of it; it answers the monitor of a GLFW monitor handle; no game logic.
package net.minecraft;

public class class_323 {
    public class_313 method_1680(long a) { return a == 0L ? null : new class_313(a); }
}
