// Stand-in for the game class net.minecraft.class_1294 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1294 {
    public static class_6880 field_38092;
    public static class_6880 field_5899;
    public static class_6880 field_5902;
    public static class_6880<class_1291> field_5903;
    public static class_6880<class_1291> field_5904;
    public static class_6880<class_1291> field_5909;
    public static class_6880<class_1291> field_5919;
    public static class_6880 field_5920;
    public static class_6880 field_5924;
    public static class_6880 field_5925;
}
