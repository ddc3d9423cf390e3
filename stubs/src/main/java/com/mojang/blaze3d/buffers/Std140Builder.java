// Stand-in for the game's render class com.mojang.blaze3d.buffers.Std140Builder: a plain placeholder with only the members the client code uses; no game logic.
// Writes values into a buffer by the std140 layout rules (a vec3 and a mat4 start at 16 bytes).
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.lwjgl.system.MemoryStack;

public class Std140Builder {
    private final ByteBuffer buffer;
    private Std140Builder(ByteBuffer buffer) { this.buffer = buffer; }
    public ByteBuffer get() { return buffer.flip(); }
    public static Std140Builder onStack(MemoryStack stack, int size) { return new Std140Builder(stack.malloc(size)); }
    public Std140Builder putMat4f(Matrix4fc matrix) {
        align(16);
        matrix.get(buffer.position(), buffer);
        buffer.position(buffer.position() + 64);
        return this;
    }
    public Std140Builder putVec3(Vector3fc vector) {
        align(16);
        vector.get(buffer.position(), buffer);
        buffer.position(buffer.position() + 12);
        return this;
    }
    private void align(int alignment) { buffer.position((buffer.position() + alignment - 1) / alignment * alignment); }
}
