// Stand-in for the game's render class com.mojang.blaze3d.buffers.Std140Builder: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.lwjgl.system.MemoryStack;

public class Std140Builder {
    public ByteBuffer get() { return null; }
    public static Std140Builder onStack(MemoryStack a0, int a1) { return null; }
    public Std140Builder putMat4f(Matrix4fc a0) { return null; }
    public Std140Builder putVec3(Vector3fc a0) { return null; }
}
