/*
 * Builds a fixed set of shader program keys once, during static initialisation, and exposes each
 * through a getter. Most keys share one surface shader source and differ only in vertex format and
 * in which builder switches are on: texture, vertex color, alpha discard, lightmap attribute and
 * fog. The line key instead uses a separate line shader with a define. Because static fields
 * initialise in declaration order, any field that reads another field must be declared after it.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_290;

public class SurfaceRenderTypes {

    private static final ShaderProgramKey defaultSurface = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1592).build();

    public static ShaderProgramKey getDefaultSurface() {
        return SurfaceRenderTypes.defaultSurface;
    }

    /**
     * Turns on vertex color only; texture sampling is not enabled for this key.
     */
    private static final ShaderProgramKey texturedSurface = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1576)
            .enableVertexColor()
            .build();

    public static ShaderProgramKey getTexturedSurface() {
        return SurfaceRenderTypes.texturedSurface;
    }

    /**
     * Turns on texture sampling without vertex color.
     */
    private static final ShaderProgramKey litSurface = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1585)
            .enableTexture()
            .build();

    public static ShaderProgramKey getLitSurface() {
        return SurfaceRenderTypes.litSurface;
    }

    /**
     * Uses the same format and switches as overlaySurface; blendSurface differs from this key only
     * in leaving discard off.
     */
    private static final ShaderProgramKey alphaDiscardSurface = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1575)
            .enableTexture()
            .enableVertexColor()
            .enableDiscard()
            .build();

    public static ShaderProgramKey getAlphaDiscardSurface() {
        return SurfaceRenderTypes.alphaDiscardSurface;
    }

    // same as alphaDiscardSurface but without alpha discard
    private static final ShaderProgramKey blendSurface = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1575)
            .enableTexture()
            .enableVertexColor()
            .build();

    /**
     * true returns the discarding key and false returns blendSurface; apart from discard, the two
     * are configured identically.
     */
    public static ShaderProgramKey pickSurface(boolean discardAlpha) {
        return discardAlpha ? alphaDiscardSurface : blendSurface;
    }

    /**
     * Configured identically to alphaDiscardSurface, through its own builder call.
     */
    private static final ShaderProgramKey overlaySurface = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1575)
            .enableTexture()
            .enableVertexColor()
            .enableDiscard()
            .build();

    public static ShaderProgramKey getOverlaySurface() {
        return SurfaceRenderTypes.overlaySurface;
    }

    /**
     * Holds the same object as overlaySurface, so both getters return one key. Moving this line
     * above overlaySurface would leave it null, because the qualified reference would read the
     * field before it is assigned.
     */
    private static final ShaderProgramKey overlaySurfaceAlias = SurfaceRenderTypes.overlaySurface;

    public static ShaderProgramKey getOverlaySurfaceAlias() {
        return SurfaceRenderTypes.overlaySurfaceAlias;
    }

    /**
     * Has the full switch set, including lightmap and fog, on the format from getDefaultFormat.
     */
    private static final ShaderProgramKey glowSurface = SurfaceShaderBuilder.create("feather/surface.glsl", getDefaultFormat())
            .enableTexture()
            .enableVertexColor()
            .enableLightmapAttribute()
            .enableDiscard()
            .enableFog()
            .build();

    public static ShaderProgramKey getGlowSurface() {
        return SurfaceRenderTypes.glowSurface;
    }

    /**
     * Matches glowSurface except that fog is not enabled.
     */
    private static final ShaderProgramKey glowSurfaceNoCull = SurfaceShaderBuilder.create("feather/surface.glsl", getDefaultFormat())
            .enableTexture()
            .enableVertexColor()
            .enableLightmapAttribute()
            .enableDiscard()
            .build();

    public static ShaderProgramKey getGlowSurfaceNoCull() {
        return SurfaceRenderTypes.glowSurfaceNoCull;
    }

    /**
     * Uses the line shader source instead of the surface one and passes it the SURFACE_NORMAL
     * define.
     */
    private static final ShaderProgramKey lineSurface = SurfaceShaderBuilder.create("core/rendertype_lines.glsl", getLineFormat())
            .defineFlag("SURFACE_NORMAL")
            .enableVertexColor()
            .build();

    public static ShaderProgramKey getLineSurface() {
        return SurfaceRenderTypes.lineSurface;
    }

    /**
     * These helpers are methods, so fields declared above them can call them during static
     * initialisation; a static field in their place would still be null at that point.
     */
    private static VertexFormat getDefaultFormat() {
        return class_290.field_20888;
    }

    private static VertexFormat getLineFormat() {
        return class_290.field_29337;
    }

}
