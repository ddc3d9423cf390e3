/*
 * Registers the resolver for the "Fog" uniform block, which points the program's buffer descriptor
 * at the fog buffer slice from the per-draw data. When the shader side holds any other type, the
 * result of logReturn, which is given the unresolved value, is returned instead.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.class_10859;

public class FogUniformResolver {
    private static final NamedPreconditions logger = Assertions.assertThat("FogResolver");
    public static String fogName = "Fog";

    public static void registerResolvers(ImmutableMap.Builder<String, UniformResolver2> uniformTypeBuilder) {
        uniformTypeBuilder.put(fogName, (glValue, value, resource) -> {
            if (!(glValue instanceof BufferDescriptor2)) {
                return logger.logReturn("Incorrect type for Fog", value);
            }

            BufferDescriptor2 bufferValue = (BufferDescriptor2) glValue;
            GpuBufferSlice dataBufferSlice = resource.getFogBuffer();
            // Offset and length come from the slice, so the binding covers only the fog data
            // rather than the whole buffer.
            bufferValue.configure(((class_10859) dataBufferSlice.buffer()).field_57842, dataBufferSlice.offset(), dataBufferSlice.length());
            return bufferValue;
        });
    }
}
