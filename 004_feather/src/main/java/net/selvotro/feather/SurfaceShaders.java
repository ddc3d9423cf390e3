package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_290;

/**
 * Shader keys built once, when the class loads. All but surfaceLines share one source and differ
 * only in vertex format and enabled features.
 */
public class SurfaceShaders {

  private static final ShaderKey basicSurface = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1592)
    .build();

  public static ShaderKey getBasicSurface() {
    return basicSurface;
  }

  private static final ShaderKey surfaceColor = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1576)
    .withVertexColor()
    .build();

  public static ShaderKey getSurfaceColor() {
    return surfaceColor;
  }

  private static final ShaderKey surfaceTexture = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1585)
    .withTexture0()
    .build();

  public static ShaderKey getSurfaceTexture() {
    return surfaceTexture;
  }

  private static final ShaderKey surfaceLitOverlay = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1575)
    .withTexture0()
    .withVertexColor()
    .withDiscard()
    .build();
  private static final ShaderKey surfaceLit = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1575)
    .withTexture0()
    .withVertexColor()
    .build();

  public static ShaderKey getSurfaceLitOverlay() {
    return surfaceLitOverlay;
  }

  public static ShaderKey selectSurface(boolean lit) {
    // Both variants use the same format, and only the true branch enables discard.
    return lit ? surfaceLitOverlay : surfaceLit;
  }


  /**
   * Same features and format as surfaceLitOverlay, but a separately built key.
   */
  private static final ShaderKey surfaceLitOverlayDefault = SurfaceShaderBuilder.create("feather/surface.glsl", class_290.field_1575)
    .withTexture0()
    .withVertexColor()
    .withDiscard()
    .build();

  public static ShaderKey getSurfaceLitOverlayDefault() {
    return surfaceLitOverlayDefault;
  }

  /**
   * An alias that must stay below surfaceLitOverlayDefault. Placed above it, the static
   * initializer would read null.
   */
  private static final ShaderKey surfaceDefault = SurfaceShaders.surfaceLitOverlayDefault;

  public static ShaderKey getSurfaceDefault() {
    return surfaceDefault;
  }

  private static final ShaderKey surfaceWorld = SurfaceShaderBuilder.create("feather/surface.glsl", surfaceFormat())
    .withTexture0()
    .withVertexColor()
    .withLightmapAttribute()
    .withDiscard()
    .withFog()
    .build();

  public static ShaderKey getSurfaceWorld() {
    return surfaceWorld;
  }

  /**
   * Same as surfaceWorld except without fog.
   */
  private static final ShaderKey surfaceWorldNoLight = SurfaceShaderBuilder.create("feather/surface.glsl", surfaceFormat())
    .withTexture0()
    .withVertexColor()
    .withLightmapAttribute()
    .withDiscard()
    .build();

  public static ShaderKey getSurfaceWorldNoLight() {
    return surfaceWorldNoLight;
  }

  private static VertexFormat surfaceFormat() {
    return class_290.field_20888;
  }

  private static VertexFormat linesFormat() {
    return class_290.field_29337;
  }

  /**
   * Uses a different source from the other keys and defines SURFACE_NORMAL.
   */
  private static final ShaderKey surfaceLines = SurfaceShaderBuilder.create("core/rendertype_lines.glsl", linesFormat())
    .defineFlag("SURFACE_NORMAL")
    .withVertexColor()
    .build();

  public static ShaderKey getSurfaceLines() {
    return surfaceLines;
  }


}
