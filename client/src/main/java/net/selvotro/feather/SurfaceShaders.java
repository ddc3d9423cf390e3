/*
 * Builds, at class load, one ShaderProgramKey per surface variant, mostly from
 * feather/surface.glsl. The variants differ by vertex format and by which features
 * SurfaceShaderBuilder enables. The getters only return these prebuilt keys.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_290;

public class SurfaceShaders {

  private static final ShaderProgramKey basicSurface = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1592)
    .build();

  public static ShaderProgramKey getBasicSurface() {
    return basicSurface;
  }

  private static final ShaderProgramKey surfaceColor = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1576)
    .enableVertexColor()
    .build();

  public static ShaderProgramKey getSurfaceColor() {
    return surfaceColor;
  }

  private static final ShaderProgramKey surfaceTexture = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1585)
    .enableTexture()
    .build();

  public static ShaderProgramKey getSurfaceTexture() {
    return surfaceTexture;
  }

  /**
   * Same format and features as surfaceLit, plus enableDiscard, and selectSurface chooses between
   * the two.
   */
  private static final ShaderProgramKey surfaceLitOverlay = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1575)
    .enableTexture()
    .enableVertexColor()
    .enableDiscard()
    .build();
  private static final ShaderProgramKey surfaceLit = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1575)
    .enableTexture()
    .enableVertexColor()
    .build();

  public static ShaderProgramKey getSurfaceLitOverlay() {
    return surfaceLitOverlay;
  }

  /**
   * true selects the variant with discard, and false the one without.
   */
  public static ShaderProgramKey selectSurface(boolean lit) {
    return lit ? surfaceLitOverlay : surfaceLit;
  }


  /**
   * Built by the same chain as surfaceLitOverlay, but as a separate key.
   */
  private static final ShaderProgramKey surfaceLitOverlayDefault = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1575)
    .enableTexture()
    .enableVertexColor()
    .enableDiscard()
    .build();

  public static ShaderProgramKey getSurfaceLitOverlayDefault() {
    return surfaceLitOverlayDefault;
  }

  /**
   * Reads another static field, so it must stay below surfaceLitOverlayDefault; placed above it,
   * this would be null.
   */
  private static final ShaderProgramKey surfaceDefault = SurfaceShaders.surfaceLitOverlayDefault;

  public static ShaderProgramKey getSurfaceDefault() {
    return surfaceDefault;
  }

  private static final ShaderProgramKey surfaceWorld = SurfaceShaderBuilder.create("feather/surface.glsl", surfaceFormat())
    .enableTexture()
    .enableVertexColor()
    .enableLightmapAttribute()
    .enableDiscard()
    .enableFog()
    .build();

  public static ShaderProgramKey getSurfaceWorld() {
    return surfaceWorld;
  }

  /**
   * Identical to surfaceWorld except that fog is not enabled.
   */
  private static final ShaderProgramKey surfaceWorldNoLight = SurfaceShaderBuilder.create("feather/surface.glsl", surfaceFormat())
    .enableTexture()
    .enableVertexColor()
    .enableLightmapAttribute()
    .enableDiscard()
    .build();

  public static ShaderProgramKey getSurfaceWorldNoLight() {
    return surfaceWorldNoLight;
  }

  private static VertexFormat surfaceFormat() {
    return class_290.field_20888;
  }

  private static VertexFormat linesFormat() {
    return class_290.field_29337;
  }

  /**
   * Uses a different source file and defines SURFACE_NORMAL alongside vertex color.
   */
  private static final ShaderProgramKey surfaceLines = SurfaceShaderBuilder.create("core/rendertype_lines.glsl", linesFormat())
    .defineFlag("SURFACE_NORMAL")
    .enableVertexColor()
    .build();

  public static ShaderProgramKey getSurfaceLines() {
    return surfaceLines;
  }


}
