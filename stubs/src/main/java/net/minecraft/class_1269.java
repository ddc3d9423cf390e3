// Stand-in for the game class net.minecraft.class_1269 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1269 {
    public static class_1269 field_5811 = new class_1269();
    public static class_1269 field_5812 = new class_1269();
    public static class_1269 field_5814 = new class_1269();
    public boolean method_23665() { return false; }
}
