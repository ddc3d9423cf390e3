/*
 * Adapts an offscreen browser peer into a GUI layer that draws itself once per render() call.
 * Frames arrive either as BGRA pixel buffers (software path, uploaded whole or by damaged
 * rectangle) or as shared GPU handles (accelerated path, opened or imported into a GL texture).
 * Each paint path records the texture size, sets needsRedraw and advances a short zoom ramp.
 * render() then submits a full-screen quad sampling that texture in the GUI_END phase. Every peer
 * call is guarded by isAvailable(), so after markGone() or dispose() they all become no-ops. Two
 * watchdogs, one for shared-texture open failures and one for missing frames, decide through
 * fallbackActive whether the vanilla menu replaces the browser.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.ARBTextureRectangle.GL_TEXTURE_RECTANGLE_ARB;
import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL11.GL_NO_ERROR;
import static org.lwjgl.opengl.GL11.GL_RGBA8;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T;
import static org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_MAX_LEVEL;
import static org.lwjgl.opengl.GL13.GL_TEXTURE0;

import java.awt.Rectangle;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.EXTMemoryObject;
import org.lwjgl.opengl.EXTMemoryObjectWin32;
import org.lwjgl.opengl.GL11;

public class FuiBrowser implements CefRenderHandler {

    private static final FeatherAssert log = Assertions.forName("FUIBrowser");

    /**
     * Short.MAX_VALUE is 32767, so this evaluates to 32767 * 2 + 1 = 65535, the largest unsigned
     * 16-bit value; the 2L operand makes the whole expression a long.
     */
    public static final long maxUnsignedShort = Short.MAX_VALUE * 2L + 1;
    /**
     * Static, so every instance shares one executor; runOnRenderThread, runAndWait and
     * onAcceleratedPaint2 all queue their work on it.
     */
    private static final MainThreadExecutor renderThread = new MainThreadExecutor();

    private final Provider<ShaderManager> stateProvider = GuiceServices.getProvider(ShaderManager.class);
    /**
     * Resolved through get() inside render() when the browser quad is submitted.
     */
    private final Provider<PhaseSceneQueue> renderPipelineProvider = GuiceServices.getProvider(PhaseSceneQueue.class);

    /**
     * Null means there is no peer: the constructor takes the software setup and marks the instance
     * ready, and isAvailable() is then always false, so every peer call is skipped.
     */
    @Nullable
    private final BrowserControl browser;
    /**
     * True only through the package constructor. Remote instances skip local texture creation in
     * initialize() and render from the RHI texture without a shared-texture wrapper.
     */
    private final boolean remote;
    /**
     * Not final: importMemoryHandle() switches it on and paintDamage() switches it off. It chooses
     * the branch taken in render(), show(), resizeBrowser() and checkFramePresentable().
     */
    private boolean hardwareAccelerated;
    /**
     * Starts at the window size read at construction. setViewportSize() changes it,
     * resizeBrowser() pushes it to the peer, and render() uses it as texel-space UVs for rectangle
     * textures.
     */
    private final Rectangle viewport = new Rectangle(0, 0, WindowInfo.getWidth(), WindowInfo.getHeight());

    /**
     * Created by createSharedTexture() or lazily on the first accelerated paint, and nulled by
     * releaseSharedTexture().
     */
    private volatile SharedTexture importedTexture;
    private volatile boolean closed;

    /**
     * 0 means no GL texture. The id is either generated and owned here (createTexture) or borrowed
     * from a GL-backed RHI texture (recreateBgraTexture); ownsTexture tells the two apart.
     */
    private int textureId = 0;

    /**
     * Non-zero only after importMemoryHandle(); releaseTexture() deletes it.
     */
    private int memoryObjectId = 0;
    @Nullable
    private RhiTexture texture;

    /**
     * Decides whether releaseTexture() calls glDeleteTextures itself; borrowed ids are freed only
     * by closing the RHI wrapper.
     */
    private boolean ownsTexture;

    /**
     * Fixed at construction: a rectangle texture on macOS with acceleration, otherwise 2D.
     */
    private final TextureTarget2 textureTarget;

    /**
     * Guards initialize(). importMemoryHandle() and handleAcceleratedPaint() also set it directly
     * so that initialize() later creates nothing extra.
     */
    private boolean initialized = false;

    /**
     * Size of the current texture. uploadFrame() compares incoming frames against it, and the
     * initial 0 x 0 forces the first frame to create a texture.
     */
    private int textureWidth = 0;
    private int textureHeight = 0;

    /**
     * Result of the most recent shared-texture open or import; on the accelerated path, render()
     * and the frame watchdog both depend on it.
     */
    private volatile boolean sharedTextureReady = false;

    /**
     * Starts at 0, so an accelerated paint whose handle is 0 is also dropped by the duplicate
     * check.
     */
    private long lastSharedHandle = 0L;

    /**
     * Set by every successful frame path. render() never clears it, so once set the quad is
     * resubmitted on each call; in the shown code only releaseTexture(), show() and
     * resizeBrowser() reset it to false.
     */
    private boolean needsRedraw = false;

    /** Milliseconds timestamp of the first failed shared-texture open since the last success (0 = none outstanding). */
    private volatile long openFailureSince = 0L;
    /** Time the browser was first observed without a presentable frame (0 = presenting fine). */
    private long noFrameSince = 0L;
    /** Set once the fallback marker has been written after a failed open or a sustained frame gap. */
    private boolean openFailureReported = false;
    /** True while the browser has produced no presentable frames for too long, failed to load its page or is gone;
     *  cleared once a frame is presentable again (see checkFramePresentable). */
    private volatile boolean fallbackActive = false;
    /** Set when the page failed to load; keeps the fallback active until clearFallback(). */
    private volatile boolean loadFailed = false;

    private long pendingTimestamp = 0;
    private int pendingCount = 0;

    /**
     * Starts true so that the first show() makes the peer visible.
     */
    private boolean hidden = true;
    /**
     * Set by show() on the accelerated path; for 50 ms afterwards render() draws nothing (see
     * isInputSettling).
     */
    private boolean inputSettling = false;
    private long inputSettleStart = 0;
    /**
     * While ramping, applyZoomStep() nudges the peer's zoom on each frame event before restoring
     * zoomLevel.
     */
    private boolean zoomRamping = false;
    private int zoomStep = 0;

    /**
     * Target zoom requested by callers; during a ramp it is applied only when the ramp ends.
     */
    private volatile double zoomLevel = 0;
    /**
     * Null until the first setVisible call. show() treats null as visible, and applyPageVisible()
     * never dedupes against null.
     */
    @Nullable
    private Boolean pageVisible = null;

    private boolean ready = false;

    /**
     * Null only when there is no peer, in which case render() returns before using it.
     */
    @Nullable
    private final RenderPipeline3 pipeline;
    /**
     * True on Windows and Linux, where onPaint() hands each frame to the render thread and blocks
     * until it is uploaded.
     */
    private boolean paintOnRenderThread;

    /**
     * Acceleration needs all three: a peer, a hardware acceleration status from CefApp equal to 1,
     * and the OpenGL debug flag.
     */
    protected FuiBrowser(@Nullable CefBrowser cefBrowser) {
        this(cefBrowser == null ? null : new CefBrowserControl(cefBrowser),
                cefBrowser != null
                        && CefApp.getInstance().getHardwareAccelerationStatus() == 1
                        && DebugFlags.isOpenGl(),
                false);
    }

    /**
     * Builds a remote instance over an arbitrary peer; hardware acceleration is taken from the
     * caller as given.
     */
    FuiBrowser(BrowserControl peer, boolean hardwareAccel) {
        this(peer, hardwareAccel, true);
    }

    private FuiBrowser(@Nullable BrowserControl cefBrowser, boolean hardwareAccel, boolean remote) {
        this.browser = cefBrowser;
        this.remote = remote;

        // With no peer no frame will ever arrive, so readiness is granted immediately and no
        // pipeline is built.
        if (cefBrowser == null) {
            this.hardwareAccelerated = false;
            this.textureTarget = TextureTarget2.TEXTURE_2D;
            this.paintOnRenderThread = false;
            this.pipeline = null;
            markReady();
        } else {
            this.hardwareAccelerated = hardwareAccel;
            if (Platform2.isMacOS() && this.hardwareAccelerated) {
                this.textureTarget = TextureTarget2.TEXTURE_RECTANGLE_ARB;
            } else {
                this.textureTarget = TextureTarget2.TEXTURE_2D;
            }
            // macOS is the only platform listed that is not in this check, so there paint
            // callbacks upload on the calling thread.
            this.paintOnRenderThread = Platform2.isWindows() || Platform2.isLinux();

            var shader = FullscreenShaderBuilder.blit();
            // Rectangle textures need a dedicated shader; the discard variant replaces the plain
            // blit used everywhere else.
            if (Platform2.isMacOS() && this.hardwareAccelerated) {
                shader = FullscreenShaderBuilder.create("effects/macos_rect.glsl")
                        .withDiscard().build();
            }

            // ONE / ONE_MINUS_SRC_ALPHA for both colour and alpha is premultiplied-alpha blending,
            // so the browser image is composited over the game without culling or depth state.
            var pipelineBuilder = new RenderPipeline3.Builder()
                    .setShader(shader)
                    .setPrimitiveType(PrimitiveType.TRIANGLES)
                    .resetDepthState()
                    .disableCulling()
                    .setBlendFactors(
                            BlendFactor.ONE,
                            BlendFactor.ONE_MINUS_SRC_ALPHA,
                            BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA);
            this.pipeline = pipelineBuilder.build();
        }
    }

    /** True only while a browser exists and has not been closed or marked gone. Callers skip work entirely
     *  otherwise instead of re-throwing each tick. */
    private boolean isAvailable() {
        return browser != null && !closed;
    }

    /**
     * Only flags the instance; the peer is not closed here. dispose() later sees closed, skips
     * browser.close(), and still releases the textures.
     */
    void markGone() {
        closed = true;
        fallbackActive = true;
    }

    /**
     * Guards a peer call: skipped once the browser is gone, and a failing call marks it gone instead of throwing
     * out of a render or tick path.
     */
    private void runIfAvailable(@NotNull Runnable action) {
        if (!isAvailable()) {
            return;
        }
        try {
            action.run();
        } catch (RuntimeException exception) {
            markGone();
            CefManager.LOGGER.warn("browser call failed, treating the browser as gone", exception);
        }
    }

    /**
     * Idempotent. Only accelerated local instances create the GL texture and its SharedTexture
     * here, and createTexture must come first because the SharedTexture is built from textureId.
     * The software path creates its texture lazily in uploadFrame().
     */
    private void initialize() {
        if (this.initialized)
            return;

        if (this.hardwareAccelerated && !this.remote) {
            this.createTexture();
            this.createSharedTexture();
        }

        this.initialized = true;
        this.markReady();
    }

    /**
     * Generates a texture name with linear filtering and edge clamping but allocates no storage;
     * storage comes later from a shared-handle open or a memory import. The previous binding on
     * unit 0 is saved before the bind and restored afterwards, so the caller's GL state is left as
     * it was.
     */
    private void createTexture() {
        GlState.activeTexture(GL_TEXTURE0);
        RenderStates.INSTANCE.saveTextureBinding(textureTarget.getTarget());

        this.textureId = GL11.glGenTextures();

        int target = textureTarget.getTarget();
        GL11.glBindTexture(target, this.textureId);
        GL11.glTexParameteri(target, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        GL11.glTexParameteri(target, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        GL11.glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        RenderStates.INSTANCE.resetTextureBinding();

        GlDebugMarkers.labelObject(GlObjectType.TEXTURE, this.textureId,
                String.format("FUIBrowser (%dx%d)", viewport.width, viewport.height));

        // The wrapper's dimension follows textureTarget, so rectangle textures are exposed as
        // TEXTURE_RECTANGLE to the RHI.
        this.texture = DebugFlags.getInstance().wrapGlTextureWithDimension(textureId,
                textureTarget == TextureTarget2.TEXTURE_RECTANGLE_ARB
                        ? TextureTarget.TEXTURE_RECTANGLE : TextureTarget.TEXTURE_2D);
        this.ownsTexture = true;
    }

    /**
     * Owned ids are deleted directly, while a borrowed id is freed only by texture.close(). Both
     * branches zero textureId, and the memory object is deleted last. textureWidth and
     * textureHeight are left untouched.
     */
    private void releaseTexture() {
        if (this.ownsTexture && this.textureId != 0) {
            GL11.glDeleteTextures(this.textureId);
            this.textureId = 0;
            this.ownsTexture = false;
        }
        if (this.texture != null) {
            this.texture.close();
            this.texture = null;
            this.textureId = 0;
        }
        if (this.memoryObjectId != 0) {
            EXTMemoryObject.glDeleteMemoryObjectsEXT(this.memoryObjectId);
            this.memoryObjectId = 0;
        }
        this.needsRedraw = false;
    }

    private void createSharedTexture() {
        // Wraps whatever textureId currently holds, so it has to run after createTexture().
        if (this.hardwareAccelerated)
            this.importedTexture = new SharedTexture(this.textureId);
    }

    private void releaseSharedTexture() {
        if (this.importedTexture != null) {
            this.importedTexture.close();
            this.importedTexture = null;
        }
    }

    /**
     * Fire-and-forget: returns without waiting for the runnable.
     */
    static void runOnRenderThread(Runnable runnable) {
        renderThread.execute(runnable);
    }

    /**
     * Imports a shared-memory handle published by the CEF host as the backing storage of a GL texture,
     * which {@link #render()} then presents.
     */
    void importMemoryHandle(long kmtHandle, int width, int height) {
        if (!isAvailable()) {
            return;
        }
        // Marking the instance initialized and accelerated keeps a later initialize() from
        // creating a second texture over the imported one.
        this.hardwareAccelerated = true;
        this.initialized = true;
        this.markReady();

        // Any earlier texture and memory object are freed before a fresh texture name receives the
        // imported storage.
        releaseTexture();
        this.createTexture();

        // Drains up to 16 pending errors so the glGetError check below reflects only the import
        // calls.
        clearGlErrors();
        this.memoryObjectId = EXTMemoryObject.glCreateMemoryObjectsEXT();
        EXTMemoryObjectWin32.glImportMemoryWin32HandleEXT(this.memoryObjectId, 0, EXTMemoryObjectWin32.GL_HANDLE_TYPE_D3D11_IMAGE_KMT_EXT, kmtHandle);

        RenderStates.INSTANCE.saveTextureBinding(GL_TEXTURE_2D);
        GL11.glBindTexture(GL_TEXTURE_2D, this.textureId);
        // One mip level of RGBA8 at width x height, backed by the imported memory object at offset
        // 0.
        EXTMemoryObject.glTexStorageMem2DEXT(GL_TEXTURE_2D, 1, GL_RGBA8, width, height, this.memoryObjectId, 0);
        RenderStates.INSTANCE.resetTextureBinding();

        int error = GL11.glGetError();
        this.sharedTextureReady = (error == GL_NO_ERROR);
        // A failed import starts the open-failure timer that checkOpenTimeout() watches; a success
        // resets it.
        updateOpenFailure(this.sharedTextureReady);
        if (!this.sharedTextureReady) {
            CefManager.LOGGER.warn("Could not import the CEF host's shared texture {} ({}x{}): GL error {}",
                    kmtHandle, width, height, error);
        } else {
            this.textureWidth = width;
            this.textureHeight = height;
            this.needsRedraw = true;
            // Starts a zoom ramp and applies its first step right away.
            startZoomRamp();
            applyZoomStep();
        }
    }

    /**
     * Marks the imported shared texture as updated so that it is drawn again.
     */
    void markDirty() {
        // Ignored until an import has succeeded, so early dirty notifications neither draw nor
        // advance the zoom ramp.
        if (!isAvailable() || !this.sharedTextureReady) {
            return;
        }
        this.needsRedraw = true;
        applyZoomStep();
    }

    /**
     * Presents a damaged rectangle of a software-rendered BGRA frame of {@code width} x {@code height}
     * pixels via a partial texture upload, switching the browser to the software path.
     */
    void paintDamage(ByteBuffer buffer, int width, int height, int x, int y, int damageWidth, int damageHeight) {
        // Any damaged software frame switches the instance to the software path until
        // importMemoryHandle() switches it back.
        hardwareAccelerated = false;
        paintFrame(new CefRect(x, y, damageWidth, damageHeight), buffer, width, height);
    }

    private static void clearGlErrors() {
        // Bounded to 16 reads and stops at the first GL_NO_ERROR.
        for (int i = 0; i < 16 && GL11.glGetError() != GL_NO_ERROR; i++) {
        }
    }

    /**
     * Blocks the caller until the runnable has run on the render thread. An exception thrown by
     * the runnable is printed rather than rethrown, and an interrupt just ends the wait.
     */
    private static void runAndWait(Runnable runnable) {
        CompletableFuture<Void> future = renderThread.submitAsync(runnable);
        try {
            future.get();
        } catch (InterruptedException ignored) {
        } catch (ExecutionException executionException) {
            executionException.printStackTrace();
        }
    }

    @Override
    public void onPaint(@NotNull CefBrowser browser, boolean popup,
    CefRect rect, @NotNull ByteBuffer data,
    int width, int height) {
        // Popup frames are dropped; only the main view is drawn.
        if (popup)
            return;

        if (paintOnRenderThread) {
            @NotNull ByteBuffer finalData = data;
            runAndWait(() -> paintFrame(rect, finalData, width, height));
            return;
        }

        paintFrame(rect, data, width, height);
    }

    private void paintFrame(CefRect rect, @NotNull ByteBuffer buffer, int width, int height) {
        uploadFrame(rect, buffer, width, height, false);
    }

    /**
     * With force false, a size change is detected from the stored size. For example, a first
     * 1920x1080 frame against the initial 0x0 recreates the texture, uploads the whole buffer and
     * starts a zoom ramp; later 1920x1080 frames upload only their damaged rectangle.
     */
    private void uploadFrame(CefRect rect, @NotNull ByteBuffer buffer, int width, int height,
                                    boolean force) {
        if (!isAvailable()) {
            return;
        }
        this.initialize();

        boolean sizeChanged = force || (textureWidth != width || textureHeight != height);

        if (sizeChanged) {
            recreateBgraTexture(width, height);
            uploadFullBuffer(buffer, width, height);

            if (WishFlags.isImguiEnabled()) {
                FrameCapture.capture(0, 0, width, height, width, height, width, true, buffer);
            }

            if (!force) {
                startZoomRamp();
            }
        } else if (texture != null) {
            uploadDamagedRegion(buffer, rect, width);
            if (WishFlags.isImguiEnabled()) {
                FrameCapture.capture(rect.x, rect.y, rect.width, rect.height, width, height, width, false, buffer);
            }
        }

        // needsRedraw is set only when a texture exists, and every frame, even an unchanged one,
        // advances any running zoom ramp by one step.
        if (this.texture != null) {
            this.needsRedraw = true;
        }
        applyZoomStep();
    }

    /**
     * Replaces the texture with a BGRA-sourced RGBA8 one of the new size. If the backend is not
     * GL, textureId stays 0 after the release, and the later checks rely on texture != null
     * instead.
     */
    private void recreateBgraTexture(int width, int height) {
        releaseTexture();

        TextureDesc desc = TextureDesc.texture2d(width, height,
                TextureFormat2.RGBA8_FROM_BGRA).build();

        String name = String.format("FUIBrowser BGRA8 (%dx%d)", width, height);
        this.texture = DebugFlags.getInstance().createTexture(name, desc);

        if (this.texture instanceof GlRhiTexture glTex) {
            this.textureId = glTex.getGlId();
        }

        this.textureWidth = width;
        this.textureHeight = height;
    }

    private void uploadFullBuffer(ByteBuffer buffer, int width, int height) {
        if (this.texture == null) return;

        RhiTextureUploadDesc uploadDesc = RhiTextureUploadDesc.createRegion2d(0, 0, 0, width, height,
                TextureFormat2.RGBA8_FROM_BGRA).build();
        this.texture.upload(uploadDesc, buffer);
    }

    private void uploadDamagedRegion(ByteBuffer buffer, CefRect rect, int rowStrideInPixels) {
        if (this.texture == null) return;

        // Rectangles that are empty or extend past the frame width or stored height are skipped.
        // The caller still sets needsRedraw, so the previous contents are simply drawn again.
        if (rect.x < 0 || rect.y < 0 ||
                rect.width <= 0 || rect.height <= 0 ||
                rect.x + rect.width > rowStrideInPixels ||
                rect.y + rect.height > textureHeight) {
            return;
        }

        int bpp = TextureFormat2.RGBA8_FROM_BGRA.getBytesPerPixel();
        // Byte offset of the first damaged row, using the full frame width as the row stride. For
        // example, if bpp is 4, a frame 1920 pixels wide with rect.y = 10 gives 10 * 1920 * 4 =
        // 76800.
        long rowStartOffset = (long) rect.y * rowStrideInPixels * bpp;
        int originalPosition = buffer.position();

        try {
            buffer.position(originalPosition + (int) rowStartOffset);

            RhiTextureUploadDesc uploadDesc = RhiTextureUploadDesc.builder()
                    .mipLevel(0)
                    .xOffset(rect.x)
                    .yOffset(rect.y)
                    .zOffset(0)
                    .width(rect.width)
                    .height(rect.height)
                    .depth(1)
                    .pixelFormat(TextureFormat2.RGBA8_FROM_BGRA)
                    .rowLengthInPixels(rowStrideInPixels)
                    .build();

            this.texture.upload(uploadDesc, buffer);
        } finally {
            // Restores the caller's buffer position even when the upload throws.
            buffer.position(originalPosition);
        }
    }

    @Override
    public void onAcceleratedPaint(@NotNull CefBrowser browser, boolean popup,
     long sharedHandle) {
        if (popup)
            return;
        if (!DebugFlags.isOpenGl())
            return;

        // A repeated handle is ignored, so the same shared surface is not reopened on every paint.
        if (sharedHandle == this.lastSharedHandle) {
            return;
        }
        this.lastSharedHandle = sharedHandle;

        handleAcceleratedPaint(sharedHandle);
    }

    private void handleAcceleratedPaint(long sharedHandle) {
        if (!isAvailable()) {
            return;
        }

        // The first accelerated paint builds the shared-texture state on the spot;
        // sharedTextureReady is overwritten by the open result a few lines below.
        if (!this.initialized) {
            this.importedTexture = new SharedTexture(Integer.MAX_VALUE);
            this.sharedTextureReady = true;
            this.initialized = true;
            this.createTexture();
        }

        applyZoomStep();
        GL11.glBindTexture(GL_TEXTURE_RECTANGLE_ARB, this.textureId);

        this.sharedTextureReady = openSharedTexture(sharedHandle);

        // Limits the texture to its base level, then unbinds the rectangle target by binding 0.
        GL11.glTexParameteri(GL_TEXTURE_RECTANGLE_ARB, GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glBindTexture(GL_TEXTURE_RECTANGLE_ARB, 0);
        if (this.sharedTextureReady) {
            this.needsRedraw = true;
        }
    }

    @Override
    public void onAcceleratedPaint2(@NotNull CefBrowser browser, boolean popup,
                                    long sharedHandle, boolean newTexture) {
        if (popup) {
            return;
        }
        if (!DebugFlags.isOpenGl()) {
            return;
        }

        try {
            // Blocks the paint callback until the import has run on the render thread; failures
            // are printed and the callback returns normally.
            renderThread.submitAsync(() -> importSharedTexture(sharedHandle, newTexture)).get();
        } catch (ExecutionException executionException) {
            executionException.printStackTrace();
        } catch (InterruptedException ignored) {
        }
    }

    private void importSharedTexture(long sharedHandle, boolean newTexture) {
        if (!isAvailable()) {
            return;
        }

        // A new handle is opened with GL debug errors suspended, and the finally block resumes
        // them even if the open throws. A failed open returns without requesting a redraw.
        if (newTexture) {
            this.initialize();
            GlDebugCallback.suspendErrors();
            try {
                this.sharedTextureReady = openSharedTexture(sharedHandle);
            } finally {
                GlDebugCallback.resumeErrors();
            }
            if (!this.sharedTextureReady) {
                return;
            }
            startZoomRamp();
        } else if (!this.sharedTextureReady) {
            updateOpenFailure(false);
            return;
        }

        this.needsRedraw = true;
        applyZoomStep();
    }

    /**
     * Opens the shared handle on the current shared texture and records the outcome for the
     * open-failure watchdog.
     */
    private boolean openSharedTexture(long sharedHandle) {
        // Reads the volatile field once, so a concurrent release cannot null it between the null
        // check and open().
        SharedTexture texture = this.importedTexture;
        if (texture == null) {
            return false;
        }

        boolean opened = texture.open(sharedHandle);
        updateOpenFailure(opened);
        return opened;
    }

    /**
     * Keeps the time of the first failure in a run. For example, failures at t = 1000 ms and t =
     * 3000 ms leave 1000 stored, and checkOpenTimeout() reports once the clock passes 6000 ms; any
     * success resets it to 0.
     */
    private void updateOpenFailure(boolean opened) {
        if (opened) {
            openFailureSince = 0L;
        } else if (openFailureSince == 0L) {
            openFailureSince = System.currentTimeMillis();
        }
    }

    /**
     * Writes the software fallback marker once when the shared texture has kept failing to open
     * for more than 5s.
     */
    private void checkOpenTimeout() {
        // openFailureReported is never reset in the shown code, and the 10 s check below sets the
        // same flag, so one instance writes the fallback marker at most once.
        if (openFailureReported || sharedTextureReady || openFailureSince == 0L) {
            return;
        }
        if (System.currentTimeMillis() - openFailureSince > 5_000L) {
            openFailureReported = true;
            CefManager.writeSoftwareFallbackMarker("shared texture failed to open 5s after the first accelerated paint");
        }
    }

    /**
     * Falls back to the vanilla menu when the page failed to load or no presentable frame appeared
     * for 10s, and re-enables the menu once a frame is presentable again.
     */
    private void checkFramePresentable() {
        if (loadFailed) {
            if (!fallbackActive) {
                fallbackActive = true;
                CefManager.LOGGER.warn("Browser page failed to load; falling back to the vanilla menu");
            }
            return;
        }

        // On the accelerated path only a successfully opened shared texture counts; in software
        // mode any texture object does.
        boolean presentable = hardwareAccelerated
                ? sharedTextureReady
                : textureId != 0 || texture != null;

        if (presentable) {
            // A presentable frame exists: the menu can be re-enabled.
            noFrameSince = 0L;
            if (fallbackActive) {
                fallbackActive = false;
                CefManager.LOGGER.info("Browser is presenting frames again; re-enabling the Wish menu");
            }
            return;
        }

        // While the fallback is active and there is still no frame, the timer is left alone, so
        // nothing is logged again.
        if (fallbackActive) {
            return;
        }

        long now = System.currentTimeMillis();
        if (noFrameSince == 0L) {
            noFrameSince = now;
            return;
        }
        if (now - noFrameSince > 10_000L) {
            fallbackActive = true;
            CefManager.LOGGER.warn("Browser produced no presentable frames for 10s ({} rendering); "
                    + "falling back to the vanilla menu", hardwareAccelerated ? "accelerated" : "software");
            if (hardwareAccelerated && !openFailureReported) {
                openFailureReported = true;
                CefManager.writeSoftwareFallbackMarker("no presentable frames within 10s of on-screen rendering");
            }
        }
    }

    /** Whether the vanilla menu should be shown instead of the browser. */
    public boolean isFallbackActive() {
        return fallbackActive;
    }

    void markLoadFailed() {
        // stays set until clearFallback()
        loadFailed = true;
    }

    /**
     * Resets the frame watchdog and load failure so the next render() re-evaluates from scratch;
     * openFailureReported is kept, so no second marker is written.
     */
    public void clearFallback() {
        fallbackActive = false;
        noFrameSince = 0L;
        loadFailed = false;
    }

    private void startZoomRamp() {
        // A ramp already in progress is not restarted.
        if (!zoomRamping) {
            zoomRamping = true;
            zoomStep = 0;
        }
    }

    /**
     * One step per call. Steps 0, 1 and 2 set zoomLevel + 0, + 0.005 and + 0.010; the call at step
     * 3 sets zoomLevel exactly and ends the ramp.
     */
    private void applyZoomStep() {
        if (!isAvailable()) {
            return;
        }
        if (zoomRamping) {
            if (zoomStep > 2) {
                zoomRamping = false;
                browser.setZoomLevel(zoomLevel);
            } else {
                browser.setZoomLevel((zoomLevel + zoomStep * 0.005));
            }
            zoomStep++;
        }
    }

    public void render() {
        if (!isAvailable()) {
            return;
        }

        // Runs before the modern-theme early return, so the open-failure watchdog keeps running
        // even while nothing is drawn.
        checkOpenTimeout();

        // Nothing to draw while an active screen uses the modern theme.
        if (ScreenHolder.isScreenSet() && EditionFlags.isModernTheme()) {
            return;
        }

        checkFramePresentable();

        if (!this.needsRedraw) {
            return;
        }

        // The frame watchdog has already run, so this check only skips drawing and does not affect
        // the fallback.
        if (this.textureId == 0 && this.texture == null) {
            return;
        }

        SharedTextureWrapper sharedTextureWrapper;
        float texU;
        float texV0;
        float texV1;
        if (hardwareAccelerated) {
            if (!this.sharedTextureReady) {
                return;
            }
            if (this.isInputSettling()) {
                return;
            }
            // Remote instances draw the RHI texture directly; other platforms than Windows and
            // macOS throw on the accelerated path.
            if (this.remote) {
                sharedTextureWrapper = null;
            } else if (Platform2.isWindows()) {
                sharedTextureWrapper = SharedTextureWrapper.lockAndWrap(importedTexture, texture);
            } else if (Platform2.isMacOS()) {
                sharedTextureWrapper = SharedTextureWrapper.wrap(importedTexture, texture);
            } else {
                throw new UnsupportedOperationException("Unsupported operating system");
            }
            // Rectangle textures sample in texel units, so a 1280x720 viewport gives UVs from (0,
            // 720) to (1280, 0). 2D textures use normalized 0..1, and the software branch flips V
            // by going from 1 to 0.
            if (this.textureTarget == TextureTarget2.TEXTURE_RECTANGLE_ARB) {
                texU = viewport.width;
                texV0 = viewport.height;
                texV1 = 0;
            } else {
                texU = 1.0f;
                texV0 = 0.0f;
                texV1 = 1.0f;
            }
        } else {
            sharedTextureWrapper = null;
            texU = 1.0f;
            texV0 = 1.0f;
            texV1 = 0.0f;
        }

        // Captured here so that the setup callback binds the texture current at submission time,
        // even if the field changes before the quad is drawn.
        RhiTexture submittedTexture = this.texture;
        QuadGeometry quad = QuadGeometry.builder()
                .setName("FUIBrowserQuad")
                .setFullScreen(0.2f)
                .setUv(0, texV0, texU, texV1)
                .setPipeline(pipeline)
                .setSetupCallback((data, q) -> {
                    // The shared-texture wrapper takes priority over the RHI texture; with neither
                    // available only a warning is logged.
                    if (sharedTextureWrapper != null) {
                        data.setSharedTexture(sharedTextureWrapper);
                        return;
                    }
                    if (submittedTexture != null) {
                        data.setRhiTexture(submittedTexture);
                        return;
                    }

                    log.warn("No browser texture source available for Sampler0");
                }).build();
        renderPipelineProvider.get().submitGeometry(RenderPhase.GUI_END, quad);
    }

    /**
     * Returns true during the 50 ms after show() and clears the flag the first time the window has
     * passed.
     */
    private boolean isInputSettling() {
        if (this.inputSettling) {
            long elapsed = System.nanoTime() - this.inputSettleStart;
            if (elapsed < inputSettleNanos) {
                return true;
            }
            this.inputSettling = false;
        }
        return false;
    }
    /**
     * 50,000,000 ns is 50 ms.
     */
    private static final long inputSettleNanos = 50_000_000L;

    public void sendKeyEvent(int type, int modifiers, int windowsKeyCode, int nativeKeyCode, boolean systemKey, char character, char unmodifiedCharacter) {
        // Input failures mark the browser gone instead of throwing (see runIfAvailable).
        runIfAvailable(() -> browser.sendKeyEvent(type, modifiers, windowsKeyCode, nativeKeyCode, systemKey, character, unmodifiedCharacter));
    }

    public void sendMouseClick(int mouseX, int mouseY, int modifiers, int mouseButtonType, boolean mouseUp, int clickCount) {
        runIfAvailable(() -> browser.sendMouseClickEvent(mouseX, mouseY, modifiers, mouseButtonType, mouseUp, clickCount));
    }

    public void sendMouseMove(int mouseX, int mouseY, int modifiers, boolean mouseLeave) {
        runIfAvailable(() -> browser.sendMouseMoveEvent(mouseX, mouseY, modifiers, mouseLeave));
    }

    public void sendMouseWheel(int mouseX, int mouseY, int modifiers, int deltaX, int deltaY) {
        runIfAvailable(() -> browser.sendMouseWheelEvent(mouseX, mouseY, modifiers, deltaX, deltaY));
    }

    public final void hide() {
        // Without a peer only the flag changes, so isHidden() still reports true.
        if (!isAvailable()) {
            hidden = true;
            return;
        }
        if (!hidden) {
            browser.setVisible(false);
            hidden = true;
        }
    }

    public final void show() {
        if (!isAvailable()) {
            return;
        }
        if (hidden) {
            // The peer is made visible unless the page was explicitly hidden through
            // setVisible(false).
            browser.setVisible(!Boolean.FALSE.equals(pageVisible));
            if (hardwareAccelerated) {
                browser.invalidate();
                inputSettling = true;
                inputSettleStart = System.nanoTime();
            } else {
                // Force a software repaint by ramping the zoom level.
                zoomRamping = true;
                zoomStep = 0;
                browser.setZoomLevel(0.003);
                // Clearing needsRedraw makes render() draw nothing until the repaint triggered by
                // the zoom change arrives.
                needsRedraw = false;
            }
            hidden = false;
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setViewportSize(int width, int height) {
        // Only records the size; resizeBrowser() sends it to the peer.
        viewport.setSize(width, height);
    }

    public void setVisible(boolean visible) {
        applyPageVisible(visible, false);
    }

    /** Applies visibility to the page even if it matches the cached state. */
    public void setVisibleForced(boolean visible) {
        applyPageVisible(visible, true);
    }

    private void applyPageVisible(boolean visible, boolean force) {
        if (!isAvailable()) {
            return;
        }
        // Identical repeated calls are skipped unless forced; hiding the page also mutes its
        // audio, and showing it unmutes.
        if (!force && pageVisible != null && pageVisible == visible) {
            return;
        }
        pageVisible = visible;
        browser.setVisible(visible);
        browser.setAudioMuted(!visible);
    }

    public void setZoomLevel(double baseZoomLevel) {
        // Exact equality dedupes repeated requests; the new target is stored even while a ramp
        // runs.
        if (!isAvailable() || zoomLevel == baseZoomLevel) {
            return;
        }
        zoomLevel = baseZoomLevel;
        // While a zoom ramp is running, only record the target; applyZoomStep() applies it once the ramp ends.
        if (!zoomRamping) {
            browser.setZoomLevel(baseZoomLevel);
        }
    }

    /**
     * Re-syncs the browser to the last requested zoom level without the dedupe in
     * {@link #setZoomLevel(double)}. Deferred while a ramp is driving zoom.
     */
    public void reapplyZoom() {
        if (isAvailable() && !zoomRamping) {
            browser.setZoomLevel(zoomLevel);
        }
    }

    /** Unconditionally applies the tracked zoom level, bypassing the ramp guard. */
    public void forceZoom() {
        if (isAvailable()) {
            browser.setZoomLevel(zoomLevel);
        }
    }

    public CompletableFuture<Double> getZoomLevel() {
        if (!isAvailable()) {
            // Reports 0.0 when there is no usable peer instead of querying it.
            return CompletableFuture.completedFuture(0.0);
        }
        return browser.getZoomLevel();
    }

    public void resizeBrowser() {
        if (!isAvailable()) {
            return;
        }
        // The software branch also starts a zoom ramp and clears needsRedraw, so nothing is drawn
        // until a new frame arrives at the new size.
        if (hardwareAccelerated) {
            browser.resize(viewport.width, viewport.height);
        } else {
            // Force a software repaint (see show()).
            zoomRamping = true;
            zoomStep = 0;
            browser.resize(viewport.width, viewport.height);
            browser.setZoomLevel(0.003);
            needsRedraw = false;
        }
    }

    final void markReady() {
        this.ready = true;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public void executeJavascript(String javascript, String internal, int i) {
        if (!isAvailable()) {
            return;
        }
        browser.executeJavaScript(javascript, internal, i);
    }

    public void setFocus(boolean isFocused) {
        if (!isAvailable()) {
            return;
        }
        browser.setFocus(isFocused);
    }

    @Nullable
    public CefFrame getMainFrame() {
        // Returns the peer's focused frame, or null without a usable peer.
        if (!isAvailable()) {
            return null;
        }
        return browser.getFocusedFrame();
    }

    /**
     * The argument is ignored, and the live viewport object is returned, so changes made to it by
     * callers change the viewport itself.
     */
    public Rectangle getViewRect(FuiBrowser browser) {
        return viewport;
    }

    @Nullable
    public String getURL() {
        if (!isAvailable()) {
            return null;
        }
        return browser.getUrl();
    }


    public void loadUrl(String frontendUrl) {
        if (!isAvailable()) {
            return;
        }
        browser.loadUrl(frontendUrl);
    }

    public void sendMessage(String msg) {
        if (!isAvailable()) {
            return;
        }
        browser.postMessage(msg);
    }

    /**
     * Closes the peer at most once; an instance already marked gone skips the close but still
     * frees its GL resources, the shared texture before the GL texture.
     */
    public void dispose() {
        // Without a browser there is nothing to close or release.
        if (browser == null) return;
        if (!closed) {
            closed = true;
            browser.close();
        }
        releaseSharedTexture();
        releaseTexture();
    }

    public void undo() {
        // Editing commands follow the same guarded pattern as input: skipped once gone, and a
        // failure marks the browser gone.
        runIfAvailable(() -> browser.undo());
    }

    public void redo() {
        runIfAvailable(() -> browser.redo());
    }

    public void cut() {
        runIfAvailable(() -> browser.cut());
    }

    public void copy() {
        runIfAvailable(() -> browser.copy());
    }

    public void paste() {
        runIfAvailable(() -> browser.paste());
    }

    public void selectAll() {
        runIfAvailable(() -> browser.selectAll());
    }

}
