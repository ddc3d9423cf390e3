// Stand-in for the game class net.minecraft.class_4599 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4599 {
    public class_4599() {}
    public class_4599(int a0) {}
    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();
    public class_4597.class_4598 method_23000() { return entityVertexConsumers; }
    public Object method_23001() { return null; }
    public Object method_23003() { return null; }
}
