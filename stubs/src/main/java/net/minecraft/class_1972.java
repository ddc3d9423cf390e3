// Stand-in for the game class net.minecraft.class_1972 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1972 {
    public static class_5321<class_1959> field_9411;
    public static final class_5321<class_1959> field_9473 = new class_5321<>(class_2960.method_60656("the_void")); // the void's key
}
