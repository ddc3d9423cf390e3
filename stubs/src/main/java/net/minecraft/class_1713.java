// Stand-in for the game class net.minecraft.class_1713 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1713 {
    public static class_1713 field_7790 = new class_1713();
    public static class_1713 field_7795 = new class_1713();
}
