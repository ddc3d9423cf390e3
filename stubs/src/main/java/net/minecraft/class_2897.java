// Stand-in for the game class net.minecraft.class_2897 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2897 {
    public class_2897() {}
    public class_2897(class_3232 a) {}
}
