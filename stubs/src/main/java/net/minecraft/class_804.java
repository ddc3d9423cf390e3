// Stand-in for the game class net.minecraft.class_804 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import org.joml.Vector3fc;

public class class_804 {
    public Vector3fc comp_3749() { return null; }
    public void method_23075(boolean a0, class_4587.class_4665 a1) {}
}
