// Stand-in for the game class net.minecraft.class_1847 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1847 {
    public static class_6880<class_1842> field_8967 = new class_6880<>(new class_1842());
    public static class_6880<class_1842> field_8985 = new class_6880<>(new class_1842());
    public static class_6880<class_1842> field_8991 = new class_6880<>(new class_1842());
    public static class_6880<class_1842> field_8999 = new class_6880<>(new class_1842());
}
