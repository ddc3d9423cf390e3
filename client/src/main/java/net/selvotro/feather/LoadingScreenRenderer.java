/*
 * Adjusts the game's loading overlay to match the graphics module settings. A static hook swaps
 * the overlay's brand background colour supplier for one that reads the configured colour, and
 * keeps the old supplier as a fallback. Instance methods are called from overlay hooks: they skip
 * or keep the fade-in, cancel one background render while a fade is pending, recolour the progress
 * bar and compute fade progress from configured durations. The fade flags are shared: armFadeIn
 * and skipFadeIn set fadePending, and onRenderBackground consumes it. A listener registered in the
 * constructor draws the decoded texture at the top layer whenever a render is pending.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.IntSupplier;

import net.selvotro.favif.AvifDecoder;
import net.selvotro.feather.GraphicsModule.Settings.LoadingScreenType;
import net.selvotro.feather.mixin.client.SplashOverlayAccessor;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4071;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lwjgl.opengl.GL11;

public class LoadingScreenRenderer {
  /**
   * Resolved lazily, so getValue can return null; every method checks for null and falls back to
   * the overlay's own values.
   */
  private static final ValueHolder<GraphicsModule> configManager = ModuleRegistry2.lazy(GraphicsModule.class);
  /**
   * Returns -1 until hookBrandBackground stores the overlay's original supplier here.
   */
  private static IntSupplier fallbackColorSupplier = () -> -1;

  private ByteBuffer textureBuffer = null;
  private AvifDecoder textureDecoder;
  private RhiTexture textureHandle;
  private ManagedTexture managedTexture;
  private class_2960 textureId;

  private boolean renderPending = false;
  private float tintAlpha = 1.0F;
  private boolean drawBackground = false;
  private int textureWidth = 0;
  private int textureHeight = 0;

  private static final int defaultBackgroundColor = -16576230;
  private static final int maxZLayer = 10000;

  public LoadingScreenRenderer() {
    // Each gui-end event calls drawLoadingTexture, which does nothing unless renderPending is set.
    Events3.guiEnd.register(this::drawLoadingTexture);
  }

  private int unusedColor = -1;
  private ByteBuffer unusedBuffer = null;
  private long unusedTimestamp = 0L;

  private boolean fadePending = false;
  private boolean fadeArmed = false;
  private boolean fadeApplied = false;

  public static void hookBrandBackground() {
    // The original supplier is saved before it is replaced, so loading screen types other than
    // CUSTOM and NONE still get the stock colour.
    fallbackColorSupplier = SplashOverlayAccessor.f$BRAND_BACKGROUND();
    // Use the configured background color for custom or hidden loading screens
    SplashOverlayAccessor.f$BRAND_BACKGROUND(() -> {
      // A hidden screen (see noLoadingScreen) gets -1 no matter what colour is configured.
      if (noLoadingScreen()) {
        return -1;
      }

      GraphicsModule options = configManager.getValue();
      if (options == null) {
        return fallbackColorSupplier.getAsInt();
      }

      if (options.getConfig().loadingScreenType != LoadingScreenType.CUSTOM
          && options.getConfig().loadingScreenType != LoadingScreenType.NONE) {
        return fallbackColorSupplier.getAsInt();
      }

      ColorSetting chroma = options.getConfig().backgroundColor;

      int color = chroma.getRgb();
      if (chroma.isChroma()) {
        color = Fonts.rainbowColor();
      }

      return color;
    });
  }

  /**
   * Runs once per instance because fadeApplied latches; if the module is not ready yet it returns
   * without latching, so a later call tries again.
   */
  public void skipFadeIn(SplashOverlayAccessor accessor) {
    if (fadeApplied) {
      return;
    }

    GraphicsModule options = configManager.getValue();
    if (options == null) {
      return;
    }

    // A pending fade is recorded when the overlay was not already fading in; onRenderBackground
    // uses it to cancel one render.
    fadePending = !accessor.f$fadeIn();
    if (!options.getConfig().fade) {
      accessor.f$fadeIn(false);
    }
    fadeApplied = true;
  }

  public void onRenderBackground(CallbackInfo ci) {
    // The blend state below only applies to the OpenGL backend, so other backends skip the whole
    // hook.
    if (!DebugFlags.isOpenGl()) {
      return;
    }

    GraphicsModule options = configManager.getValue();
    if (options == null) {
      return;
    }

    if (options.getConfig().loadingScreenType != LoadingScreenType.CUSTOM
        && options.getConfig().loadingScreenType != LoadingScreenType.NONE) {
      return;
    }

    // Cancel this render once while a fade is pending
    if (fadePending) {
      fadePending = false;
      ci.cancel();
      return;
    }

    // Colour uses standard alpha blending, while the alpha channel is written straight from the
    // source (ONE, ZERO), so the overlay's alpha is not multiplied again.
    GlState.blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
  }

  public int getBackgroundColor(float alpha) {
    GraphicsModule options = configManager.getValue();
    // White (-1) with its alpha replaced; this is returned unchanged when the module is not ready.
    int originalColor = ColorUtil.withAlphaFloat(-1, alpha);

    if (options == null) {
      return originalColor;
    }

    if (options.getConfig().loadingScreenType != LoadingScreenType.CUSTOM
        && options.getConfig().loadingScreenType != LoadingScreenType.NONE) {
      // Other screen types keep white, but a hidden screen forces alpha to 0.
      return ColorUtil.withAlphaFloat(-1, noLoadingScreen() ? 0.0F : alpha);
    }

    int color = options.getConfig().mojangColor.getRgb();
    if (options.getConfig().mojangColor.isChroma()) {
      color = Fonts.rainbowColor();
    }

    float mojangR = ColorUtil.redFloat(color);
    float mojangG = ColorUtil.greenFloat(color);
    float mojangB = ColorUtil.blueFloat(color);

    // The colour is rebuilt from float channels so the caller's alpha replaces the configured
    // alpha; a hidden screen gets alpha 0.
    return ColorUtil.argbFromFloats(mojangR, mojangG, mojangB, noLoadingScreen() ? 0.0F : alpha);
  }



  public void renderLoadingScreen(ZLayerMatrixStack matrixStack, SplashOverlayAccessor accessor,
      int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
    // Called first so the fade flags are settled before any other loading screen logic in this
    // frame.
    this.skipFadeIn(accessor);

    class_310.method_1551();

    if (configManager.getValue() == null) {
      return;
    }

    // With fade disabled, toasts are cleared once the fade-out has started (start time above 1).
    if (!configManager.getValue().getConfig().fade && accessor.f$fadeOutStart() > 1L) {
      MinecraftHelper.setToasts((class_4071) null);
    }

    GraphicsModule core = configManager.getValue();
    if (core.getConfig().loadingScreenType == LoadingScreenType.NONE) {
      return;
    }
  }

  private void drawLoadingTexture(ComponentHolder2 phaseContext) {
    if (!this.renderPending) {
      return;
    }

    this.renderPending = false;
    // The flags are copied and cleared before the texture check, so a pending draw is used up even
    // when nothing can be drawn.
    boolean drawBackground = this.drawBackground;
    this.drawBackground = false;
    if (this.textureDecoder == null || this.textureId == null) {
      return;
    }

    GuiContext guiContext = phaseContext.get(GuiContext.class);
    if (guiContext == null) {
      return;
    }

    guiContext.getMatrixStack().pushMatrix();
    // The highest z layer keeps the texture above other gui elements drawn in the same pass.
    guiContext.getMatrixStack().setZLayer(maxZLayer);

    if (drawBackground) {
      BoxStyle backgroundStyle = BoxStyle.BoxStyleBuilder.obtain()
        .setBackground(new SolidColor(defaultBackgroundColor))
        .build();

      guiContext.getSceneCollector().submit(
          new BackgroundRenderCommand(
              RenderState.OPAQUE_NO_BLEND,
              guiContext.createTransform(),
              0.0F,
              0.0F,
              0.0F,
              this.textureWidth,
              this.textureHeight,
              backgroundStyle
          )
      );
    }

    // A white tint with only the alpha changed scales the texture's transparency without shifting
    // its colours.
    int tintColor = ColorUtil.withAlphaFloat(-1, this.tintAlpha);
    TextureView brush = TextureView.fromTextureTinted(this.textureId, tintColor);
    TexturedRectElement geometry =
        new TexturedRectElement(RenderState.OPAQUE_BLEND, guiContext.createTransform(), 0.0F, 0.0F, 0.0F, this.textureWidth, this.textureHeight, brush);

    guiContext.getSceneCollector().submitGeometry(geometry);
    guiContext.getMatrixStack().popMatrix();
  }

  /**
   * CUSTOM screens draw the bar in the configured bar colour. Its alpha is the product of the bar
   * alpha and the overlay alpha; for example, 1.0 × 0.5 × 255 rounds to 128. Other types draw the
   * overlay's colour unchanged.
   */
  public void renderTintedBackground(ZLayerMatrixStack matrixStack, SplashOverlayAccessor accessor,
      int x, int y, int width, int height, int originalColor) {
    GraphicsModule options = configManager.getValue();
    if (options == null) {
      return;
    }
    if (noLoadingScreen()) {
      return;
    }

    if (options.getConfig().loadingScreenType == LoadingScreenType.CUSTOM) {
      int color = options.getConfig().barColor.getRgb();
      if (options.getConfig().barColor.isChroma()) {
        color = Fonts.rainbowColor();
      }

      int red = ColorUtil.getRed(color);
      int green = ColorUtil.getGreen(color);
      int blue = ColorUtil.getBlue(color);
      int alpha = Math.round(ColorUtil.alphaFloat(color) * ColorUtil.alphaFloat(originalColor) * 255.0F);

      fillRect(matrixStack, x, y, width, height, ColorUtil.argb(red, green, blue, alpha));
      return;
    }

    fillRect(matrixStack, x, y, width, height, originalColor);
  }

  /**
   * Only the first call sets fadePending; later calls are ignored because fadeArmed stays set.
   */
  public void armFadeIn() {
    if (!this.fadeArmed) {
      this.fadeArmed = true;
      this.fadePending = true;
    }
  }

  /**
   * Progress is the elapsed clock time divided by the duration times 1000. For example, a duration
   * of 2 and 500 elapsed units gives 500 / 2000 = 0.25. The result is -1 when fade-in has not
   * started and is not clamped at 1.
   */
  public float getFadeInProgress(SplashOverlayAccessor accessor, float fadeIn) {
    GraphicsModule options = configManager.getValue();
    if (options == null) {
      return fadeIn;
    }

    float fadeDuration = (float) options.getConfig().fadeInDuration * 1000.0F;
    return accessor.f$fadeInStart() > -1L ? (float) (class_156.method_658() - accessor.f$fadeInStart()) / fadeDuration : -1.0F;
  }

  /**
   * Same formula as getFadeInProgress, using the fade-out start time and fadeOutDuration.
   */
  public float getFadeOutProgress(SplashOverlayAccessor accessor, float fadeOut) {
    GraphicsModule options = configManager.getValue();
    if (options == null) {
      return fadeOut;
    }

    float fadeDuration = (float) options.getConfig().fadeOutDuration * 1000.0F;
    return accessor.f$fadeOutStart() > -1L ? (float) (class_156.method_658() - accessor.f$fadeOutStart()) / fadeDuration : -1.0F;
  }

  private void loadTexture()  {
    AvifDecoder decoder;
    try(ResourceInputSupplier resource = Sources.fromResourcePath("/assets/feather/textures/loading.avif")) {
      byte[] resourceBytes = resource.readBytes();

      // The decoder takes a ByteBuffer, so the bytes are copied into a direct buffer and rewound
      // to position 0, letting decoding start at the first byte.
      this.textureBuffer = ByteBuffer.allocateDirect(resourceBytes.length);
      this.textureBuffer.put(resourceBytes);
      this.textureBuffer.position(0);

      decoder = AvifDecoder.create(this.textureBuffer);
    } catch (IOException e) {
      // A read failure is rethrown unchecked, so it propagates to the caller instead of leaving
      // the texture half set up.
      throw new RuntimeException(e);
    }
    if (decoder == null) {
      return;
    }

    int texWidth = decoder.getWidth();
    int texHeight = decoder.getHeight();
    TextureDesc desc =
        TextureDesc.texture2d(texWidth, texHeight, TextureFormat2.RGBA8_UNORM)
            .build();

    // If decoding or texture creation fails, the method returns before any field is set, so
    // drawLoadingTexture's null check still skips drawing.
    RhiTexture rhi = RhiTexture.create("LoadingScreen", desc);
    if (rhi == null) {
      return;
    }

    // Registered with the ownership flag off; the RhiTexture itself stays referenced in
    // textureHandle.
    ManagedTexture managed =
        MinecraftTextureManager.createTexture("loading_screen", rhi.getHandle())
            .setTakesOwnership(false)
            .register();

    this.textureDecoder = decoder;
    this.textureHandle = rhi;
    this.managedTexture = managed;
    this.textureId = managed.getLocation();
  }

  private static boolean noLoadingScreen() {
    GraphicsModule core = configManager.getValue();
    // True only when the module is loaded, the type is NONE and GraphicsModule.visibleFlag is
    // false.
    return core != null && !GraphicsModule.visibleFlag && core.getConfig().loadingScreenType == LoadingScreenType.NONE;
  }

  /**
   * The stack must be a GraphicsMatrixStack, or the cast throws ClassCastException.
   */
  private static void fillRect(ZLayerMatrixStack matrixStack, int x, int y, int width, int height,
      int color) {
    ((GraphicsMatrixStack) matrixStack).asVanilla().method_25294(x, y, width, height, color);
  }
}
