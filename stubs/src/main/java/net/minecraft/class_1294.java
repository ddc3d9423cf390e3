// Stand-in for the game class net.minecraft.class_1294 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
// Each effect the client names is a plain effect of its own (the status effect registry, class_7923, holds them).
package net.minecraft;

public class class_1294 {
    public static class_6880 field_38092 = new class_6880<>(new class_1291());
    public static class_6880 field_5899 = new class_6880<>(new class_1291());
    public static class_6880 field_5902 = new class_6880<>(new class_1291());
    public static class_6880<class_1291> field_5903 = new class_6880<>(new class_1291());
    public static class_6880<class_1291> field_5904 = new class_6880<>(new class_1291());
    public static class_6880<class_1291> field_5909 = new class_6880<>(new class_1291());
    public static class_6880<class_1291> field_5919 = new class_6880<>(new class_1291());
    public static class_6880 field_5920 = new class_6880<>(new class_1291());
    public static class_6880 field_5924 = new class_6880<>(new class_8636()); // regeneration
    public static class_6880 field_5925 = new class_6880<>(new class_1291());
}
