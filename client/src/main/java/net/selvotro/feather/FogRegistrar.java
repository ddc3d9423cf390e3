/*
 * Registers a resolver under fogKey that takes a UniformBinding and binds the data's fog
 * GpuBufferSlice to it as an external RHI buffer view; a current value of any other type goes to
 * reportInvalid instead.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

public class FogRegistrar {

    private final static FeatherAssert logger = Assertions.forName("FogResolver");

    /**
     * This field is public and not final, so register uses whatever key it holds at the time of
     * the call.
     */
    public static String fogKey = "Fog";

    public static void register(ImmutableMap.Builder<String, Resolver> builder) {
        builder.put(fogKey, (curVal, newVal, data) -> {
            if (!(curVal instanceof UniformBinding binding)) {
                return logger.reportInvalid("Incorrect type for Fog", newVal);
            }

            GpuBufferSlice slice = data.getFogBuffer();
            binding.bindExternalSlice(RhiBridge.toRhiBufferView(slice));

            return binding;
        });
    }

}
