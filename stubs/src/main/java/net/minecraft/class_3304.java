// Stand-in for the game class net.minecraft.class_3304 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3304 implements class_3300 {
    public void method_14477(class_4013 a0) {}
}
