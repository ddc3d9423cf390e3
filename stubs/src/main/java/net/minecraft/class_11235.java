// Stand-in for the game class net.minecraft.class_11235 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11235 extends class_11239<Object> {
    public class_11235() {}
    public class_11235(class_4597.class_4598 a0, class_898 a1) {}
}
