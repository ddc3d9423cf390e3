// Stand-in for the game class net.minecraft.class_3417 (intermediary name): a plain placeholder with only the members the client code uses; no game logic
// (each sound event the client plays is one, held in its registry entry where the client takes the entry).
package net.minecraft;

public class class_3417 {
    public static Object field_14600;
    public static class_6880<class_3414> field_14626 = new class_6880<>(new class_3414());
    public static class_3414 field_14627 = new class_3414();
    public static class_3414 field_14757 = new class_3414();
    public static Object field_14843;
    public static Object field_14910;
    public static class_6880<class_3414> field_15015 = new class_6880<>(new class_3414(class_2960.method_60656("ui.button.click")));
    public static Object field_15065;
    public static class_6880<class_3414> field_15152 = new class_6880<>(new class_3414());
    public static Object field_15187;
    public static Object field_19149;
    public static Object field_23116;
    public static class_3414 field_26972 = new class_3414();
    public static class_3414 field_26973 = new class_3414();
    public static class_3414 field_46945 = new class_3414();
    public static Object field_49044;
    public static class_3414 field_49045 = new class_3414();
    public static class_3414 field_49784 = new class_3414();
    public static class_3414 field_49785 = new class_3414();
    public static class_3414 field_49924 = new class_3414();
}
