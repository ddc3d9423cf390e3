// Stand-in for the game class net.minecraft.class_11236 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11236 extends class_11239<Object> {
    public class_11236() {}
    public class_11236(class_4597.class_4598 a0) {}
}
