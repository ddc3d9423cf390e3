/*
 * Registers a resolver under the "Sampler1" key. The resolver ignores the incoming value and the
 * resolved data, points the current texture uniform at the overlay texture and returns that same
 * uniform.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import net.minecraft.class_2960;

public class OverlaySamplerResolver {
    private static final FeatherAssert logger = Assertions.forName("OverlaySamplerResolver");
    private static final String samplerName = "Sampler1";
    private static final class_2960 overlayTexture = Identifiers.wishId("textures/rendering/overlay.png");

    public static void register(ImmutableMap.Builder<String, Resolver> builder) {
        builder.put(samplerName, OverlaySamplerResolver::resolveSampler);
    }

    private static Object resolveSampler(Object curVal, Object newVal, ResolvedUniformData data) {
        // The cast throws if the current value is not a UniformTexture.
        UniformTexture curValTexture = (UniformTexture) curVal;
        curValTexture.setLocation(overlayTexture);
        // The binding-type check runs after the location is already changed.
        logger.that(curValTexture.getBindingType() == ImageTargetType.TYPE_2D, "Wrong binding type");
        return curValTexture;
    }
}
