/*
 * Binds the light texture to a shader program's lightmap sampler, accepting either "LightMap" or
 * "Sampler2" as the uniform name.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

public class LightMapShard {
    private static final String LIGHTMAP_NAME = "LightMap";
    private static final String SAMPLER2_NAME = "Sampler2";

    public static boolean isLightMapName(String name) {
        return name.equals(LIGHTMAP_NAME) || name.equals(SAMPLER2_NAME);
    }

    /**
     * Does nothing unless one of the two names is marked updated. Otherwise it reads the texture
     * id through LightTextureIdProvider and writes it with setSamplerIndex under the name
     * findLightMapName picks, which need not be the name that was updated.
     */
    public static void applyLightMap(ShaderProgramData program) {
        boolean naive = program.isUpdated(LIGHTMAP_NAME);
        boolean bedrock = program.isUpdated(SAMPLER2_NAME);

        if(!naive && !bedrock) return;

        LightTextureIdProvider lightMapManager = (LightTextureIdProvider)
                class_310.method_1551().field_1773.method_22974();
        int lightMapId = lightMapManager.feather$getLightTextureId();

        ShaderProgramData.Access.setAutoFlush(program, false);

        program.setSamplerIndex(
                findLightMapName(program),
                lightMapId
        );

        ShaderProgramData.Access.setAutoFlush(program, true);
    }

    /**
     * Sampler2 wins when the program has both uniforms; with neither, an
     * UnsupportedOperationException is thrown.
     */
    private static String findLightMapName(ShaderProgramData program) {
        if (program.hasUniform(SAMPLER2_NAME)) return SAMPLER2_NAME;
        if (program.hasUniform(LIGHTMAP_NAME)) return LIGHTMAP_NAME;

        throw new UnsupportedOperationException("[Feather::LightStateShard] No lightmap texture found");
    }
}
