// Stand-in for the game class net.minecraft.class_11661 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11661 extends class_11659 {
    public static class class_11670<T> {
        public Object comp_4506() { return null; }
    }
}
