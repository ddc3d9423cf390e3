// Stand-in for the game class net.minecraft.class_8671 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8671 extends class_437 {
    public class_8671() {}
    public class_8671(class_2561 a0, Object a1) {}
}
