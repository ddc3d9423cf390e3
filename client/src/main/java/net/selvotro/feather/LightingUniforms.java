/*
 * Registers a resolver for the Lighting uniform: it binds the directional lighting buffer slice
 * from the resolver data onto the current uniform binding, converted to an RHI buffer view.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

public class LightingUniforms {

    private static final FeatherAssert LOGGER = Assertions.forName("LightDirResolver");

    public static final String LIGHTING = "Lighting";
    public static final String LIGHT0_DIRECTION = "Light0_Direction";
    public static final String LIGHT1_DIRECTION = "Light1_Direction";

    public static void registerUniforms(ImmutableMap.Builder<String, Resolver> builder) {
        builder.put(LIGHTING, (curVal, newVal, data) -> {
            // Any current value that is not a UniformBinding is reported through the assertion
            // helper instead of being bound.
            if (!(curVal instanceof UniformBinding binding)) {
                return LOGGER.failOrNull("Incorrect uniform type for Lighting");
            }

            GpuBufferSlice slice = data.getDirectionalLightingBuffer();
            binding.bindExternalSlice(RhiBridge.toRhiBufferView(slice));

            // Returns the same binding object, now bound to the lighting slice.
            return binding;
        });
    }

}
