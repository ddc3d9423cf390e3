// Stand-in for the game class net.minecraft.class_3215 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3215 {
    public class_2794 method_12129() { return null; }
    public class_1948.class_5262 method_27908() { return null; }
    public class_7138 method_41248() { return null; }
}
