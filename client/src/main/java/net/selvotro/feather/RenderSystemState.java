/*
 * Holder with final fields for the model-view matrix stack, the projection type and the
 * projection, fog and lighting buffer slices; Lombok @Data generates its constructor, getters,
 * equals, hashCode and toString.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import lombok.Data;

import net.minecraft.class_10366;

import org.joml.Matrix4fStack;

@Data
public final class RenderSystemState {
    private final Matrix4fStack modelViewMatStack;
    private final class_10366 projectionType;
    private final GpuBufferSlice projectionMatBufferSlice;
    private final GpuBufferSlice fogBufferSlice;
    private final GpuBufferSlice lightingBufferSlice;
}
