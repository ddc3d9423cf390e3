// Stand-in for the game class net.minecraft.class_2745 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2745 {
    public static final class_2745 field_12569 = new class_2745();
}
