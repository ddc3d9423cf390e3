// Stand-in for the game class net.minecraft.class_7923 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7923 {
    public static class_2378<class_3610> field_41173 = new class_2378<>();
    public static class_2378<class_1291> field_41174 = new class_2378<>();
    public static class_2378<class_2248> field_41175 = new class_2378<>();
    public static class_2378<class_1299> field_41177 = new class_2378<>();
    public static class_2378<class_1792> field_41178 = new class_2378<>();
    public static class_2378<class_1842> field_41179 = new class_2378<>();
    public static Iterable<?> field_41181;
    public static class_2378<class_9331<?>> field_49658 = new class_2378<>();
}
