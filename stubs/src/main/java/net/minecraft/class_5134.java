// Stand-in for the game class net.minecraft.class_5134 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5134 {
    public static Object field_23718;
    public static Object field_23719;
    public static class_6880<class_1320> field_23721;
    public static class_6880<class_1320> field_23723;
    public static class_6880<class_1320> field_23724;
    public static class_6880<class_1320> field_23725;
    public static Object field_23728;
    public static Object field_51580;
}
