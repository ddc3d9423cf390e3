/*
 * Changes a splash overlay through SplashOverlayAccessor, reading GraphicsOptionsModule settings
 * on each call through a lazy provider; when no module is available, each method returns early or
 * falls back. For CUSTOM and NONE it recolours the brand background, the brand colour and the
 * progress bar from ColorSetting values, with chroma replaced by BaseMatrixTransform's rgb. For
 * FEATHER, renderLoadingScreen cancels the default render and draws an AVIF animation decoded into
 * a texture, stepping frames by their durations. It also handles fade state: applyFadeSettings
 * runs once, and skipNextRender lets onBackgroundRender cancel a single background pass.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.function.IntSupplier;

import net.selvotro.favif.AvifDecoder;
import net.selvotro.feather.GraphicsOptionsModule.GraphicsOptionsSettings.LoadingScreenType;
import net.selvotro.feather.mixin.client.SplashOverlayAccessor;
import net.minecraft.class_1041;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class LoadingScreenRenderer {

    /**
     * provide() may return null, so every method checks the result before reading settings.
     */
    private static final LazyProvider<GraphicsOptionsModule> moduleHolder = ComponentRegistry2.lazyProvider(
        GraphicsOptionsModule.class
    );
    /**
     * Holds the supplier that was in place before installBrandBackground replaced it; it returns
     * -1 until then.
     */
    private static IntSupplier originalBrandColor = () -> -1;
    /**
     * Set before the decoder is created, so a decoder that comes back null is not retried on later
     * frames.
     */
    private ByteBuffer avifBuffer = null;
    private AvifDecoder decoder;
    private int textureId;
    /**
     * -1 means no frame has been uploaded yet and forces the first upload without reading a frame
     * duration.
     */
    private int frameIndex = -1;
    /**
     * Allocated on first use at width × height × 4 bytes; dropped when fade-out reaches 2.0 and
     * allocated again if rendering continues.
     */
    private ByteBuffer frameBuffer = null;
    private long lastFrameTime = 0L;
    /**
     * Set by applyFadeSettings or beginFade; onBackgroundRender consumes it by cancelling one
     * pass.
     */
    private boolean skipNextRender = false;
    private boolean fadeStarted = false;
    /**
     * Makes applyFadeSettings one-shot; it stays false while the module is unavailable, so setup
     * is retried.
     */
    private boolean initialized = false;

    /**
     * Its texture is set at the end of loadTexture, once the texture has storage.
     */
    private final Pipeline loadingTexture = new Pipeline(
        "loading",
        PipelineBuilder.getPipelineTwoNoDepth()
    );

    /**
     * The new supplier checks in order: noLoadingScreen gives -1; no module gives the original
     * colour; CUSTOM or NONE give backgroundColor, or the chroma rgb; any other type gives the
     * original colour.
     */
    public static void installBrandBackground() {
        originalBrandColor = SplashOverlayAccessor.f$BRAND_BACKGROUND();
        SplashOverlayAccessor.f$BRAND_BACKGROUND(() -> {
            if (LoadingScreenRenderer.noLoadingScreen()) {
                return -1;
            }
            GraphicsOptionsModule module = moduleHolder.provide();
            if (module == null) {
                return originalBrandColor.getAsInt();
            }
            if (
                module.getSettings().loadingScreenType == LoadingScreenType.CUSTOM ||
                module.getSettings().loadingScreenType == LoadingScreenType.NONE
            ) {
                WaypointColor backgroundColor = module.getSettings().backgroundColor;
                int rgb = backgroundColor.getRgb();
                if (backgroundColor.isChroma()) {
                    rgb = BaseMatrixTransform.get().rgb();
                }
                return rgb;
            }

            return originalBrandColor.getAsInt();
        });
    }

    /**
     * skipNextRender becomes true when the overlay was not fading in on that first call. With fade
     * off, fade-in is then forced off on the overlay.
     */
    public void applyFadeSettings(SplashOverlayAccessor overlay) {
        if (this.initialized) {
            return;
        }

        GraphicsOptionsModule module = moduleHolder.provide();
        if (module == null) {
            return;
        }

        this.skipNextRender = !overlay.f$fadeIn();
        if (!module.getSettings().fade) {
            overlay.f$fadeIn(false);
        }

        this.initialized = true;
    }

    /**
     * Acts only for CUSTOM and NONE: a pending skip cancels this background pass and is cleared;
     * otherwise the blend function is set through GlStateUtil.
     */
    public void onBackgroundRender(CallbackInfo info) {
        GraphicsOptionsModule module = moduleHolder.provide();
        if (module == null) {
            return;
        }

        if (
            module.getSettings().loadingScreenType != LoadingScreenType.CUSTOM &&
            module.getSettings().loadingScreenType != LoadingScreenType.NONE
        ) {
            return;
        }

        if (this.skipNextRender) {
            this.skipNextRender = false;
            info.cancel();
            return;
        }

        GlStateUtil.blendFunc(770, 771, 1, 0);
    }

    /**
     * delta is used as the alpha. For CUSTOM and NONE, mojangColor's channels are kept and that
     * alpha applied; other types keep -1 with the alpha. Both force the alpha to 0 when
     * noLoadingScreen holds.
     */
    public int getBrandColor(float delta) {
        GraphicsOptionsModule module = moduleHolder.provide();
        // Computed before the module check so the null case can return it.
        int fallbackColor = ColorUtil.withAlphaFloat(-1, delta);
        if (module == null) {
            return fallbackColor;
        }

        if (
            module.getSettings().loadingScreenType != LoadingScreenType.CUSTOM &&
            module.getSettings().loadingScreenType != LoadingScreenType.NONE
        ) {
            return ColorUtil.withAlphaFloat(-1, LoadingScreenRenderer.noLoadingScreen() ? 0.0F : delta);
        }

        int rgb = module.getSettings().mojangColor.getRgb();
        if (module.getSettings().mojangColor.isChroma()) {
            rgb = BaseMatrixTransform.get().rgb();
        }

        return ColorUtil.argbFromFloats(
            ColorUtil.redFloat(rgb),
            ColorUtil.greenFloat(rgb),
            ColorUtil.blueFloat(rgb),
            LoadingScreenRenderer.noLoadingScreen() ? 0.0F : delta
        );
    }

    /**
     * Returns without cancelling unless the module exists, the type is FEATHER and a decoder was
     * created; only then is the default render cancelled and the animation drawn.
     */
    public void renderLoadingScreen(
        SplashOverlayAccessor overlay,
        int mouseX,
        int mouseY,
        float delta,
        CallbackInfo info
    ) {
        this.applyFadeSettings(overlay);
        class_310 minecraft = class_310.method_1551();
        float fadeOutProgress, fadeInProgress, alpha;

        if (moduleHolder.provide() == null) {
            return;
        }

        if (!moduleHolder.provide().getSettings().fade && overlay.f$fadeOutStart() > 1L) {
            minecraft.method_18502(null);
        }

        // Both branches return, so only FEATHER goes on.
        if (moduleHolder.provide().getSettings().loadingScreenType == LoadingScreenType.NONE) {
            return;
        } else if (moduleHolder.provide().getSettings().loadingScreenType != LoadingScreenType.FEATHER) {
            return;
        }

        if (this.avifBuffer == null) {
            this.loadTexture();
        }

        if (this.decoder == null) {
            return;
        }

        info.cancel();
        long now = class_156.method_658();
        // The fade-in start is stamped on the first frame that finds fade-in on and no start yet.
        if (overlay.f$fadeIn() && overlay.f$fadeInStart() == -1L) {
            overlay.f$fadeInStart(now);
        }

        // These use fixed divisors of 1000 and 500, not the fade durations from the settings.
        // Example: 1500 after fadeOutStart gives 1.5, so the first branch below gives alpha 1 −
        // 0.5 = 0.5.
        fadeOutProgress =
            overlay.f$fadeOutStart() > -1L ? (now - overlay.f$fadeOutStart()) / 1000.0F : -1.0F;
        fadeInProgress =
            overlay.f$fadeInStart() > -1L ? (now - overlay.f$fadeInStart()) / 500.0F : -1.0F;

        // Fade-out at 1 or more draws field_1755 underneath, and alpha falls from 1 to 0 as
        // progress goes from 1 to 2. During fade-in, field_1755 is drawn with the real mouse
        // position until progress reaches 1, and alpha rises with progress. Otherwise the frame is
        // cleared to a solid colour with alpha 1.
        if (fadeOutProgress >= 1.0F) {
            if (minecraft.field_1755 != null) {
                minecraft.field_1755.method_25394(RenderMatrices.getDrawContext(), 0, 0, delta);
            }

            alpha = 1.0F - class_3532.method_15363(fadeOutProgress - 1.0F, 0.0F, 1.0F);
        } else if (overlay.f$fadeIn()) {
            if (minecraft.field_1755 != null && fadeInProgress < 1.0F) {
                minecraft.field_1755.method_25394(RenderMatrices.getDrawContext(), mouseX, mouseY, delta);
            }

            alpha = class_3532.method_15363(fadeInProgress, 0.0F, 1.0F);
        } else {
            GlStateUtil.clearColor(0.01176F, 0.06666F, 0.10196F, 1.0F);
            GlStateUtil.clear(16384);
            alpha = 1.0F;
        }

        int imageWidth = this.decoder.getWidth();
        int imageHeight = this.decoder.getHeight();

        class_1041 window = minecraft.method_22683();
        int screenWidth = window.method_4486();
        int screenHeight = window.method_4502();

        // Advances when no frame was shown yet or when the time since lastFrameTime reaches the
        // current frame's duration × 1000. Example: a duration of 0.04 waits 40. The index wraps
        // to 0 after the last frame.
        if (
            this.frameIndex == -1 ||
            class_156.method_658() - this.lastFrameTime >=
            (long) (this.decoder.getFrameDurations()[this.frameIndex] * 1000.0)
        ) {
            if (this.frameBuffer == null) {
                this.frameBuffer = ByteBuffer.allocateDirect(imageWidth * imageHeight * 4);
            }

            this.frameIndex++;
            if (this.frameIndex >= this.decoder.getFrameCount()) {
                this.frameIndex = 0;
            }

            // Only a 0 result uploads the frame into the texture allocated by loadTexture and
            // restarts the timer. Otherwise lastFrameTime is unchanged, so the next call moves on
            // to the following index.
            if (this.decoder.nthFrame(this.frameIndex, this.frameBuffer) == 0) {
                GL11.glBindTexture(3553, this.textureId);
                GL11.glPixelStorei(3314, 0);
                GL11.glPixelStorei(3316, 0);
                GL11.glPixelStorei(3315, 0);
                GL11.glPixelStorei(3317, 4);
                GL11.glTexSubImage2D(
                    3553,
                    0,
                    0,
                    0,
                    imageWidth,
                    imageHeight,
                    6408,
                    5121,
                    this.frameBuffer
                );
                this.lastFrameTime = class_156.method_658();
            }
        }

        // Draws one quad over the whole scaled screen with UVs 0 to 1, tinted by the alpha chosen
        // above.
        CubeRenderer cube = CubeRenderer.get();
        GuiDraw
            .Textured.drawQuad(
                cube.prepare(this.loadingTexture),
                0.0F,
                0.0F,
                0.0F,
                screenWidth,
                screenHeight,
                0.0F,
                0.0F,
                1.0F,
                1.0F,
                ColorUtil.withAlphaFloat(-1, alpha)
            );
        cube.flush();

        // Progress 2.0 (2000 after fadeOutStart) ends the overlay with method_18502(null) and
        // frees the frame buffer.
        if (fadeOutProgress >= 2.0F) {
            minecraft.method_18502(null);
            this.frameBuffer = null;
        }

        // Runs when no fade-out has started, the reload reports done through method_18787, and
        // fade-in is either off or at progress 2 or more. onFinish gets empty on success or the
        // throwable. fadeOutStart is stamped either way, so this block runs only once.
        if (overlay.f$fadeOutStart() == -1L && overlay.f$reload().method_18787() &&
            (!overlay.f$fadeIn() || fadeInProgress >= 2.0F)) {
            try {
                overlay.f$reload().method_18849();
                overlay.f$onFinish().accept(Optional.empty());
            } catch (Throwable e) {
                overlay.f$onFinish().accept(Optional.of(e));
            }

            overlay.f$fadeOutStart(class_156.method_658());
            if (minecraft.field_1755 != null) {
                minecraft.field_1755.method_25423(minecraft, screenWidth, screenHeight);
            }
        }
    }

    /**
     * For types other than CUSTOM and NONE, the alpha argument is passed on unchanged as the fill
     * colour. Otherwise barColor's channels are used with alpha = bar alpha × argument alpha ×
     * 255, rounded. Example: 1.0 × 0.5 × 255 = 127.5, which rounds to 128.
     */
    public void renderColoredBackground(
        SplashOverlayAccessor overlay,
        int x1,
        int y1,
        int x2,
        int y2,
        int alpha
    ) {
        GraphicsOptionsModule module = moduleHolder.provide();
        if (module == null) {
            return;
        }

        if (
            module.getSettings().loadingScreenType != LoadingScreenType.CUSTOM &&
            module.getSettings().loadingScreenType != LoadingScreenType.NONE
        ) {
            LoadingScreenRenderer.fillRect(x1, y1, x2, y2, alpha);
            return;
        }

        int rgb = module.getSettings().barColor.getRgb();
        if (module.getSettings().barColor.isChroma()) {
            rgb = BaseMatrixTransform.get().rgb();
        }

        LoadingScreenRenderer.fillRect(
            x1,
            y1,
            x2,
            y2,
            ColorUtil.argb(
                ColorUtil.getRed(rgb),
                ColorUtil.getGreen(rgb),
                ColorUtil.getBlue(rgb),
                Math.round(ColorUtil.alphaFloat(rgb) * ColorUtil.alphaFloat(alpha) * 255.0F)
            )
        );
    }

    /**
     * Only the first call sets skipNextRender; later calls do nothing.
     */
    public void beginFade() {
        if (!this.fadeStarted) {
            this.fadeStarted = true;
            this.skipNextRender = true;
        }
    }

    /**
     * Returns delta unchanged when no module is available and -1 before fade-in has started.
     * Otherwise the elapsed time is divided by fadeInDuration × 1000.
     */
    public float getFadeInProgress(SplashOverlayAccessor overlay, float delta) {
        GraphicsOptionsModule module = moduleHolder.provide();
        if (module == null) {
            return delta;
        }

        float fadeInDuration = (float) module.getSettings().fadeInDuration * 1000.0F; //NOSONAR
        return overlay.f$fadeInStart() > -1L
            ? (class_156.method_658() - overlay.f$fadeInStart()) / fadeInDuration
            : -1.0F;
    }

    /**
     * Same as getFadeInProgress, using fadeOutStart and fadeOutDuration × 1000.
     */
    public float getFadeOutProgress(SplashOverlayAccessor overlay, float delta) {
        GraphicsOptionsModule module = moduleHolder.provide();
        if (module == null) {
            return delta;
        }

        float fadeOutDuration = (float) module.getSettings().fadeOutDuration * 1000.0F; //NOSONAR
        return overlay.f$fadeOutStart() > -1L
            ? (class_156.method_658() - overlay.f$fadeOutStart()) / fadeOutDuration
            : -1.0F;
    }

    /**
     * Reads the resource into a direct buffer and creates the decoder from it; an IOException is
     * rethrown as RuntimeException. The texture gets storage with no pixel data, and
     * renderLoadingScreen fills it frame by frame. decoder and textureId are stored only after
     * that setup.
     */
    private void loadTexture() {
        AvifDecoder decoder;

        try (ClasspathInputSource resource = ResourceLoader.fromText("/assets/feather/textures/loading.avif")) {
            byte[] b = resource.readBytes();
            this.avifBuffer = ByteBuffer.allocateDirect(b.length);
            this.avifBuffer.put(b);
            // put leaves the position at the end of the data, so it is reset to let the decoder
            // read from the start.
            this.avifBuffer.position(0);
            decoder = AvifDecoder.create(this.avifBuffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if (decoder == null) {
            return;
        }

        int width = decoder.getWidth();
        int height = decoder.getHeight();

        int glGenTextures = GL11.glGenTextures();
        TextureTracker.queueMessage(
            glGenTextures,
            "Loading Screen (" + width + "x" + height + ")",
            1000
        );

        GL11.glBindTexture(3553, glGenTextures);
        GL11.glTexParameteri(3553, 33085, 0);
        GL11.glTexParameteri(3553, 33082, 0);
        GL11.glTexParameteri(3553, 33083, 0);
        GL11.glTexParameterf(3553, 34049, 0.0F);
        GL11.glTexParameteri(3553, 10241, 9729);
        GL11.glTexParameteri(3553, 10240, 9729);
        GL11.glTexParameteri(3553, 10242, 33071);
        GL11.glTexParameteri(3553, 10243, 33071);

        GL11.glPixelStorei(3314, 0);
        GL11.glPixelStorei(3316, 0);
        GL11.glPixelStorei(3315, 0);
        GL11.glPixelStorei(3317, 4);

        GL11.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, (ByteBuffer) null);

        this.decoder = decoder;
        this.textureId = glGenTextures;
        this.loadingTexture.getState().setTexture(this.textureId);
    }

    /**
     * True only when the module exists, defaultLoadingScreen has been set false and the type is
     * NONE.
     */
    private static boolean noLoadingScreen() {
        GraphicsOptionsModule module = moduleHolder.provide();
        return module != null && !GraphicsOptionsModule.defaultLoadingScreen &&
            module.getSettings().loadingScreenType == LoadingScreenType.NONE;
    }

    private static void fillRect(int x1, int y1, int x2, int y2, int color) {
        RenderMatrices.getDrawContext().method_25294(x1, y1, x2, y2, color);
    }
}
