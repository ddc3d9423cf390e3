// Stand-in for the game class net.minecraft.class_5251 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5251 {
    public Object method_27716() { return null; }
    public static class_5251 method_27718(class_124 a0) { return null; }
    public String method_27721() { return null; }
}
