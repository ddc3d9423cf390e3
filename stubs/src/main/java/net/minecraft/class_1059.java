// Stand-in for the game class net.minecraft.class_1059 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1059 {
    public class_1058 method_4608(class_2960 a) { return null; }
}
