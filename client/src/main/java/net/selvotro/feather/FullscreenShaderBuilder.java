package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_290;

public class FullscreenShaderBuilder {

    /**
     * Every key built here uses this vertex format.
     */
    private static final VertexFormat VERTEX_FORMAT = class_290.field_1585;
    /**
     * Only define() checks this set; the named option methods write their own keys directly.
     */
    private static final Set<String> RESERVED_DEFINES = Set.of("F_VERTEX_SHADER");

    private final String shaderPath;
    /**
     * Keys are unique, so a later put with the same name overwrites the value, including the
     * built-in EFFECT_ flags.
     */
    private final Map<String, String> defines = new HashMap<>();
    /**
     * Used only when discard is enabled; String.valueOf(0.1f) writes "0.1".
     */
    private float alphaCutoff = 0.1f;

    private FullscreenShaderBuilder(String shaderPath) {
        // Blank paths such as "  " are rejected as well as null and "".
        if (shaderPath == null || shaderPath.isBlank()) {
            throw new IllegalArgumentException("Shader path cannot be null or empty");
        }
        this.shaderPath = shaderPath;
    }

    public static FullscreenShaderBuilder create(String shaderPath) {
        return new FullscreenShaderBuilder(shaderPath);
    }

    /**
     * Enables the Sampler1 texture input.
     * Required by: motionblur.glsl, combine.glsl
     */
    public FullscreenShaderBuilder withSampler1() {
        // Repeated calls are harmless because the same key is set to "1" again.
        this.defines.put("EFFECT_SAMPLER1", "1");
        return this;
    }

    /**
     * Enables the Sampler2 texture input.
     */
    public FullscreenShaderBuilder withSampler2() {
        this.defines.put("EFFECT_SAMPLER2", "1");
        return this;
    }

    /**
     * Enables OneTexel uniform for pixel offset calculations.
     * Used by: blit.glsl, blur_downsample.glsl, blur_upsample.glsl
     * Note: Do not use with noSampler0() - requires Sampler0 input.
     */
    public FullscreenShaderBuilder withOneTexel() {
        this.defines.put("EFFECT_ONE_TEXEL", "1");
        return this;
    }

    /**
     * Enables ColorModulator uniform (for colored blit).
     */
    public FullscreenShaderBuilder withColorModulator() {
        this.defines.put("EFFECT_COLOR_MODULATOR", "1");
        return this;
    }

    /**
     * Enables alpha discard in the fragment shader.
     * Discards fragments with alpha below the cutoff threshold.
     * Use withAlphaCutoff(float) to set a custom threshold (default is 0.1f).
     */
    public FullscreenShaderBuilder withDiscard() {
        this.defines.put("EFFECT_DISCARD", "1");
        return this;
    }

    /**
     * Enables alpha discard with a custom threshold.
     * Automatically enables EFFECT_DISCARD if not already enabled.
     *
     * @param cutoff Alpha threshold (0.0-1.0). Fragments with alpha below this value are discarded.
     */
    public FullscreenShaderBuilder withAlphaCutoff(float cutoff) {
        // Also enables discard, so withDiscard() is not needed alongside it.
        this.defines.put("EFFECT_DISCARD", "1");
        this.alphaCutoff = cutoff;
        return this;
    }

    /**
     * Disables Sampler0 binding (for procedural shaders that don't sample input).
     * Required by: cubemap_panorama.glsl
     * Note: Cannot be used with withOneTexel() as Sampler0 is required for size calculations.
     */
    public FullscreenShaderBuilder noSampler02() {
        this.defines.put("EFFECT_NO_SAMPLER0", "1");
        return this;
    }

    /**
     * Adds a custom preprocessor define with a value.
     */
    public FullscreenShaderBuilder define(String name, String value) {
        // Reserved names throw even when the value would be unchanged.
        if (RESERVED_DEFINES.contains(name)) {
            throw new IllegalArgumentException("Cannot override reserved define: " + name);
        }
        this.defines.put(name, value);
        return this;
    }

    /**
     * Adds a custom preprocessor flag (define with the value 1).
     */
    public FullscreenShaderBuilder defineFlag(String name) {
        return define(name, "1");
    }

    /**
     * Builds the ShaderProgramKey with the configured options.
     * Validates that incompatible options are not combined.
     */
    public ShaderProgramKey build() {
        // Validation: withOneTexel requires Sampler0
        if (this.defines.containsKey("EFFECT_ONE_TEXEL")
                && this.defines.containsKey("EFFECT_NO_SAMPLER0")) {
            // The conflict is only detected here, not when the options are set, so the order of
            // option calls does not matter.
            throw new IllegalStateException(
                    "Cannot use oneTexel() with noSampler0() - "
                            + "oneTexel requires Sampler0 for size calculation"
            );
        }

        // Add alpha cutoff define if discarding is enabled
        if (this.defines.containsKey("EFFECT_DISCARD")) {
            // The cutoff is written at build time, overwriting any EFFECT_ALPHA_CUTOFF set through
            // define(). For example, 0.25f becomes "0.25".
            this.defines.put(
                    "EFFECT_ALPHA_CUTOFF",
                    String.valueOf(this.alphaCutoff)
            );
        }

        LoggerFactory2.DevConsole.debugFormatted(
                "FullscreenShaderBuilder",
                "Building shader: %s with defines: %s",
                this.shaderPath,
                this.defines
        );

        // With no options, the overload without a define map is used.
        if (this.defines.isEmpty()) {
            return ShaderProgramKey.create(VERTEX_FORMAT, this.shaderPath);
        }
        return ShaderProgramKey.create(VERTEX_FORMAT, this.shaderPath, this.defines);
    }

    // ==================== Convenience Methods ====================

    /**
     * Creates a key for the basic blit shader (no options).
     */
    public static ShaderProgramKey blit() {
        // Each convenience method builds a fresh key on every call.
        return create("effects/blit.glsl").build();
    }

    /**
     * Creates a key for the colored blit shader (with ColorModulator).
     */
    public static ShaderProgramKey colorModulatorBlit() {
        return create("effects/blit.glsl").withColorModulator().build();
    }

    /**
     * Creates a key for the one-texel blit shader (for texel offset calculations).
     */
    public static ShaderProgramKey oneTexelBlit() {
        return create("effects/blit.glsl").withOneTexel().build();
    }

    /**
     * Creates a key for the color saturation shader.
     */
    public static ShaderProgramKey colorSaturation() {
        return create("effects/colorsaturation.glsl").build();
    }

    /**
     * Creates a key for the motion blur shader.
     */
    public static ShaderProgramKey motionBlur() {
        return create("effects/motionblur.glsl").withSampler1().build();
    }

    /**
     * Creates a key for the threshold shader.
     */
    public static ShaderProgramKey threshold() {
        return create("effects/threshold.glsl").build();
    }

    /**
     * Creates a key for the combine shader (dual texture blend).
     */
    public static ShaderProgramKey combine() {
        return create("effects/combine.glsl").withSampler1().build();
    }

    /**
     * Creates a key for the downsample blur shader.
     */
    public static ShaderProgramKey blurDownsample() {
        return create("effects/blur_downsample.glsl").withOneTexel().build();
    }

    /**
     * Creates a key for the upsample blur shader.
     */
    public static ShaderProgramKey blurUpsample() {
        return create("effects/blur_upsample.glsl").withOneTexel().build();
    }

    /**
     * Creates a key for the cubemap panorama shader.
     */
    public static ShaderProgramKey cubemapPanorama() {
        // Combining this with withOneTexel() would throw in build().
        return create("effects/cubemap_panorama.glsl").noSampler02().build();
    }
}
