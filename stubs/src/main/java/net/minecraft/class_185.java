// Stand-in for the game class net.minecraft.class_185 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_185 {
    public class_2561 method_811() { return null; }
    public class_2561 method_817() { return null; }
}
