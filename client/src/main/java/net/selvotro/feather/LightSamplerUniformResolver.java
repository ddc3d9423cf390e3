/*
 * Resolves the light map sampler to the game's light texture under either of its two names. Both
 * names share one resolver, which stores the current light texture's raw GL id in the shader-side
 * texture uniform and returns that same object.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

public class LightSamplerUniformResolver {
    private static final NamedPreconditions logger = Assertions.assertThat("LightSamplerResolver");
    private static final String lightMapName = "LightMap";
    private static final String sampler2Name = "Sampler2";

    /**
     * Exact, case-sensitive comparison against the two registered names.
     */
    public static boolean isLightSampler(String name) {
        return name.equals(lightMapName) || name.equals(sampler2Name);
    }

    public static void registerResolvers(ImmutableMap.Builder<String, UniformResolver2> uniformTypeBuilder) {
        uniformTypeBuilder.put(lightMapName, LightSamplerUniformResolver::resolveLightSampler);
        uniformTypeBuilder.put(sampler2Name, LightSamplerUniformResolver::resolveLightSampler);
    }


    private static Object resolveLightSampler(Object glValue, Object value, ResolvedUniformData resource) {
        int lightTextureId = ((LightTextureAccess) net.minecraft.class_310.method_1551().field_1773.method_22974()).feather$getLightTextureId();
        // Unchecked cast: a glValue of another type throws ClassCastException instead of being
        // reported.
        UniformValue textureUniform = (UniformValue) glValue;
        textureUniform.setUnionInt(lightTextureId);
        // Checked after the id is stored, so a wrong binding type is reported on a uniform that
        // has already been changed.
        logger.checkArgument((textureUniform.getBindingType() == TextureTarget2.TEXTURE_2D), "Wrong binding type");
        return textureUniform;
    }
}
