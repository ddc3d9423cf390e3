/*
 * Replaces parts of the loading overlay according to the GraphicsOptionsModule settings, reached
 * through a lazy handle, and each entry point falls back when the module is absent.
 * installBackgroundHook swaps the overlay's brand-background supplier for one that returns the
 * configured colour. For the FEATHER type, renderLoadingScreen cancels the default drawing and
 * lazily decodes an AVIF animation from the classpath into a GL texture. It advances frames by
 * their durations, runs the fade-in and fade-out timeline, finishes the reload and leaves alpha
 * and window size for drawFrameTexture, which the constructor subscribes to RenderHooks.STAGE and
 * which draws the frame once per request. The other hooks adjust blending, colours, fade progress
 * and the bar fill.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.function.IntSupplier;

import net.selvotro.favif.AvifDecoder;
import net.selvotro.feather.GraphicsOptionsModule.GraphicsSettings;
import net.selvotro.feather.mixin.client.LoadingOverlayAccess;
import net.minecraft.class_1041;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class LoadingScreenRenderer {
    /**
     * get() may return null, so every method checks the result before use.
     */
    private static final ElementSupplier<GraphicsOptionsModule> graphicsOptionsHandle = ElementRegistry.lazyOf(GraphicsOptionsModule.class);
    /**
     * This returns -1 until installBackgroundHook stores the overlay's original supplier here,
     * which then serves as the fallback colour source.
     */
    private static IntSupplier vanillaBackgroundSupplier = () -> -1;
    /**
     * Null means no load has been attempted, and a successful read sets it before decoding, so a
     * null decoder is not retried on later frames.
     */
    private ByteBuffer avifData = null;
    private AvifDecoder decoder;
    /**
     * Zero means no texture has been created yet, and drawFrameTexture skips drawing in that case.
     */
    private int textureId;
    /**
     * These four fields carry one frame's draw request from renderLoadingScreen to
     * drawFrameTexture.
     */
    private boolean needsRedraw = false;
    private float fadeAlpha = 1.0f;
    private int drawWidth = 0;
    private int drawHeight = 0;

    private static final int MAX_SCROLL_DEPTH = 10000;

    public LoadingScreenRenderer() {
        // Each instance draws on every stage event, though drawFrameTexture does nothing unless a
        // frame was requested.
        RenderHooks.STAGE.subscribe(this::drawFrameTexture);
    }

    /**
     * The stored supplier must be the overlay's original one, because the replacement falls back
     * to it for VANILLA and FEATHER and when the module is absent.
     */
    public static void installBackgroundHook() {
        vanillaBackgroundSupplier = LoadingOverlayAccess.f$BRAND_BACKGROUND();

        LoadingOverlayAccess.f$BRAND_BACKGROUND(() -> {
            if (noLoadingScreen()) return -1;
            final GraphicsOptionsModule module = graphicsOptionsHandle.get();
            if (module == null) return vanillaBackgroundSupplier.getAsInt();

            // Only CUSTOM and NONE use backgroundColor, while VANILLA and FEATHER keep the
            // original colour.
            if (module.getContext().loadingScreenType != GraphicsSettings.LoadingScreenType.CUSTOM
                    && module.getContext().loadingScreenType != GraphicsSettings.LoadingScreenType.NONE) {
                return vanillaBackgroundSupplier.getAsInt();
            }

            final ChromaColor background = module.getContext().backgroundColor;
            int rgb = background.getRgb();
            if (background.isChroma()) {
                rgb = ItemRenderUtil.getRainbowColor();
            }

            return rgb;
        });
    }

    /**
     * A value of -1 means no frame has been uploaded, which forces the first upload regardless of
     * timing.
     */
    private int frameIndex = -1;
    private ByteBuffer frameBuffer = null;
    private long lastFrameTime = 0;
    /**
     * When set, the next onBackgroundRender for CUSTOM or NONE cancels the background once and
     * clears the flag.
     */
    private boolean skipCancel = false;
    private boolean initialized = false;
    private boolean fadeSetupDone = false;

    public void beginFade(LoadingOverlayAccess access) {
        // The setup runs once, but fadeSetupDone is set only after the module is found, so calls
        // made while it is absent retry.
        if (fadeSetupDone) return;
        GraphicsOptionsModule module = graphicsOptionsHandle.get();
        if (module == null) return;

        // This reads the overlay's own fade-in flag before it may be switched off below.
        skipCancel = !access.f$fadeIn();
        if (!module.getContext().fade) {
            access.f$fadeIn(false);
        }
        fadeSetupDone = true;
    }

    /**
     * Only CUSTOM and NONE are affected, consuming a pending skip once or otherwise setting alpha
     * blending for colour while keeping source alpha.
     */
    public void onBackgroundRender(CallbackInfo info) {
        GraphicsOptionsModule module = graphicsOptionsHandle.get();
        if (module == null) return;

        if (module.getContext().loadingScreenType != GraphicsSettings.LoadingScreenType.CUSTOM
                && module.getContext().loadingScreenType != GraphicsSettings.LoadingScreenType.NONE) {
            return;
        }

        if (skipCancel) {
            skipCancel = false;
            info.cancel();
            return;
        }

        GlStateUtil.blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    /**
     * The base value is -1 with alpha from fadeIn, returned as is when the module is absent. For
     * CUSTOM and NONE the colour is mojangColor, or a rainbow colour when chroma is set, with
     * alpha fadeIn, or 0 when noLoadingScreen() holds.
     */
    public int getBackgroundColor(float fadeIn) {
        GraphicsOptionsModule module = graphicsOptionsHandle.get();
        int argb = ColorUtil.withAlpha(-1, fadeIn);

        if (module == null) return argb;

        if (module.getContext().loadingScreenType != GraphicsSettings.LoadingScreenType.CUSTOM
                && module.getContext().loadingScreenType != GraphicsSettings.LoadingScreenType.NONE) {
            return ColorUtil.withAlpha(-1, noLoadingScreen() ? 0 : fadeIn);
        }

        int rgb = module.getContext().mojangColor.getRgb();
        if (module.getContext().mojangColor.isChroma()) {
            rgb = ItemRenderUtil.getRainbowColor();
        }

        float red = ColorUtil.redFloat(rgb);
        float green = ColorUtil.greenFloat(rgb);
        float blue = ColorUtil.blueFloat(rgb);
        float alpha = noLoadingScreen() ? 0 : fadeIn;
        return ColorUtil.rgbaFloat(red, green, blue, alpha);
    }

    /**
     * The steps run in order: fade setup, type check, lazy texture load, cancel of default
     * drawing, fade timeline, frame advance, draw request, and reload completion.
     */
    public void renderLoadingScreen(LoadingOverlayAccess access, int mouseX, int mouseY, float fadeIn, CallbackInfo info) {
        beginFade(access);
        if (graphicsOptionsHandle.get() == null) return;
        class_310 client = class_310.method_1551();

        if (!graphicsOptionsHandle.get().getContext().fade && access.f$fadeOutStart() > 1) {
            client.method_18502(null);
        }

        if (graphicsOptionsHandle.get().getContext().loadingScreenType == GraphicsSettings.LoadingScreenType.NONE) {
            return;
        }

        // Any type other than FEATHER returns here and leaves the default drawing in place.
        if (graphicsOptionsHandle.get().getContext().loadingScreenType != GraphicsSettings.LoadingScreenType.FEATHER) {
            return;
        }

        if (this.avifData == null) {
            this.loadAvifTexture();
        }

        // Returning before info.cancel() lets the default drawing run when no decoder could be
        // created.
        if (this.decoder == null) {
            return;
        }

        info.cancel();

        long now = class_156.method_658();

        // The fade-in clock starts on the first rendered call while fading in.
        if (access.f$fadeIn() && access.f$fadeInStart() == -1L) {
            access.f$fadeInStart(now);
        }

        // Both progress values are -1 until their start time is set, with fade-out measured per
        // 1000 ms and fade-in per 500 ms. For example, a fade-out started 1500 ms ago gives 1.5,
        // so the alpha is 1 - clamp(0.5) = 0.5.
        float fadeOutProgress = access.f$fadeOutStart() > -1L ? (float) (now - access.f$fadeOutStart()) / 1000.0F : -1.0F;
        float fadeInProgress = access.f$fadeInStart() > -1L ? (float) (now - access.f$fadeInStart()) / 500.0F : -1.0F;
        float alpha;
        // Past one unit of fade-out the current screen field_1755 is drawn beneath, and the
        // overlay's alpha falls from 1 to 0 over the second unit.
        if (fadeOutProgress >= 1.0F) {
            if (client.field_1755 != null) {
                client.field_1755.method_25394(ErrorGuard.getGuiGraphics(), 0, 0, fadeIn);
            }

            alpha = 1.0F - class_3532.method_15363(fadeOutProgress - 1.0F, 0.0F, 1.0F);
        } else if (access.f$fadeIn()) {
            if (client.field_1755 != null && fadeInProgress < 1.0F) {
                client.field_1755.method_25394(ErrorGuard.getGuiGraphics(), mouseX, mouseY, fadeIn);
            }

            alpha = class_3532.method_15363(fadeInProgress, 0.0F, 1.0F);
        } else {
            GlStateUtil.clearColor(0.01176f, 0.06666f, 0.10196f, 1.0f);
            GlStateUtil.clearBuffers(16384);
            alpha = 1.0f;
        }

        int width = this.decoder.getWidth();
        int height = this.decoder.getHeight();

        class_1041 window = client.method_22683();
        int windowWidth = window.method_4486();
        int windowHeight = window.method_4502();

        // Advance to the next animation frame once the current one has been shown long enough
        if (frameIndex == -1 || class_156.method_658() - lastFrameTime >= (long) (decoder.getFrameDurations()[frameIndex] * 1000.0)) {
            if (frameBuffer == null) {
                // The buffer is sized for 4 bytes per pixel to match the RGBA upload, for example
                // 256x256 needing 262144 bytes.
                this.frameBuffer = ByteBuffer.allocateDirect(width * height * 4);
            }

            frameIndex++;
            if (frameIndex >= decoder.getFrameCount()) {
                frameIndex = 0;
            }

            int result = decoder.nthFrame(frameIndex, frameBuffer);
            // Only a zero result uploads the frame and restarts its timer, so a failed decode
            // leaves lastFrameTime unchanged and the next call advances again.
            if (result == 0) {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);

                // Resetting the unpack state makes glTexSubImage2D read tightly packed rows from
                // the start of frameBuffer, whatever other code has left set.
                GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
                GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
                GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
                GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
                GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, frameBuffer);

                lastFrameTime = class_156.method_658();
            }
        }

        // The draw itself happens later in drawFrameTexture, which uses these values once.
        this.needsRedraw = true;
        this.fadeAlpha = alpha;
        this.drawWidth = windowWidth;
        this.drawHeight = windowHeight;

        // At two units of fade-out the overlay is removed and the buffer dropped, so a later run
        // allocates a new one.
        if (fadeOutProgress >= 2.0F) {
            client.method_18502(null);
            frameBuffer = null;
        }

        // The reload is finished once, when no fade-out has started, method_18787() is true and
        // fade-in is either off or at two units (1000 ms). Setting fadeOutStart afterwards keeps
        // this block from running again.
        if (access.f$fadeOutStart() == -1L && access.f$reload().method_18787() && (!access.f$fadeIn() || fadeInProgress >= 2.0F)) {
            try {
                access.f$reload().method_18849();
                access.f$onFinish().accept(Optional.empty());
            } catch (Throwable e) {
                access.f$onFinish().accept(Optional.of(e));
            }

            access.f$fadeOutStart(class_156.method_658());
            if (client.field_1755 != null) {
                client.field_1755.method_25423(windowWidth, windowHeight);
            }
        }
    }

    /**
     * Frames are drawn only when requested, as a full-window quad tinted with the fade alpha.
     */
    private void drawFrameTexture(RenderStageContext stageCallback) {
        if (!this.needsRedraw) return;
        // The flag is cleared before the checks, so a request that cannot be drawn is dropped and
        // not retried.
        this.needsRedraw = false;

        if (decoder == null || textureId == 0) return;

        HudRenderState renderState = stageCallback.get(HudRenderState.class);
        if (renderState == null) return;

        // The matrix push is paired with the pop after submit, keeping the depth change local to
        // this quad.
        renderState.getRenderSource().pushMatrix2();
        renderState.getRenderSource().setScrollDepth(MAX_SCROLL_DEPTH);

        int alphaColor = ColorUtil.withAlpha(-1, fadeAlpha);

        TexturedRect2 texture = new TexturedRect2(
                TextureSource.fromRawGlId(textureId),
                0, 0, 1, 1,
                alphaColor
        );

        TexturedRect rect = new TexturedRect(
                RenderLayer.GUI,
                renderState.wrapRenderSource(),
                0, 0, 0,
                drawWidth, drawHeight,
                texture
        );

        renderState.getModelRenderer().submit(rect);
        renderState.getRenderSource().popMatrix2();
    }

    /**
     * For CUSTOM the fill uses barColor, or a rainbow colour, with its alpha multiplied by the
     * incoming alpha, while other types fill with the incoming colour unchanged. For example, a
     * bar alpha of 1.0 and an incoming alpha of 0.5 give round(127.5) = 128.
     */
    public void renderBackground(LoadingOverlayAccess access, int x, int y, int width, int height, int color) {
        GraphicsOptionsModule module = graphicsOptionsHandle.get();
        if (module == null) return;

        if (noLoadingScreen()) return;

        if (module.getContext().loadingScreenType == GraphicsSettings.LoadingScreenType.CUSTOM) {
            int rgb = module.getContext().barColor.getRgb();
            if (module.getContext().barColor.isChroma()) {
                rgb = ItemRenderUtil.getRainbowColor();
            }

            int red = ColorUtil.red(rgb);
            int green = ColorUtil.green(rgb);
            int blue = ColorUtil.blue(rgb);
            int alpha = Math.round(ColorUtil.alphaFloat(rgb) * ColorUtil.alphaFloat(color) * 255);
            color = ColorUtil.rgbaInt(red, green, blue, alpha);
            fillRect(x, y, width, height, color);
        } else {
            fillRect(x, y, width, height, color);
        }
    }

    /**
     * Only the first call arms skipCancel, so one later background render is cancelled for CUSTOM
     * and NONE.
     */
    public void markInitialized() {
        if (!initialized) {
            initialized = true;
            skipCancel = true;
        }
    }

    /**
     * Progress is elapsed milliseconds divided by fadeInDuration times 1000, or -1 before the fade
     * starts, and base is returned when the module is absent. For example, 0.5 s with 250 ms
     * elapsed gives 0.5.
     */
    public float getFadeInProgress(LoadingOverlayAccess access, float base) {
        GraphicsOptionsModule module = graphicsOptionsHandle.get();
        if (module == null) return base;

        float stop = (float) module.getContext().fadeInDuration * 1000.0F;
        return access.f$fadeInStart() > -1L ? (class_156.method_658() - access.f$fadeInStart()) / stop : -1.0F;
    }

    /**
     * This works like getFadeInProgress but uses fadeOutDuration, so the default 1.0 gives 0.5
     * after 500 ms.
     */
    public float getFadeOutProgress(LoadingOverlayAccess access, float base) {
        GraphicsOptionsModule module = graphicsOptionsHandle.get();
        if (module == null) return base;

        float stop = (float) module.getContext().fadeOutDuration * 1000.0F;
        return access.f$fadeOutStart() > -1L ? (class_156.method_658() - access.f$fadeOutStart()) / stop : -1.0F;
    }

    /**
     * An IOException becomes a RuntimeException, and a null decoder returns early with decoder and
     * textureId left unset. The texture gets a single level with linear filtering, edge clamping
     * and no initial data, and later frames are uploaded with glTexSubImage2D.
     */
    private void loadAvifTexture() {
        AvifDecoder decoder;
        try (ClasspathResource resource = ResourceSources.ofClasspath("/assets/feather/textures/loading.avif")) {
            final byte[] bytes = resource.readBytes();
            this.avifData = ByteBuffer.allocateDirect(bytes.length);
            this.avifData.put(bytes);
            // The buffer is rewound after put so the decoder reads the data from its start.
            this.avifData.position(0);
            decoder = AvifDecoder.create(avifData);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (decoder == null) return;

        int width = decoder.getWidth();
        int height = decoder.getHeight();

        int textureId = GL11.glGenTextures();
        GlDebugMarkers.labelObject(GlObjectType.TEXTURE, textureId, String.format("Loading Screen (%dx%d)", width, height));
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);

        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MIN_LOD, 0);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LOD, 0);
        GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_LOD_BIAS, 0.0f);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        // The fields are assigned last, so drawing and frame upload see a decoder only once its
        // texture exists.
        this.decoder = decoder;
        this.textureId = textureId;
    }

    /**
     * This is true only when the module exists, loadingScreenEnabled is false and the type is
     * NONE.
     */
    private static boolean noLoadingScreen() {
        GraphicsOptionsModule module = graphicsOptionsHandle.get();

        return module != null && !GraphicsOptionsModule.loadingScreenEnabled && module.getContext().loadingScreenType == GraphicsSettings.LoadingScreenType.NONE;
    }

    /**
     * The arguments are the two corner coordinates, drawn through the current graphics context
     * from ErrorGuard.
     */
    private static void fillRect(int x1, int y1, int x2, int y2, int color) {
        class_332 guiGraphics = ErrorGuard.getGuiGraphics();
        guiGraphics.method_25294(x1, y1, x2, y2, color);
    }
}
