// Stand-in for the game class net.minecraft.class_3610 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.Optional;

public class class_3610 {
    // The state of no fluid (the one a block state without a fluid holds), and water's and lava's (their blocks' states').
    static final class_3610 EMPTY = new class_3610(class_3611.EMPTY);
    static final class_3610 WATER = new class_3610(class_3611.WATER);
    static final class_3610 LAVA = new class_3610(class_3611.LAVA);
    private final class_3611 fluid;
    private class_3610(class_3611 fluid) { this.fluid = fluid; }
    public java.util.Map<class_2769<?>, Comparable<?>> method_11656() { return null; }
    public float method_15760() { return 0.0F; }
    public boolean method_15767(Object a0) { return fluid.method_15791(a0); } // whether its fluid is in the tag
    public boolean method_15769() { return this == EMPTY; } // whether it is no fluid
    public class_3611 method_15772() { return fluid; }
    public boolean method_15791(Object a0) { return false; }
    public Optional method_40181() { return null; }
}
