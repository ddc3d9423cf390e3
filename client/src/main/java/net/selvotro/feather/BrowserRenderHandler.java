/*
 * Takes frames from an off-screen CEF browser and draws them as a textured quad in the game's GUI
 * pass. Software frames arrive through onPaint as BGRA buffers and go into an OpenGL texture. The
 * whole texture is reallocated when the size changes, and otherwise only the dirty rectangle is
 * copied. Hardware-accelerated frames arrive as shared handles that SharedTexture opens into the
 * texture. The texture, shared texture and pipeline are created on first use, and on Windows and
 * Linux painting is handed to the render executor and waited for. Input, navigation and editing
 * calls go straight to the browser, while show and resize in software mode start a short zoom
 * nudge that later paints step back to zero.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import java.awt.Rectangle;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import net.selvotro.fcef.CefApp;
import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.CefRect;
import net.selvotro.fcef.handler.CefRenderHandler;
import net.selvotro.fcef.renderer.SharedTexture;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_287;
import net.minecraft.class_290;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL11.GL_RGBA;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T;
import static org.lwjgl.opengl.GL11.GL_UNPACK_ALIGNMENT;
import static org.lwjgl.opengl.GL11.GL_UNPACK_ROW_LENGTH;
import static org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_PIXELS;
import static org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_ROWS;
import static org.lwjgl.opengl.GL11.glBindTexture;
import static org.lwjgl.opengl.GL11.glDeleteTextures;
import static org.lwjgl.opengl.GL11.glGenTextures;
import static org.lwjgl.opengl.GL11.glGetInteger;
import static org.lwjgl.opengl.GL11.glPixelStorei;
import static org.lwjgl.opengl.GL11.glTexImage2D;
import static org.lwjgl.opengl.GL11.glTexParameteri;
import static org.lwjgl.opengl.GL11.glTexSubImage2D;
import static org.lwjgl.opengl.GL12.GL_BGRA;
import static org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_MAX_LEVEL;
import static org.lwjgl.opengl.GL12.GL_UNSIGNED_INT_8_8_8_8_REV;
import static org.lwjgl.opengl.GL13.GL_TEXTURE0;
import static org.lwjgl.opengl.GL31.GL_TEXTURE_RECTANGLE;

public class BrowserRenderHandler implements CefRenderHandler {
    /**
     * Sort value given to every draw call this handler submits.
     */
    public static final long NO_ID = -1;
    /**
     * Shared by all instances. Callers submit work with submitAsync and block on the returned
     * future.
     */
    private static final MainThreadExecutor renderExecutor = new MainThreadExecutor();

    private final Provider<ShaderManager> shaderManagerProvider = GuiceServices.getProvider(ShaderManager.class);
    private final Provider<BufferBatcher> bufferBuilderProvider = GuiceServices.getProvider(BufferBatcher.class);
    private final Provider<RenderGraphExecutor> renderSystemProvider = GuiceServices.getProvider(RenderGraphExecutor.class);

    private final CefBrowser browser;
    private final boolean hardwareAccelerated;
    private final Rectangle viewport = new Rectangle(
            0,
            0,
            WindowHelper.getWidth(),
            WindowHelper.getHeight()
    );

    /**
     * Created in ensureInitialized only when hardware-accelerated, or on the first
     * onAcceleratedPaint call. It stays null in software mode.
     */
    private SharedTexture sharedTexture;

    /**
     * 0 means no texture exists: render returns early and deleteTexture does nothing.
     */
    private int textureId = 0;
    /**
     * GL_TEXTURE_RECTANGLE only on macOS with hardware acceleration, otherwise GL_TEXTURE_2D.
     * Rectangle textures take coordinates in pixels rather than 0..1, which render accounts for.
     */
    private final int textureTarget;

    private boolean initialized = false;

    /**
     * Size of the last full upload; a frame of any other size makes uploadFrame reallocate the
     * texture with glTexImage2D.
     */
    private int bufferWidth = 0;
    private int bufferHeight = 0;

    /**
     * In hardware mode render draws nothing until a shared handle has been opened successfully.
     */
    private boolean frameReady = false;

    /**
     * onAcceleratedPaint skips a handle equal to this one; it starts at 0.
     */
    private long lastSharedHandle = 0;
    private long pendingHandle = 0;

    private int frameCounter = 0;

    private boolean visible = false;

    /**
     * Nudge state: zoomStep counts calls to stepZoomAnimation while zoomAnimating is true.
     */
    private boolean zoomAnimating = false;
    private int zoomStep = 0;

    /**
     * Set once by ensureInitialized through markReady and never cleared.
     */
    private boolean ready = false;

    /**
     * Standard position/texture shader; loadShader replaces it with the rectangle-texture shader
     * on macOS.
     */
    private ShaderProgramKey uiShader = CoreShaders.getPositionTexShader();
    private Pipeline uiRenderTarget;

    private boolean paintOnRenderThread;

    /**
     * Builds the pipeline once, on the first render. It uses no depth test and ONE,
     * ONE_MINUS_SRC_ALPHA blending for both colour and alpha, which is premultiplied-alpha
     * compositing.
     */
    private void ensureRenderTarget() {
        if (uiRenderTarget != null) return;

        loadShader();

        RenderPipeline3.Builder builder = new RenderPipeline3.Builder()
                .setShader(uiShader)
                .setDepthTest(false, DepthFunction.ALWAYS)
                .setBlendFactors(
                        BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA,
                        BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA
                );
        this.uiRenderTarget = new Pipeline("fui", builder);
    }

    /**
     * Runs only on macOS. It compiles the rectangle-texture shader through the shader manager and
     * keeps it. A compile or read failure is rethrown as a RuntimeException that carries only the
     * original message.
     */
    private void loadShader() {
        if (!DesktopHelper.isMacOs()) {
            return;
        }

        try {
            ShaderProgramKey shader = ShaderProgramKey.create(class_290.field_1585, "fui/position_tex_rect.glsl");
            shaderManagerProvider.get().getProgram(shader);
            this.uiShader = shader;
        } catch (ShaderCompileException | IOException e) {
            throw new RuntimeException("Failed to create FUI shader: " + e.getMessage());
        }
    }

    /**
     * hardwareAccelerated is true only when CefApp reports acceleration status 1, and it fixes the
     * texture target for the handler's lifetime.
     */
    protected BrowserRenderHandler(CefBrowser browser) {
        this.browser = browser;
        this.hardwareAccelerated = CefApp.getInstance()
                .getHardwareAccelerationStatus() == 1;

        if (DesktopHelper.isMacOs() && this.hardwareAccelerated) {
            textureTarget = GL_TEXTURE_RECTANGLE;
        } else {
            textureTarget = GL_TEXTURE_2D;
        }

        // Windows and Linux paint on the render executor; other platforms paint inside the CEF
        // callback.
        paintOnRenderThread = DesktopHelper.isWindows() || DesktopHelper.isLinux();
    }

    /**
     * Runs once. The GL texture is created before the shared texture because SharedTexture wraps
     * its id. In software mode on macOS the shader is reset to the standard one, since there is no
     * rectangle texture to sample.
     */
    private void ensureInitialized() {
        if (initialized) return;

        createTexture();
        createSharedTexture();
        if (DesktopHelper.isMacOs() && !this.hardwareAccelerated) {
            this.uiShader = CoreShaders.getPositionTexShader();
        }

        initialized = true;
        markReady();
    }

    /**
     * Works on texture unit 0 and restores the previously recorded binding afterwards, so the
     * game's texture state is left as found. Linear filtering and edge clamping apply to every
     * frame later uploaded into this texture.
     */
    private void createTexture() {
        GlStateManager._activeTexture(GL_TEXTURE0);
        DefaultStateManager.DEFAULT_INSTANCE.recordTextureBinding(this.textureTarget);

        textureId = glGenTextures();
        GraphicsDebugBridge.queueMessage(textureId, "FUIBrowser (" + viewport.width + "x" + viewport.height + ")", 1000);
        glBindTexture(this.textureTarget, textureId);

        glTexParameteri(this.textureTarget, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(this.textureTarget, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(this.textureTarget, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(this.textureTarget, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        DefaultStateManager.DEFAULT_INSTANCE.restoreTextureBinding();
    }

    /**
     * Leaves textureId at 0, so render skips drawing and a second call does nothing.
     */
    private void deleteTexture() {
        if (textureId != 0) {
            glDeleteTextures(textureId);
            textureId = 0;
        }
    }

    private void createSharedTexture() {
        if (hardwareAccelerated) {
            sharedTexture = new SharedTexture(textureId);
        }
    }

    private void closeSharedTexture() {
        if (sharedTexture != null) {
            sharedTexture.close();
            sharedTexture = null;
        }
    }

    /**
     * Blocks the caller until the runnable finishes on the render executor. An interrupt is
     * swallowed, and an exception thrown by the runnable is only printed.
     */
    private static void runOnRenderThread(Runnable runnable) {
        CompletableFuture<?> future = renderExecutor.submitAsync(runnable);
        try {
            future.get();
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaint(@NotNull CefBrowser browser, boolean popup, CefRect rect, @NotNull ByteBuffer buffer, int width, int height) {
        // Popup frames are dropped; only the main view is drawn.
        if (popup) return;

        // When run on the executor, onPaint does not return until the upload is done, because
        // runOnRenderThread waits on the future.
        if (paintOnRenderThread) {
            runOnRenderThread(() -> paintFrame(rect, buffer, width, height));
        } else {
            paintFrame(rect, buffer, width, height);
        }
    }

    private void paintFrame(CefRect rect, @NotNull ByteBuffer buffer, int width, int height) {
        uploadFrame(rect, buffer, width, height, false);
    }

    /**
     * Saves the four unpack settings, sets rows to width pixels with byte alignment, and restores
     * the settings afterwards so other uploads are unaffected. A size change uploads the whole
     * buffer as a new texture image. Otherwise only rect is copied, and SKIP_PIXELS/SKIP_ROWS
     * point into the full-frame buffer. For width 800 and rect at (10, 20), reading starts at
     * pixel 20 * 800 + 10 = 16010.
     */
    private void uploadFrame(CefRect rect, @NotNull ByteBuffer buffer, int width, int height, boolean fullUpload) {
        ensureInitialized();

        GlStateManager._activeTexture(GL_TEXTURE0);
        DefaultStateManager.DEFAULT_INSTANCE.recordTextureBinding(this.textureTarget);

        glBindTexture(GL_TEXTURE_2D, textureId);

        int prevAlignment = glGetInteger(GL_UNPACK_ALIGNMENT);
        int prevRowLength = glGetInteger(GL_UNPACK_ROW_LENGTH);
        int prevSkipPixels = glGetInteger(GL_UNPACK_SKIP_PIXELS);
        int prevUnpackSkipRows = glGetInteger(GL_UNPACK_SKIP_ROWS);

        glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
        glPixelStorei(GL_UNPACK_ROW_LENGTH, width);

        if (fullUpload || this.bufferWidth != width || this.bufferHeight != height) {
            this.bufferWidth = width;
            this.bufferHeight = height;

            glPixelStorei(GL_UNPACK_SKIP_PIXELS, 0);
            glPixelStorei(GL_UNPACK_SKIP_ROWS, 0);

            glTexImage2D(
                    GL_TEXTURE_2D,
                    0,
                    GL_RGBA,
                    width,
                    height,
                    0,
                    GL_BGRA,
                    GL_UNSIGNED_INT_8_8_8_8_REV,
                    buffer
            );

            // A size change from a paint starts the zoom nudge; a fullUpload does not.
            if (!fullUpload) {
                startZoomAnimation();
            }
        } else {
            glPixelStorei(GL_UNPACK_SKIP_PIXELS, rect.x);
            glPixelStorei(GL_UNPACK_SKIP_ROWS, rect.y);

            glTexSubImage2D(
                    GL_TEXTURE_2D,
                    0,
                    rect.x,
                    rect.y,
                    rect.width,
                    rect.height,
                    GL_BGRA,
                    GL_UNSIGNED_INT_8_8_8_8_REV,
                    buffer
            );
        }

        glPixelStorei(GL_UNPACK_ALIGNMENT, prevAlignment);
        glPixelStorei(GL_UNPACK_ROW_LENGTH, prevRowLength);
        glPixelStorei(GL_UNPACK_SKIP_PIXELS, prevSkipPixels);
        glPixelStorei(GL_UNPACK_SKIP_ROWS, prevUnpackSkipRows);

        DefaultStateManager.DEFAULT_INSTANCE.restoreTextureBinding();

        // Each upload advances a running zoom nudge by one step.
        stepZoomAnimation();
    }

    /**
     * Opens each distinct handle once; a repeat of the last handle is ignored.
     */
    @Override
    public void onAcceleratedPaint(@NotNull CefBrowser browser, boolean popup, long sharedHandle) {
        if (popup) return;

        if (sharedHandle == this.lastSharedHandle) {
            return;
        }
        this.lastSharedHandle = sharedHandle;
        openSharedHandle(sharedHandle);
    }

    /**
     * On the first call it creates the shared texture and the GL texture and marks the frame ready
     * and initialized. Each call then binds the texture as a rectangle texture, opens the handle
     * into it, limits it to its base level and unbinds.
     */
    private void openSharedHandle(long handle) {
        if (!initialized) {
            sharedTexture = new SharedTexture(Integer.MAX_VALUE);
            frameReady = true;
            initialized = true;
            createTexture();
        }

        stepZoomAnimation();

        glBindTexture(GL_TEXTURE_RECTANGLE, textureId);
        sharedTexture.open(handle);
        glTexParameteri(GL_TEXTURE_RECTANGLE, GL_TEXTURE_MAX_LEVEL, 0);
        glBindTexture(GL_TEXTURE_RECTANGLE, 0);
    }

    /**
     * Always runs on the render executor and waits for it. open=true brings a new handle to open;
     * false repaints with the current one.
     */
    @Override
    public void onAcceleratedPaint2(@NotNull CefBrowser browser, boolean popup, long sharedHandle, boolean open) {
        if (popup) return;

        try {
            renderExecutor.submitAsync(() -> openAndPaint(sharedHandle, open)).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * A failed open leaves frameReady false, so render skips drawing until a later open succeeds;
     * a repaint without a prior successful open does nothing.
     */
    private void openAndPaint(long handle, boolean open) {
        if (open) {
            ensureInitialized();
            frameReady = sharedTexture.open(handle);
            if (!frameReady) return;
            startZoomAnimation();
        } else {
            if (!frameReady) return;
        }
        stepZoomAnimation();
    }

    /**
     * Repeated calls during a running nudge do not restart it.
     */
    private void startZoomAnimation() {
        if (!zoomAnimating) {
            zoomAnimating = true;
            zoomStep = 0;
        }
    }

    // Nudges the zoom level slightly for a few steps, then resets it to 0.
    private void stepZoomAnimation() {
        // From step 0, successive calls set zoom 0.0, 0.005 and 0.010; the fourth call (step 3)
        // resets it to 0.0 and ends the nudge.
        if (zoomAnimating) {
            if (zoomStep > 2) {
                zoomAnimating = false;
                browser.setZoomLevel(0.0);
            } else {
                browser.setZoomLevel(zoomStep * 0.005);
            }
            zoomStep++;
        }
    }

    /**
     * Draws the texture as a quad from (0, 0) to (width, height) and submits it to the UI pass of
     * the GUI_END phase. Nothing is drawn during the loading screen or before a texture exists. In
     * hardware mode nothing is drawn before a frame is ready either.
     */
    public void render(int width, int height) {
        if (LoadingScreenTracker.isActive()) return;
        if (textureId == 0) return;

        ensureRenderTarget();

        float uMax = 1.0F;
        float vMax = 1.0F;
        float vMin = 0.0F;

        if (hardwareAccelerated) {
            if (!frameReady) return;

            // Rectangle textures are addressed in pixels, so a 1920x1080 viewport gives u from 0
            // to 1920 and v from 0 to 1080. The 2D hardware branch swaps vMin and vMax, flipping
            // the image vertically compared with software frames.
            if (this.textureTarget == GL_TEXTURE_RECTANGLE) {
                uMax = viewport.width;
                vMax = viewport.height;
                vMin = 0.0F;
            } else {
                uMax = 1.0F;
                vMax = 0.0F;
                vMin = 1.0F;
            }
        }

        uiRenderTarget.getState().bindTexture(textureId);
        class_287 buffer = bufferBuilderProvider.get().getBuffer("FUIBrowser", uiRenderTarget, 4);

        VertexBuilder builder = DrawHelper.getBuffer();
        float depth = 0.0F;

        // Four corners in order: (0, height), (width, height), (width, 0), (0, 0); the corner at y
        // = 0 gets vMin.
        builder.transformedPosition((float) 0, height, depth).texture((float) 0, vMax).finish(buffer);
        builder.transformedPosition(width, height, depth).texture(uMax, vMax).finish(buffer);
        builder.transformedPosition(width, (float) 0, depth).texture(uMax, vMin).finish(buffer);
        builder.transformedPosition((float) 0, (float) 0, depth).texture(0, vMin).finish(buffer);

        PhaseRenderPass pass = renderSystemProvider.get().getPassRegistry().findPass(RenderPhase.GUI_END, UiFramebufferRenderPass.class);

        // The shared texture is passed only on Windows in hardware mode, where the draw call locks
        // it while drawing; elsewhere null means no locking.
        SharedTextureDrawCall drawCall = new SharedTextureDrawCall(
                uiRenderTarget,
                buffer,
                (hardwareAccelerated && DesktopHelper.isWindows()) ? sharedTexture : null,
                NO_ID,
                (float) 0
        );
        pass.submit(drawCall);
    }


    public void sendKeyEvent(
            int type, int modifiers, int windowsKeyCode,
            int nativeKeyCode, boolean isSystemKey, char character, char characterWithModifiers) {
        browser.sendKeyEvent(type, modifiers, windowsKeyCode, nativeKeyCode, isSystemKey, character, characterWithModifiers);
    }

    public void sendMouseClickEvent(int x, int y, int modifiers, int button, boolean mouseUp, int clickCount) {
        browser.sendMouseClickEvent(x, y, modifiers, button, mouseUp, clickCount);
    }

    public void sendMouseMoveEvent(int x, int y, int modifiers, boolean mouseLeave) {
        browser.sendMouseMoveEvent(x, y, modifiers, mouseLeave);
    }

    public void sendMouseWheelEvent(int x, int y, int modifiers, int amount, int wheelRotation) {
        browser.sendMouseWheelEvent(x, y, modifiers, amount, wheelRotation);
    }

    /**
     * In hardware mode the browser is never hidden, while show still works.
     */
    public final void hide() {
        if (hardwareAccelerated) return;

        if (visible) {
            browser.setVisibility(false);
            visible = false;
        }
    }

    /**
     * In software mode, showing starts a nudge at zoom 0.003 that later paints step back to 0.
     */
    public final void show() {
        if (!visible) {
            browser.setVisibility(true);
            if (!hardwareAccelerated) {
                this.zoomAnimating = true;
                this.zoomStep = 0;
                browser.setZoomLevel(0.003);
            }
            visible = true;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only records the size; resize sends it to the browser.
     */
    public void setSize(int width, int height) {
        viewport.setSize(width, height);
    }

    /**
     * Software mode also restarts the zoom nudge at 0.003 after resizing.
     */
    public void resize() {
        if (hardwareAccelerated) {
            browser.resize(viewport.width, viewport.height);
        } else {
            this.zoomAnimating = true;
            this.zoomStep = 0;

             browser.resize(viewport.width, viewport.height);
             browser.setZoomLevel(0.003);
        }
    }

    /**
     * Called by ensureInitialized once the texture exists.
     */
    final void markReady() {
        this.ready = true;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public void executeJavaScript(String code, String url, int line) {
        browser.executeJavaScript(code, url, line);
    }

    public void setFocus(boolean flag) {
        browser.setFocus(flag);
    }

    public CefFrame getFocusedFrame() {
        return browser.getFocusedFrame();
    }

    /**
     * Returns the live rectangle that setSize changes, not a copy.
     */
    public Rectangle getViewport(BrowserRenderHandler handler) {
        return viewport;
    }

    public String getURL() {
        return browser.getUrl();
    }

    public void loadUrl(String url) {
        browser.loadUrl(url);
    }

    public void postMessage(String str) {
        browser.postMessage(str);
    }

    /**
     * Closes the browser before releasing the shared texture and deleting the GL texture;
     * textureId returns to 0, so render stops drawing.
     */
    public void close() {
        browser.closeBrowser();
        closeSharedTexture();
        deleteTexture();
    }

    public void undo() {
        browser.undo();
    }

    public void redo() {
        browser.redo();
    }

    public void cut() {
        browser.cut();
    }

    public void copy() {
        browser.copy();
    }

    public void paste() {
        browser.paste();
    }

    public void selectAll() {
        browser.selectAll();
    }

    /**
     * Draw command that holds the shared texture's lock for the length of the draw when a texture
     * is given, and draws plainly when it is null.
     */
    static class SharedTextureDrawCall extends BufferedDrawCommand {

        @Nullable
        private final SharedTexture texture;

        public SharedTextureDrawCall(Pipeline pipelineType, class_287 vertexBuffer, @Nullable SharedTexture sharedTexture, long sort, float depth) {
               super(pipelineType.getPipeline(), pipelineType.getState(), vertexBuffer, sort, depth);
               this.texture = sharedTexture;
        }

        @Override
        public void render(PassContext renderPassContext) {
            if (texture != null) {
                texture.lock();
            }
            super.render(renderPassContext);
            if (texture != null) {
                texture.unlock();
            }
        }
    }
}
