// Stand-in for the game class net.minecraft.class_11909 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11909 {
    public class_11909() {}
    public class_11909(double a0, double a1, class_11910 a2) {}
    public double comp_4798() { return 0.0D; }
    public double comp_4799() { return 0.0D; }
    public int method_74245() { return 0; }
}
