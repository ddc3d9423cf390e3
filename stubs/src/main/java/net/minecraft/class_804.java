// Stand-in for the game class net.minecraft.class_804 (intermediary name), a model's transform: a plain stand-in written
// from the client's uses of it; it holds its rotation, translation and scale; no game logic.
package net.minecraft;

import org.joml.Vector3fc;

public class class_804 {
    private final Vector3fc rotation;
    private final Vector3fc translation;
    private final Vector3fc scale;
    public class_804(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
        this.rotation = rotation;
        this.translation = translation;
        this.scale = scale;
    }
    public Vector3fc comp_3749() { return scale; }
    public void method_23075(boolean a0, class_4587.class_4665 a1) {}
}
