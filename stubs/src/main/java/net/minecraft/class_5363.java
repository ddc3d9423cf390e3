// Stand-in for the game class net.minecraft.class_5363 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5363 {
    public static Object field_25412;
    public class_5363() {}
    public class_5363(class_6880 a0, class_2897 a1) {}
}
