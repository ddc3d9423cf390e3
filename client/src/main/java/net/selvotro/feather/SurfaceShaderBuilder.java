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
 * Builder for surface shader program keys.
 *
 * This class provides a fluent API for configuring shader features and
 * automatically generates the appropriate shader definitions based on
 * the features you enable.
 *
 */
public class SurfaceShaderBuilder {

    private static final FeatherAssert shaderChecker = Assertions.forName("SurfaceShaderBuilder");
    private static final Logger logger = LogManager.getLogger("SurfaceShaderBuilder");

    /**
     * Only define() checks these names. Keys produced from features are not checked against this
     * set.
     */
    private static final Set<String> reservedDefines = Set.of(
            "F_VERTEX_SHADER"
    );

    private final String shaderPath;
    private final VertexFormat vertexFormat;
    private final Set<ShaderFeature> features;
    private final Map<String, String> defines;
    /**
     * This threshold is used by enableDiscard(). It reaches the shader only when DISCARD is
     * enabled.
     */
    private float alphaCutoff = 0.1f;

    /**
     * Create a new SurfaceShaderBuilder with required parameters.
     *
     * @param shaderPath  The base path to the shader files
     * @param vertexFormat The vertex format that matches your shader's input attributes
     */
    private SurfaceShaderBuilder(String shaderPath, VertexFormat vertexFormat) {
        // Bad arguments fail here, at creation, rather than later in build().
        if (shaderPath == null || shaderPath.isBlank()) {
            throw new IllegalArgumentException("Shader path cannot be null or empty");
        }
        if (vertexFormat == null) {
            throw new IllegalArgumentException("Vertex format cannot be null");
        }

        // Because this is an EnumSet, enabling a feature twice has no extra effect, and iteration
        // follows enum declaration order.
        this.features = EnumSet.noneOf(ShaderFeature.class);
        this.defines = new HashMap<>();
        this.shaderPath = shaderPath;
        this.vertexFormat = vertexFormat;
    }

    /**
     * Create a new builder instance.
     *
     * @param shaderPath   The base path to the shader files
     * @param vertexFormat The vertex format for your shader
     * @return A new SurfaceShaderBuilder
     */
    public static SurfaceShaderBuilder create(String shaderPath, VertexFormat vertexFormat) {
        return new SurfaceShaderBuilder(shaderPath, vertexFormat);
    }

    /**
     * Enable lighting. Requires a "Normal" vertex attribute.
     *
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder enableLit() {
        this.features.add(ShaderFeature.LIT);
        return this;
    }

    /**
     * Enable fog.
     *
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder enableFog() {
        this.features.add(ShaderFeature.FOG);
        return this;
    }

    /**
     * Enable texture mapping. Requires a "UV0" vertex attribute.
     *
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder enableTexture() {
        this.features.add(ShaderFeature.TEXTURE0);
        return this;
    }

    /**
     * Enable lightmap sampling via vertex attribute. Requires a "UV2" vertex attribute.
     *
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder enableLightmapAttribute() {
        this.features.add(ShaderFeature.LIGHTMAP_ATTRIBUTE);
        return this;
    }

    /**
     * Enable lightmap sampling via sampler uniform.
     *
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder enableLightmapUniform() {
        this.features.add(ShaderFeature.LIGHTMAP_UNIFORM);
        return this;
    }

    /**
     * Enable overlay sampling. Requires a "UV1" vertex attribute.
     *
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder enableOverlay() {
        this.features.add(ShaderFeature.OVERLAY);
        return this;
    }

    /**
     * Enable alpha discard with default threshold (0.1).
     *
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder enableDiscard() {
        this.features.add(ShaderFeature.DISCARD);
        return this;
    }

    /**
     * Enable alpha discard with custom threshold.
     *
     * @param threshold The alpha cutoff value (0.0 - 1.0)
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder enableAlphaCutoff(float threshold) {
        // The threshold is not range-checked. A later enableDiscard() keeps this value because it
        // does not reset alphaCutoff.
        this.features.add(ShaderFeature.DISCARD);
        this.alphaCutoff = threshold;
        return this;
    }

    /**
     * Enable vertex color. Requires a "Color" vertex attribute.
     *
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder enableVertexColor() {
        this.features.add(ShaderFeature.VERTEX_COLOR);
        return this;
    }

    /**
     * Enable custom vertex shader.
     *
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder enableCustomVertex() {
        this.features.add(ShaderFeature.CUSTOM_VERTEX);
        return this;
    }

    /**
     * Add multiple features at once.
     *
     * @param features Set of features to enable
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder addFeatures(Set<ShaderFeature> features) {
        // Features are merged with the ones already enabled. A null set throws
        // NullPointerException.
        this.features.addAll(features);
        return this;
    }

    /**
     * Add a custom define for the shader.
     *
     * @param key   The define key (without #define)
     * @param value The define value
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder define(String key, String value) {
        // Only exact key matches are rejected. Defining the same key again replaces the earlier
        // value.
        if (reservedDefines.contains(key)) {
            throw new IllegalArgumentException("Cannot override reserved define: " + key);
        }
        this.defines.put(key, value);
        return this;
    }

    /**
     * Add a custom define flag (value = "1").
     *
     * @param key The define key
     * @return this builder for chaining
     */
    public SurfaceShaderBuilder defineFlag(String key) {
        return define(key, "1");
    }

    /**
     * Build the ShaderProgramKey with the configured features.
     *
     * This method:
     * 1. Validates feature requirements (in dev mode)
     * 2. Generates appropriate #define statements
     * 3. Creates the final ShaderProgramKey
     *
     * @return The configured ShaderProgramKey
     */
    public ShaderProgramKey build() {
        // Checks run only in dev mode. Otherwise, missing attributes and the lightmap conflict
        // pass into the key unreported.
        if (WishFlags.isDevMode()) {
            validateAttributes();
            validateLightmap();
        }

        // Generate defines from features
        Map<String, String> finalDefines = ShaderFeature.toDefines(this.features);

        // Add discard threshold if needed
        if (this.features.contains(ShaderFeature.DISCARD)) {
            // The value is written with String.valueOf, so 0.1f becomes "0.1" and 0.5f becomes
            // "0.5".
            finalDefines.put("SURFACE_ALPHA_CUTOFF", String.valueOf(this.alphaCutoff));
        }

        // Add custom defines
        finalDefines.putAll(this.defines);

        LoggerFactory2.DevConsole.debugFormatted("SurfaceShaderBuilder", "Building shader: %s with features: %s, defines: %s",
                this.shaderPath, this.features, finalDefines);

        return ShaderProgramKey.create(vertexFormat, shaderPath, finalDefines);
    }

    private void validateAttributes() {
        // Attribute names are compared as exact strings, for example "UV0" and "Normal".
        List<String> elements = this.vertexFormat.getElementAttributeNames();

        // Each check is an implication: it passes when the feature is off or the attribute is
        // present. Failures only warn and build() continues.
        shaderChecker.thatOrWarn(!this.features.contains(ShaderFeature.LIT) || elements.contains("Normal"),
                "[{}] LIT feature enabled but vertex format lacks 'Normal' attribute. Lighting calculations will use default normal (0, 1, 0).",
                this.shaderPath);

        shaderChecker.thatOrWarn(!this.features.contains(ShaderFeature.TEXTURE0) || elements.contains("UV0"),
                "[{}] TEXTURE feature enabled but vertex format lacks 'UV0' attribute. Texture sampling will use default coordinates (0, 0).",
                this.shaderPath);

        shaderChecker.thatOrWarn(!this.features.contains(ShaderFeature.LIGHTMAP_ATTRIBUTE) || elements.contains("UV2"),
                "[{}] LIGHTMAP_ATTRIBUTE feature enabled but vertex format lacks 'UV2' attribute. Lightmap sampling will use default coordinates (0, 0).",
                this.shaderPath);

        shaderChecker.thatOrWarn(!this.features.contains(ShaderFeature.OVERLAY) || elements.contains("UV1"),
                "[{}] OVERLAY feature enabled but vertex format lacks 'UV1' attribute. Overlay sampling will use default coordinates (0, 0).",
                this.shaderPath);

        shaderChecker.thatOrWarn(!this.features.contains(ShaderFeature.VERTEX_COLOR) || elements.contains("Color"),
                "[{}] VERTEX_COLOR feature enabled but vertex format lacks 'Color' attribute. Vertex color will default to white (1, 1, 1, 1).",
                this.shaderPath);
    }

    private void validateLightmap() {
        // This uses that() rather than thatOrWarn(), so having both lightmap modes is treated more
        // strictly than a missing attribute.
        shaderChecker.that(!this.features.contains(ShaderFeature.LIGHTMAP_UNIFORM) || !this.features.contains(ShaderFeature.LIGHTMAP_ATTRIBUTE),
                "Both LIGHTMAP_UNIFORM and LIGHTMAP_ATTRIBUTE can't be enabled");
    }

}
