// Stand-in for the game class net.minecraft.class_1049 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1049 extends class_1044 {
    public class_1049() {}
    public class_1049(class_2960 a) {}
}
