// Stand-in for the game class net.minecraft.class_11286 (intermediary name), the buffer of the world's projection
// matrix: a GPU buffer of one matrix, which getBuffer (method_71123) writes and hands out as a slice.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;

public class class_11286 implements AutoCloseable {
    private final String name;
    private GpuBuffer field_60117;
    public class_11286(String name) { this.name = name; }
    public GpuBufferSlice method_71123(Matrix4f projectionMatrix) {
        if (field_60117 == null) {
            field_60117 = RenderSystem.getDevice().createBuffer(() -> name, GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, RenderSystem.PROJECTION_MATRIX_UBO_SIZE);
        }
        GpuBufferSlice slice = new GpuBufferSlice(field_60117, 0, RenderSystem.PROJECTION_MATRIX_UBO_SIZE);
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(slice, projectionMatrix.get(BufferUtils.createByteBuffer(RenderSystem.PROJECTION_MATRIX_UBO_SIZE)));
        return slice;
    }
    public void close() {}
}
