/*
 * Points a render state's light-map sampler at the game's current light texture. apply checks for
 * either sampler name, reads the texture id through LightTextureAccessor, and writes it with the
 * state's guard off for the write and back on after it.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

public class LightMapStateShard {
    private static final String LIGHTMAP_NAME = "LightMap";
    private static final String SAMPLER2_NAME = "Sampler2";

    public static boolean isLightMapUniform(String name) {
        // Tests the same literals as the two constants, so UniformFactory and apply agree on which
        // names count as the light map.
        return name.equals("LightMap") || name.equals("Sampler2");
    }

    public static void apply(RenderState s) {
        boolean hasLightMapTexture = s.has(LIGHTMAP_NAME);
        boolean hasSampler2Texture = s.has(SAMPLER2_NAME);
        if (hasLightMapTexture || hasSampler2Texture) {
            int i = ((LightTextureAccessor) class_310.method_1551().field_1773.method_22974()).feather$getLightTextureId();
            RenderState.guard.set(s, false);
            s.setTextureId(findLightMapUniformName(s), i);
            RenderState.guard.set(s, true);
        }
    }

    /**
     * Sampler2 wins when both exist; if has matched a name but hasTexture finds neither, apply
     * fails with the exception below.
     */
    private static String findLightMapUniformName(RenderState s) {
        if (s.hasTexture(SAMPLER2_NAME)) {
            return SAMPLER2_NAME;
        } else if (s.hasTexture(LIGHTMAP_NAME)) {
            return LIGHTMAP_NAME;
        }
        throw new UnsupportedOperationException("[Feather::LightStateShard] No lightmap texture found");
    }
}
