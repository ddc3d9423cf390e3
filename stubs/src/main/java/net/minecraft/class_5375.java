// Stand-in for the game class net.minecraft.class_5375 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5375 extends class_437 {
    public class_5375() {}
    public class_5375(class_3283 a0, Object a1) {}
}
