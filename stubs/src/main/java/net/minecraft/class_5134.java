// Stand-in for the game class net.minecraft.class_5134 (intermediary name), the entity attributes: a plain placeholder with
// only the members the client code uses; the attributes the client reads off items exist; no game logic.
package net.minecraft;

public class class_5134 {
    public static Object field_23718;
    public static class_6880<class_1320> field_23719 = new class_6880<>(new class_1320());
    public static class_6880<class_1320> field_23721 = new class_6880<>(new class_1320());
    public static class_6880<class_1320> field_23723 = new class_6880<>(new class_1320());
    public static class_6880<class_1320> field_23724 = new class_6880<>(new class_1320());
    public static class_6880<class_1320> field_23725 = new class_6880<>(new class_1320());
    public static class_6880<class_1320> field_23728 = new class_6880<>(new class_1320());
    public static Object field_51580;
}
