// Stand-in for the game class net.minecraft.class_5683 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5683 implements class_5684 {
    public class_5683() {}
    public class_5683(class_5481 a0) {}
}
