// Stand-in for the game class net.minecraft.class_2791 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2791 {
    public class_1923 method_12004() { return null; }
    public class_2902 method_12032(Object a) { return null; }
}
