// Stand-in for the game class net.minecraft.class_4590 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4590 {
    public class_4590() {}
    public class_4590(Vector3f a0, Quaternionf a1, Vector3f a2, Quaternionf a3) {}
}
