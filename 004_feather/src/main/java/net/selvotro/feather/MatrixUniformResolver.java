/*
 * Adds resolvers for two uniform names to a shared builder. The model-view matrix is taken
 * straight from the per-draw data, and the projection block is pointed at the projection buffer
 * slice.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.class_10859;

import org.joml.Matrix4f;

public class MatrixUniformResolver {
    private static final NamedPreconditions logger = Assertions.assertThat("MatrixUniformResolver");
    public static String modelViewName = "ModelViewMat";
    public static String projName = "ProjMat";
    public static String projectionName = "Projection";
    private final Matrix4f scratchMatrix = new Matrix4f();

    public static void registerResolvers(ImmutableMap.Builder<String, UniformResolver2> uniformTypeBuilder) {
        uniformTypeBuilder.put(modelViewName, (glValue, value, resource) -> resource.getModelViewMatrix());

        // The shader-side descriptor is reconfigured in place and returned, so the resolved value
        // is the same object as glValue. Any other shader-side type is reported, and the logger's
        // result is returned instead.
        uniformTypeBuilder.put(projectionName, (glValue, value, resource) -> {
            if (!(glValue instanceof BufferDescriptor2)) {
                return logger.logNull("Incorrect uniform type for Projection");
            }

            BufferDescriptor2 bufferValue = (BufferDescriptor2) glValue;
            GpuBufferSlice dataBufferSlice = resource.getProjectionBuffer();
            bufferValue.configure(((class_10859) dataBufferSlice.buffer()).field_57842, dataBufferSlice.offset(), dataBufferSlice.length());
            return bufferValue;
        });
    }
}
