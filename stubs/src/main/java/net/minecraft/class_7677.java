// Stand-in for the game class net.minecraft.class_7677 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7677<T> {
    public String comp_3436() { return null; }
    public com.mojang.serialization.Codec<T> comp_3437() { return null; }
}
