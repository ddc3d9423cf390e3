/*
 * Snapshot of the five RenderSystem values that createBarrier captures and cleanGlobalUniforms
 * reinstates; the fields keep the references as captured.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import lombok.Value;

import net.minecraft.class_10366;

import org.joml.Matrix4fStack;

@Value
public class RenderSystemState {
    Matrix4fStack modelViewMatStack;
    class_10366 projectionType;
    GpuBufferSlice projectionMatBufferSlice;
    GpuBufferSlice fogBufferSlice;
    GpuBufferSlice lightingBufferSlice;
}
