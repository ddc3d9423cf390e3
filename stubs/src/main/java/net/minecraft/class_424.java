// Stand-in for the game class net.minecraft.class_424 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_424 extends class_437 {
    public class_424() {}
    public class_424(class_2561 a) { super(a); }
    // Its background, as a screen's.
    @Override
    public void method_25420(class_332 a0, int a1, int a2, float a3) { super.method_25420(a0, a1, a2, a3); }
}
