/*
 * Registers the resolver for the "Lighting" uniform block. It reconfigures the program's buffer
 * descriptor in place to cover the directional lighting buffer slice and returns that descriptor.
 * Any other shader-side type is reported, and the logger's result is returned.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.class_10859;

public class LightDirUniformResolver {
    private static final NamedPreconditions logger = Assertions.assertThat("LightDirResolver");
    public static final String lightingName = "Lighting";
    public static final String light0DirectionName = "Light0_Direction";
    public static final String light1DirectionName = "Light1_Direction";

    public static void registerResolvers(ImmutableMap.Builder<String, UniformResolver2> uniformTypeBuilder) {
        // The literal equals lightingName, so a lookup by that constant finds this entry.
        uniformTypeBuilder.put("Lighting", (glValue, value, resource) -> {
            if (!(glValue instanceof BufferDescriptor2)) {
                return logger.logNull("Incorrect uniform type for Lighting");
            }

            BufferDescriptor2 bufferValue = (BufferDescriptor2) glValue;
            GpuBufferSlice dataBufferSlice = resource.getDirectionalLightingBuffer();
            bufferValue.configure(((class_10859) dataBufferSlice.buffer()).field_57842, dataBufferSlice.offset(), dataBufferSlice.length());
            return bufferValue;
        });
    }
}
