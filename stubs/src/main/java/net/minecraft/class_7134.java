// Stand-in for the game class net.minecraft.class_7134 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7134 {
    public static final class_5321<class_2874> field_37666 = new class_5321<>(class_2960.method_60656("overworld")); // the overworld's type's key
}
