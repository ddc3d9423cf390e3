// Stand-in for the game class net.minecraft.class_1306 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1306 {
    public static class_1306 field_6182 = new class_1306();
    public static class_1306 field_6183 = new class_1306();
}
