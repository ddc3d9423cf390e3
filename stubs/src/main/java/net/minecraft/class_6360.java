// Stand-in for the game class net.minecraft.class_6360 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_6360 {
    // The reload's end, which the game logs.
    public void method_36562() {}
}
