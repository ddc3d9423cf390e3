/*
 * Turns GlobalUniformData into ResolvedUniformData whose projection and lighting are GPU buffer
 * slices. Model-view and fog pass through unchanged. For projection and lighting, a slice the data
 * already carries is used as is. Otherwise the matrix or light vectors are packed in std140 layout
 * and uploaded into one of two buffers owned by this resolver, which close releases.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import net.minecraft.class_308;

import org.lwjgl.system.MemoryStack;

public class GlobalUniformResolver implements AutoCloseable {
    private static final NamedPreconditions logger =
            Assertions.assertThat("GlobalUniformResolver");

    /**
     * Each buffer is created on first use and then reused, so every resolve that writes to one
     * overwrites what an earlier resolve put there.
     */
    private final Lazy<GpuBuffer> lightingBuffer = Lazy.of(this::createLightingBuffer);
    private final Lazy<GpuBuffer> projectionBuffer = Lazy.of(this::createProjectionBuffer);

    @Override
    public void close() {
        this.lightingBuffer.close();
        this.projectionBuffer.close();
    }

    public ResolvedUniformData resolve(final GlobalUniformData data) {
        return new ResolvedUniformData(
                data.getModelViewMatrix(),
                resolveProjection(data),
                resolveLighting(data),
                data.getFogBuffer()
        );
    }

    private GpuBufferSlice resolveProjection(final GlobalUniformData data) {
        // An existing slice wins even when a matrix is also set.
        if (data.getProjectionBuffer() != null) {
            return data.getProjectionBuffer();
        }
        if (data.getProjectionMatrix() == null) {
            // With neither a slice nor a matrix, it logs and returns the slice RenderSystem
            // currently holds.
            logger.log("Projection is not initialized. This should never happen");
            return RenderSystem.getProjectionMatrixBuffer();
        }
        final GpuBufferSlice slice = this.projectionBuffer.get().slice();
        // The std140 bytes live in this MemoryStack frame, so the upload must happen inside the
        // block before the frame is popped.
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final ByteBuffer buffer = Std140Builder.onStack(stack, RenderSystem.PROJECTION_MATRIX_UBO_SIZE)
                    .putMat4f(data.getProjectionMatrix())
                    .get();
            this.getDevice().createCommandEncoder().writeToBuffer(slice, buffer);
        }
        return slice;
    }

    private GpuBufferSlice resolveLighting(final GlobalUniformData data) {
        if (data.getDirectionalLightingBuffer() != null) {
            return data.getDirectionalLightingBuffer();
        }
        // Both light directions must be present; if either is missing, the current RenderSystem
        // lights are returned.
        if (data.getDirectionalLight0() == null || data.getDirectionalLight1() == null) {
            logger.log("Lighting is not initialized. This should never happen");
            return RenderSystem.getShaderLights();
        }
        final GpuBufferSlice slice = this.lightingBuffer.get().slice();
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            // In std140 each vec3 takes its own 16-byte aligned slot; the space reserved is
            // class_308.field_60022, the same size used to create the buffer.
            final ByteBuffer buffer = Std140Builder.onStack(stack, class_308.field_60022)
                    .putVec3(data.getDirectionalLight0())
                    .putVec3(data.getDirectionalLight1())
                    .get();
            getDevice().createCommandEncoder().writeToBuffer(slice, buffer);
        }
        return slice;
    }

    private GpuBuffer createLightingBuffer() {
        return this.getDevice().createBuffer(
                () -> "Feather Lighting",
                136,
                class_308.field_60022
        );
    }

    private GpuBuffer createProjectionBuffer() {
        return this.getDevice().createBuffer(
                () -> "Feather Projection",
                136,
                RenderSystem.PROJECTION_MATRIX_UBO_SIZE
        );
    }

    private GpuDevice getDevice() {
        return RenderSystem.getDevice();
    }
}
