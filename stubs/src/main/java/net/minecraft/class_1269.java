// Stand-in for the game class net.minecraft.class_1269 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1269 {
    public static class_1269 field_5811 = new class_1269();
    public static class_1269 field_5812 = new class_1269();
    public static class_1269 field_5814 = new class_1269();
    // Whether it is accepted: a success (field_5812); a pass (field_5811) or a failure (field_5814) is not.
    public boolean method_23665() { return this == field_5812; }
}
