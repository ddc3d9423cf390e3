/*
 * Output of GlobalUniformResolver: the model-view matrix plus the projection, lighting and fog
 * slices that createBarrier installs.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import lombok.Value;

import org.joml.Matrix4fc;

@Value
public class ResolvedUniformData {
    Matrix4fc modelViewMatrix;
    GpuBufferSlice projectionBuffer;
    GpuBufferSlice directionalLightingBuffer;
    GpuBufferSlice fogBuffer;
}
