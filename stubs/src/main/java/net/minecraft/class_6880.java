// Stand-in for the game class net.minecraft.class_6880 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_6880<T> {
    public Object comp_349() { return null; }
    public static class class_6883<T> {
    }
}
