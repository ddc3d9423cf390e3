// Stand-in for the game class net.minecraft.class_6885 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_6885<T> {
    public static class_6885<class_7059> method_58563() { return new class_6885<>(); } // an empty list
}
