/*
 * Builds ShaderKey values for fullscreen effect shaders. forPath checks the path, the chainable
 * with* and define calls collect preprocessor defines into one mutable map, and build checks for
 * conflicting flags, adds the alpha cutoff, logs the result and creates the key with the shared
 * vertex format. The static methods at the bottom are ready-made recipes for specific effect
 * files, and each call returns a newly built key. Because build writes into the same map, calling
 * build twice on one builder reuses every define, including an EFFECT_ALPHA_CUTOFF added by the
 * first call.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_290;

public class FullscreenShaderBuilder {
    /**
     * Every key this builder produces uses this one vertex format.
     */
    private static final VertexFormat vertexFormat = class_290.field_1585;
    /**
     * F_VERTEX_SHADER is reserved because ShaderLayoutManager sets it itself when it compiles the
     * vertex stage.
     */
    private static final Set<String> reservedDefines = Set.of("F_VERTEX_SHADER");

    private final String path;
    private final Map<String, String> defines = new HashMap<>();
    /**
     * Read only when discard is enabled, where the default 0.1 becomes EFFECT_ALPHA_CUTOFF "0.1"
     * at build time.
     */
    private float discardThreshold = 0.1f;

    private FullscreenShaderBuilder(String path) {
        // Rejects null, "" and whitespace-only paths such as "  ".
        if (path == null || path.isBlank()) {
            throw new IllegalArgumentException("Shader path cannot be null or empty");
        }
        this.path = path;
    }

    public static FullscreenShaderBuilder forPath(String path) {
        return new FullscreenShaderBuilder(path);
    }

    public FullscreenShaderBuilder withSampler1() {
        defines.put("EFFECT_SAMPLER1", "1");
        return this;
    }

    public FullscreenShaderBuilder withSampler2() {
        defines.put("EFFECT_SAMPLER2", "1");
        return this;
    }

    public FullscreenShaderBuilder withOneTexel() {
        defines.put("EFFECT_ONE_TEXEL", "1");
        return this;
    }

    public FullscreenShaderBuilder withColorModulator() {
        defines.put("EFFECT_COLOR_MODULATOR", "1");
        return this;
    }

    /**
     * Keeps the current threshold, which is 0.1 unless withDiscardThreshold changed it.
     */
    public FullscreenShaderBuilder withDiscard() {
        defines.put("EFFECT_DISCARD", "1");
        return this;
    }

    /**
     * Also turns discard on. The threshold is not range-checked, and the last call wins.
     */
    public FullscreenShaderBuilder withDiscardThreshold(float threshold) {
        defines.put("EFFECT_DISCARD", "1");
        this.discardThreshold = threshold;
        return this;
    }

    public FullscreenShaderBuilder withoutSampler0() {
        defines.put("EFFECT_NO_SAMPLER0", "1");
        return this;
    }

    /**
     * Only reserved keys are refused. A repeated key overwrites the earlier value, including ones
     * set by the with* methods; for example, define("EFFECT_SAMPLER1", "0") after withSampler1
     * replaces "1".
     */
    public FullscreenShaderBuilder define(String key, String value) {
        if (reservedDefines.contains(key)) {
            throw new IllegalArgumentException("Cannot override reserved define: " + key);
        }
        defines.put(key, value);
        return this;
    }

    public FullscreenShaderBuilder defineFlag(String key) {
        return define(key, "1");
    }

    public ShaderKey build() {
        // The conflict is checked here rather than in the setters, so the order in which the two
        // flags were added does not matter.
        if (defines.containsKey("EFFECT_ONE_TEXEL") && defines.containsKey("EFFECT_NO_SAMPLER0")) {
            throw new IllegalStateException(
                    "Cannot use oneTexel() with noSampler0() - " +
                            "oneTexel requires Sampler0 for size calculation"
            );
        }

        if (defines.containsKey("EFFECT_DISCARD")) {
            // The float is written with String.valueOf, so 0.25f becomes "0.25".
            defines.put("EFFECT_ALPHA_CUTOFF", String.valueOf(discardThreshold));
        }

        DevLog.DevConsole.logFormattedValue("FullscreenShaderBuilder", "Building shader: %s with defines: %s", path, defines);

        // With no defines the two-argument create overload is chosen; blit() and colorSaturation()
        // take this path.
        if (defines.isEmpty()) {
            return ShaderKey.create(vertexFormat, path);
        }

        return ShaderKey.create(vertexFormat, path, defines);
    }

    public static ShaderKey blit() {
        return forPath("effects/blit.glsl").build();
    }

    public static ShaderKey blitColorModulator() {
        return forPath("effects/blit.glsl")
                .withColorModulator()
                .build();
    }

    public static ShaderKey blitOneTexel() {
        return forPath("effects/blit.glsl")
                .withOneTexel()
                .build();
    }

    public static ShaderKey colorSaturation() {
        return forPath("effects/colorsaturation.glsl")
                .build();
    }

    public static ShaderKey motionBlur() {
        return forPath("effects/motionblur.glsl")
                .withSampler1()
                .build();
    }

    public static ShaderKey threshold() {
        return forPath("effects/threshold.glsl")
                .build();
    }

    public static ShaderKey combine() {
        return forPath("effects/combine.glsl")
                .withSampler1()
                .build();
    }

    public static ShaderKey blurDownsample() {
        return forPath("effects/blur_downsample.glsl")
                .withOneTexel()
                .build();
    }

    public static ShaderKey blurUpsample() {
        return forPath("effects/blur_upsample.glsl")
                .withOneTexel()
                .build();
    }

    /**
     * This recipe disables Sampler0, so it must not also call withOneTexel, which build would
     * reject.
     */
    public static ShaderKey cubemapPanorama() {
        return forPath("effects/cubemap_panorama.glsl")
                .withoutSampler0()
                .build();
    }
}
