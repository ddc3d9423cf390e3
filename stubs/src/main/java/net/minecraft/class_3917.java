// Stand-in for the game class net.minecraft.class_3917 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3917<T> {
    public static class_3917<?> field_17326;
    public static class_3917<?> field_17341;
}
