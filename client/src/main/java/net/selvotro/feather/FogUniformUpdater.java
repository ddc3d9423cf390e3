/*
 * Writes fixed fog values into a shader's FogStart, FogEnd, FogColor and FogShape uniforms,
 * setting each one only when the shader reports that name through isUpdated.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

/**
 * Updates fog-related uniform buffers (FogStart, FogEnd, FogColor, FogShape).
 */
public class FogUniformUpdater {

    /**
     * Public and mutable, so reassigning a name changes which uniform every later call looks up
     * and writes.
     */
    public static String fogStartName = "FogStart";
    public static String fogEndName = "FogEnd";
    public static String fogColorName = "FogColor";
    public static String fogShapeName = "FogShape";

    public void updateFogUniforms(ShaderProgramData shader) {
        // Fixed defaults that effectively disable fog
        float fogStart = Float.MIN_VALUE;
        // Float.MIN_VALUE is the smallest positive float, so with MAX_VALUE as the end the fog
        // range spans nearly every distance.
        float fogEnd = Float.MAX_VALUE;
        float fogRed = 0.0f;
        float fogGreen = 1.0f;
        float fogBlue = 1.0f;
        float fogAlpha = 0.0f;
        int fogShape = 0;

        // FogStart uniform
        if (shader.isUpdated(fogStartName)) {
            shader.setFloat(fogStartName, fogStart);
        }

        // FogEnd uniform
        if (shader.isUpdated(fogEndName)) {
            shader.setFloat(fogEndName, fogEnd);
        }

        // FogColor uniform (vec4)
        if (shader.isUpdated(fogColorName)) {
            shader.setVec4(fogColorName, fogRed, fogGreen, fogBlue, fogAlpha);
        }

        // FogShape uniform (int)
        if (shader.isUpdated(fogShapeName)) {
            shader.setInt(fogShapeName, fogShape);
        }

        RenderSystem.getShaderFog();
    }
}
