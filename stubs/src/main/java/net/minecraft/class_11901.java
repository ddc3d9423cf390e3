// Stand-in for the game class net.minecraft.class_11901 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_11901 {
    default class_11901 method_74192() { return null; }
}
