// Stand-in for the game class net.minecraft.class_2767 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2767 {
    public class_3419 method_11888() { return null; }
    public double method_11889() { return 0.0D; }
    public double method_11890() { return 0.0D; }
    public double method_11893() { return 0.0D; }
    public class_6880<class_3414> method_11894() { return null; }
}
