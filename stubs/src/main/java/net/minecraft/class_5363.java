// Stand-in for the game class net.minecraft.class_5363 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5363 {
    public static final class_5321<class_5363> field_25412 = new class_5321<>(class_2960.method_60656("overworld")); // the overworld's key
    public class_5363() {}
    public class_5363(class_6880 a0, class_2897 a1) {}
}
