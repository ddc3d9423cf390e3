/*
 * Holds one prebuilt ShaderKey per fullscreen effect as static constants, created once when the
 * class initializes through FullscreenShaderBuilder's recipes and exposed through Lombok-generated
 * static getters. blitOpaque is built inline from its path with no defines. An exception thrown by
 * any build here surfaces as a failure to initialize this class.
 */
package net.selvotro.feather;

import lombok.Getter;

public class FullscreenShaders {
    @Getter
    private static final ShaderKey blitOneTexel = FullscreenShaderBuilder.blitOneTexel();

    @Getter
    private static final ShaderKey blit = FullscreenShaderBuilder.blit();

    @Getter
    private static final ShaderKey blitColorModulator = FullscreenShaderBuilder.blitColorModulator();

    @Getter
    private static final ShaderKey blitOpaque = FullscreenShaderBuilder
            .forPath("effects/blit_opaque.glsl")
            .build();

    @Getter
    private static final ShaderKey blurDownsample = FullscreenShaderBuilder.blurDownsample();

    @Getter
    private static final ShaderKey blurUpsample = FullscreenShaderBuilder.blurUpsample();

    @Getter
    private static final ShaderKey colorSaturation = FullscreenShaderBuilder.colorSaturation();

    @Getter
    private static final ShaderKey motionBlur = FullscreenShaderBuilder.motionBlur();

    @Getter
    private static final ShaderKey threshold = FullscreenShaderBuilder.threshold();

    @Getter
    private static final ShaderKey combine = FullscreenShaderBuilder.combine();
}
