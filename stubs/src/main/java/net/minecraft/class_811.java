// Stand-in for the game class net.minecraft.class_811 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_811 {
    public static class_811 field_4317;
    public static class_811 field_4318;
    public static class_811 field_4319;
    public static class_811 field_4320;
    public static class_811 field_4321;
    public static class_811 field_4322;
    public boolean method_29998() { return false; }
    public boolean method_67675() { return false; }
}
