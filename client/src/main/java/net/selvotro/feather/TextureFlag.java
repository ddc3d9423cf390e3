/*
 * Names usage and lifetime flags for textures, offers preset flag sets for common roles, and tests
 * a given flag set for render target, shader resource or UAV use.
 */
package net.selvotro.feather;

import java.util.EnumSet;

public enum TextureFlag {
    RENDER_TARGET,
    DEPTH_STENCIL_TARGET,
    SHADER_RESOURCE,
    UAV,
    RESOLVE_TARGET,
    SRGB,
    GENERATE_MIPS,
    DYNAMIC,
    CPU_READABLE,
    IMMUTABLE,
    MEMORYLESS,
    NO_POOLING,
    SHARED,
    TRANSIENT;

    /**
     * These presets are shared static sets; RhiTextureDesc copies them with EnumSet.copyOf before
     * storing them.
     */
    public static final EnumSet<TextureFlag> RENDER_TARGET_FLAGS =
            EnumSet.of(RENDER_TARGET, SHADER_RESOURCE);

    public static final EnumSet<TextureFlag> DEPTH_TARGET_FLAGS =
            EnumSet.of(DEPTH_STENCIL_TARGET, SHADER_RESOURCE);

    public static final EnumSet<TextureFlag> SAMPLED_FLAGS =
            EnumSet.of(SHADER_RESOURCE);

    public static final EnumSet<TextureFlag> UAV_FLAGS =
            EnumSet.of(UAV, SHADER_RESOURCE);

    public static final EnumSet<TextureFlag> NONE = EnumSet.noneOf(TextureFlag.class);

    /**
     * Counts depth-stencil targets as render targets too, so the flags that depthTarget sets also
     * pass this test.
     */
    public static boolean isRenderTarget(EnumSet<TextureFlag> flags) {
        return flags.contains(RENDER_TARGET) || flags.contains(DEPTH_STENCIL_TARGET);
    }

    public static boolean isShaderResource(EnumSet<TextureFlag> flags) {
        return flags.contains(SHADER_RESOURCE);
    }

    public static boolean isUAV(EnumSet<TextureFlag> flags) {
        return flags.contains(UAV);
    }
}
