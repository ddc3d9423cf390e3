// Stand-in for the game class net.minecraft.class_433 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_433 extends class_437 {
    public class_433() {}
    public class_433(boolean a) {}
    public static void method_72130(class_310 a0, class_2561 a1) {}
    public java.util.Optional<class_6880<?>> method_71838() { return java.util.Optional.empty(); }
}
