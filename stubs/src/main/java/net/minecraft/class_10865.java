// Stand-in for the game class net.minecraft.class_10865 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10865 {
    public class_10874 method_68401() { return null; }
    public class_10865 method_68402() { return null; }
}
