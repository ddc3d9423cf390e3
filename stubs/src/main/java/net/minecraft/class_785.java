// Stand-in for the game class net.minecraft.class_785 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import org.joml.Vector3f;

public class class_785 {
    public Vector3f comp_3727() { return null; }
    public Vector3f comp_3728() { return null; }
}
