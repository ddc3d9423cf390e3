// Stand-in for the game class net.minecraft.class_769 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_769 {
    public class_846.class_851[] field_4150;
}
