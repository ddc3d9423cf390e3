// Stand-in for the game class net.minecraft.class_3481 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3481 {
    public static class_6862<class_2248> field_21952 = new class_6862<>(); // the fires (fire, soul fire)
    public static Object field_22414;
}
