// Stand-in for the game class net.minecraft.class_12134 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.OptionalDouble;

public class class_12134 extends class_12137 {
    public class_12134() {}
    public class_12134(Object a0, Object a1, Object a2, Object a3, int a4, OptionalDouble a5) {}
}
