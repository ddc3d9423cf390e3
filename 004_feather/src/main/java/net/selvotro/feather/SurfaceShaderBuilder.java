package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builder for Surface shaders with explicit feature declaration.
 *
 * <p>Example usage:</p>
 * <pre>{@code
 * // Basic surface with UI
 * ShaderKey key = SurfaceShaderBuilder.create("surfaces/basic", POSITION_TEX)
 *     .withFog()
 *     .withTexture0()
 *     .withVertexColor()
 *     .build();
 *
 * // Lit surface with lightmap
 * ShaderKey key = SurfaceShaderBuilder.create("surfaces/lit", POSITION_TEX)
 *     .withLit()
 *     .withFog()
 *     .withTexture0()
 *     .withLightmapUniform()
 *     .withVertexColor()
 *     .build();
 *
 * // Aurora with custom vertex and alpha cutout
 * ShaderKey key = SurfaceShaderBuilder.create("surfaces/aurora", EMPTY)
 *     .withFog()
 *     .withCustomVertex()
 *     .withAlphaCutoff(0.1f)
 *     .define("CUSTOM_UNIFORMS", "ShaderParameters")
 *     .build();
 * }</pre>
 */
public class SurfaceShaderBuilder {

    private static final NamedPreconditions shaderLog = Assertions.assertThat("SurfaceShaderBuilder");
    private static final Logger logger = LogManager.getLogger("SurfaceShaderBuilder");

    /**
     * Only define() checks this set. Feature defines and the alpha cutoff never pass through it.
     */
    private static final Set<String> RESERVED_DEFINES = Set.of(
            "F_VERTEX_SHADER"
    );

    private final String shaderPath;
    private final VertexFormat vertexFormat;
    /**
     * An EnumSet, so enabling the same feature twice has no extra effect.
     */
    private final Set<SurfaceFeature> features = EnumSet.noneOf(SurfaceFeature.class);
    private final Map<String, String> defines = new HashMap<>();
    /**
     * Used only when DISCARD is enabled. withDiscard() keeps this value; withAlphaCutoff()
     * replaces it.
     */
    private float alphaCutoff = 0.1f;

    private SurfaceShaderBuilder(String shaderPath, VertexFormat vertexFormat) {
        // isBlank() also rejects paths made only of whitespace.
        if (shaderPath == null || shaderPath.isBlank()) {
            throw new IllegalArgumentException("Shader path cannot be null or empty");
        }
        if (vertexFormat == null) {
            throw new IllegalArgumentException("Vertex format cannot be null");
        }
        this.shaderPath = shaderPath;
        this.vertexFormat = vertexFormat;
    }

    // ==================== Factory ====================

    /**
     * Create a new Surface shader builder.
     */
    public static SurfaceShaderBuilder create(String shaderPath, VertexFormat vertexFormat) {
        return new SurfaceShaderBuilder(shaderPath, vertexFormat);
    }

    // ==================== Feature Declarations ====================

    /**
     * Enable lighting calculations in the shader.
     */
    public SurfaceShaderBuilder withLit() {
        features.add(SurfaceFeature.LIT);
        return this;
    }

    /**
     * Enable fog calculations in the shader.
     */
    public SurfaceShaderBuilder withFog() {
        features.add(SurfaceFeature.FOG);
        return this;
    }

    /**
     * Enable texturing in the shader.
     */
    public SurfaceShaderBuilder withTexture0() {
        features.add(SurfaceFeature.TEXTURE0);
        return this;
    }

    /**
     * Enable lightmap support via vertex attribute UV2.
     */
    public SurfaceShaderBuilder withLightmapAttribute() {
        features.add(SurfaceFeature.LIGHTMAP_ATTRIBUTE);
        return this;
    }

    /**
     * Enable lightmap support via uniform.
     */
    public SurfaceShaderBuilder withLightmapUniform() {
        features.add(SurfaceFeature.LIGHTMAP_UNIFORM);
        return this;
    }

    /**
     * Enable alpha cutoff with the current threshold (0.1 by default).
     */
    public SurfaceShaderBuilder withDiscard() {
        features.add(SurfaceFeature.DISCARD);
        return this;
    }

    /**
     * Enable alpha cutoff with custom threshold.
     *
     * @param threshold Alpha values below this will be discarded (0.0 - 1.0)
     */
    public SurfaceShaderBuilder withAlphaCutoff(float threshold) {
        // The threshold is not range-checked. If this is called more than once, the last value
        // wins.
        features.add(SurfaceFeature.DISCARD);
        this.alphaCutoff = threshold;
        return this;
    }

    /**
     * Enable vertex colors in the shader.
     */
    public SurfaceShaderBuilder withVertexColor() {
        features.add(SurfaceFeature.VERTEX_COLOR);
        return this;
    }

    /**
     * Enable custom vertex shader modifications.
     */
    public SurfaceShaderBuilder withCustomVertex() {
        features.add(SurfaceFeature.CUSTOM_VERTEX);
        return this;
    }

    /**
     * Add multiple features at once.
     */
    public SurfaceShaderBuilder withFeatures(Set<SurfaceFeature> featureSet) {
        // Features already present are ignored. A null set throws before anything is added.
        features.addAll(featureSet);
        return this;
    }

    // ==================== Custom Defines ====================

    /**
     * Add a custom preprocessor define.
     *
     * @param key   Define name
     * @param value Define value
     *
     * @return This builder, for chaining
     */
    public SurfaceShaderBuilder define(String key, String value) {
        // Only exact, case-sensitive key matches are rejected. Defining an existing key again
        // replaces its value.
        if (RESERVED_DEFINES.contains(key)) {
            throw new IllegalArgumentException("Cannot override reserved define: " + key);
        }
        defines.put(key, value);
        return this;
    }

    /**
     * Add a boolean define (equivalent to "#define KEY 1").
     *
     * @param key Define name
     *
     * @return This builder, for chaining
     */
    public SurfaceShaderBuilder defineFlag(String key) {
        return define(key, "1");
    }

    // ==================== Build ====================

    /**
     * Build the ShaderKey for this surface shader configuration.
     *
     * @return The configured ShaderKey
     */
    public ShaderKey build() {
        // Validate (development mode only)
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            // These checks run only in development mode. In other modes no combination of features
            // is rejected.
            validateAttributes();
            validateLightmapExclusive();
        }

        // Compute defines
        Map<String, String> allDefines = SurfaceFeature.toDefines(features);

        // Add alpha cutoff if DISCARD is enabled
        if (features.contains(SurfaceFeature.DISCARD)) {
            // Written before the custom defines, so define("SURFACE_ALPHA_CUTOFF", ...) overrides
            // it. String.valueOf gives 0.1f as "0.1" and 1e-4f as "1.0E-4".
            allDefines.put("SURFACE_ALPHA_CUTOFF", String.valueOf(alphaCutoff));
        }

        // Add custom defines (may override feature-derived)
        allDefines.putAll(defines);

        DevLog.INSTANCE.logFormattedValue("SurfaceShaderBuilder", "Building shader: %s with features: %s, defines: %s", shaderPath, features, allDefines);

        // The key is built from the format, the path and the fully merged defines. Builders that
        // differ only in defines produce different keys.
        return ShaderKey.create(vertexFormat, shaderPath, allDefines);
    }

    // ==================== Validation ====================

    private void validateAttributes() {
        List<String> attributes = vertexFormat.getElementAttributeNames();

        // Each check is an implication. It passes when the feature is off or the vertex format has
        // the attribute, and names must match exactly.
        shaderLog.checkNotArgument(!features.contains(SurfaceFeature.LIT) || attributes.contains("Normal"),
                "[{}] LIT feature enabled but vertex format lacks 'Normal' attribute. " +
                        "Lighting calculations will use default normal (0, 1, 0).",
                shaderPath);

        shaderLog.checkNotArgument(!features.contains(SurfaceFeature.TEXTURE0) || attributes.contains("UV0"),
                "[{}] TEXTURE feature enabled but vertex format lacks 'UV0' attribute. " +
                        "Texture sampling will use default coordinates (0, 0).",
                shaderPath);

        shaderLog.checkNotArgument(!features.contains(SurfaceFeature.LIGHTMAP_ATTRIBUTE) || attributes.contains("UV2"),
                "[{}] LIGHTMAP_ATTRIBUTE feature enabled but vertex format lacks 'UV2' attribute. " +
                        "Lightmap sampling will use default coordinates (0, 0).",
                shaderPath);

        shaderLog.checkNotArgument(!features.contains(SurfaceFeature.VERTEX_COLOR) || attributes.contains("Color"),
                "[{}] VERTEX_COLOR feature enabled but vertex format lacks 'Color' attribute. " +
                        "Vertex color will default to white (1, 1, 1, 1).",
                shaderPath);
    }

    private void validateLightmapExclusive() {
        // Only the combination of both lightmap variants fails. Either one alone, or neither,
        // passes.
        shaderLog.checkArgument(!(features.contains(SurfaceFeature.LIGHTMAP_UNIFORM) && features.contains(SurfaceFeature.LIGHTMAP_ATTRIBUTE)),
                "Both LIGHTMAP_UNIFORM and LIGHTMAP_ATTRIBUTE can't be enabled");
    }
}
