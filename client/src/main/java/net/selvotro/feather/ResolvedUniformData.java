/*
 * Lombok generates an all-arguments constructor, getters, equals, hashCode and toString for this
 * holder of a model-view matrix and three GPU buffer slices, with no setters since the fields are
 * final.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.joml.Matrix4fc;

@Data
@AllArgsConstructor
public final class ResolvedUniformData {
    private final Matrix4fc modelViewMatrix;
    private final GpuBufferSlice projectionBuffer;
    private final GpuBufferSlice directionalLightingBuffer;
    private final GpuBufferSlice fogBuffer;
}
