/*
 * Injects at the head of LWJGL's static GLFW entry points so that, while the dedicated GLFW thread
 * is running, calls made on any other thread run on that thread instead. Void calls go to
 * GlfwThread.runOnGlfwThread and the original is cancelled. Calls that return a value go through
 * callOnGlfwThread, and setReturnValue, which also cancels. The handed-off call re-enters the same
 * handler on the GLFW thread, where shouldRedirect is false, so the real native body runs there.
 * Init and terminate tails switch polling on and off, and event waits from other threads are
 * dropped or become sleeps.
 */
package net.selvotro.feather.mixin.client;

import static org.lwjgl.glfw.GLFW.*;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.locks.LockSupport;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.WindowStateCache;
import net.selvotro.feather.GlfwThread;
import net.selvotro.feather.Win32Input;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;
import org.lwjgl.glfw.GLFWGammaRamp;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.glfw.GLFWVidMode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@ModuleId(
        id = "ixeris==0 && mac==0 && stablefps==0"
)
@Mixin(value = GLFW.class, remap = false)
public class GlfwMixin {

    // GLFW calls made off the dedicated GLFW thread are forwarded to it while it runs.
    private static boolean shouldRedirect() {
        // False before the GLFW thread starts and after it stops, so GLFW then runs on the caller
        // as usual. It is also false on the GLFW thread itself, which stops a forwarded call from
        // being forwarded a second time.
        return GlfwThread.isRunning() && !GlfwThread.isGlfwThread();
    }

    @Inject(method = "glfwInit()Z", at = @At("HEAD"), cancellable = true)
    private static void onGlfwInit(CallbackInfoReturnable<Boolean> cir) {
        if (!shouldRedirect()) return;
        // On another thread, glfwInit runs on the GLFW thread and its boolean becomes this call's
        // result. setReturnValue cancels the caller's own body, so GLFW is initialized once, on
        // that thread.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwInit()));
    }

    /**
     * Only the call that actually ran the native body reaches TAIL, because a call cancelled at
     * HEAD returns early. So this runs on the thread that initialized GLFW, and it also runs when
     * no GLFW thread exists.
     */
    @Inject(method = "glfwInit()Z", at = @At("TAIL"))
    private static void onGlfwInitTail(CallbackInfoReturnable<Boolean> cir) {
        // Polling is enabled only after a successful init; a false result from glfwInit leaves it
        // off.
        if (cir.getReturnValueZ()) {
            GlfwThread.enablePolling();
        }
    }

    @Inject(method = "glfwTerminate()V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwTerminate(CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // Terminate is handed off like init, so GLFW is shut down on the thread that set it up.
        GlfwThread.runOnGlfwThread(() -> glfwTerminate());
        ci.cancel();
    }

    /**
     * As with init, only the call that ran glfwTerminate for real gets here. Polling is turned off
     * whatever happened, because terminate gives back nothing to check.
     */
    @Inject(method = "glfwTerminate()V", at = @At("TAIL"))
    private static void onGlfwTerminateTail(CallbackInfo ci) {
        GlfwThread.disablePolling();
    }

    /**
     * Both names are matched, so a plain poll and a blocking wait from a non-GLFW thread are each
     * dropped. The caller returns at once and no events are handled on its thread.
     */
    @Inject(method = {"glfwPollEvents", "glfwWaitEvents"}, at = @At("HEAD"), cancellable = true)
    private static void onGlfwPollEvents(CallbackInfo ci) {
        if (!shouldRedirect()) return;
        ci.cancel();
    }

    @Inject(method = "glfwWaitEventsTimeout(D)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwWaitEventsTimeout(double timeout, CallbackInfo ci) {
        // The same two tests as shouldRedirect, written out separately.
        if (!GlfwThread.isRunning()) return;
        if (GlfwThread.isGlfwThread()) return;
        // A positive timeout, in seconds, becomes a sleep of the same length, so a caller that
        // paces itself with this wait still waits. For example, 0.25 becomes 250,000,000 ns. A
        // zero or negative timeout skips the sleep entirely.
        if (timeout > 0) {
            // parkNanos may return early, so the pause lasts at most the timeout.
            LockSupport.parkNanos((long) (timeout * 1e9));
        }
        // Cancelled whether or not it slept, so the real wait never runs on the calling thread.
        ci.cancel();
    }

    @Inject(method = "glfwInitHint(II)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwInitHint(int hint, int value, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // Init hints are forwarded so they are set on the thread that runs glfwInit, where GLFW
        // reads them at the next init.
        GlfwThread.runOnGlfwThread(() -> glfwInitHint(hint, value));
        ci.cancel();
    }

    @Inject(method = "glfwDefaultWindowHints()V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwDefaultWindowHints(CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // Resetting hints is forwarded for the same reason as setting them: the hint state must be
        // the one the GLFW thread reads.
        GlfwThread.runOnGlfwThread(() -> glfwDefaultWindowHints());
        ci.cancel();
    }

    @Inject(method = "glfwWindowHint(II)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwWindowHint(int hint, int value, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // Window hints are state read by the next glfwCreateWindow. That call is forwarded as
        // well, so the hints and the creation both happen on the GLFW thread.
        GlfwThread.runOnGlfwThread(() -> glfwWindowHint(hint, value));
        ci.cancel();
    }

    @Inject(method = "glfwWindowHintString(ILjava/lang/CharSequence;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwWindowHintString(int hint, CharSequence value, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // toString fixes the text at the moment of the call. Later edits to a mutable
        // CharSequence, such as a StringBuilder, cannot change what the GLFW thread applies.
        final String copy = value.toString();
        GlfwThread.runOnGlfwThread(() -> glfwWindowHintString(hint, copy));
        ci.cancel();
    }

    @Inject(method = "glfwWindowHintString(ILjava/nio/ByteBuffer;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwWindowHintString(int hint, ByteBuffer value, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // The buffer itself is handed over, so its bytes are read only when the task runs on the
        // GLFW thread.
        GlfwThread.runOnGlfwThread(() -> glfwWindowHintString(hint, value));
        ci.cancel();
    }

    @Inject(method = "glfwCreateWindow(IILjava/lang/CharSequence;JJ)J", at = @At("HEAD"), cancellable = true)
    private static void onGlfwCreateWindow(int w, int h, CharSequence title, long monitor, long share, CallbackInfoReturnable<Long> cir) {
        if (!shouldRedirect()) return;
        // The handle of the window made on the GLFW thread is returned to the caller. The title
        // CharSequence is passed through as given, not copied first.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwCreateWindow(w, h, title, monitor, share)));
    }

    @Inject(method = "glfwCreateWindow(IILjava/nio/ByteBuffer;JJ)J", at = @At("HEAD"), cancellable = true)
    private static void onGlfwCreateWindow(int w, int h, ByteBuffer title, long monitor, long share, CallbackInfoReturnable<Long> cir) {
        if (!shouldRedirect()) return;
        // Same as the CharSequence overload, with the encoded title buffer read on the GLFW
        // thread.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwCreateWindow(w, h, title, monitor, share)));
    }

    @Inject(method = "glfwDestroyWindow(J)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwDestroyWindow(long window, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // GLFW's current context is per thread, so this check and the detach run on the caller
        // before the hand-off. GLFW requires that a window's context is not current on another
        // thread when that window is destroyed. The destroy itself then happens on the GLFW
        // thread.
        if (glfwGetCurrentContext() == window) {
            glfwMakeContextCurrent(0);
        }
        GlfwThread.runOnGlfwThread(() -> glfwDestroyWindow(window));
        ci.cancel();
    }

    @Inject(method = "glfwSetWindowTitle(JLjava/lang/CharSequence;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetWindowTitle(long window, CharSequence title, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // Copied for the same reason as the window-hint string.
        final String copy = title.toString();
        GlfwThread.runOnGlfwThread(() -> glfwSetWindowTitle(window, copy));
        ci.cancel();
    }

    @Inject(method = "glfwSetWindowTitle(JLjava/nio/ByteBuffer;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetWindowTitle(long window, ByteBuffer title, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwSetWindowTitle(window, title));
        ci.cancel();
    }

    @Inject(method = "glfwSetWindowIcon(JLorg/lwjgl/glfw/GLFWImage$Buffer;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetWindowIcon(long window, GLFWImage.Buffer images, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // The image buffer is passed by reference, so GLFW reads its pixels on the GLFW thread
        // during the task.
        GlfwThread.runOnGlfwThread(() -> glfwSetWindowIcon(window, images));
        ci.cancel();
    }

    @Inject(method = "glfwSetWindowPos(JII)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetWindowPos(long window, int xpos, int ypos, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwSetWindowPos(window, xpos, ypos));
        ci.cancel();
    }

    @Inject(method = "glfwSetWindowSize(JII)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetWindowSize(long window, int width, int height, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // Width and height are captured by value, so the GLFW thread applies exactly the numbers
        // given at call time.
        GlfwThread.runOnGlfwThread(() -> glfwSetWindowSize(window, width, height));
        ci.cancel();
    }

    @Inject(method = "glfwSetWindowSizeLimits(JIIII)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetWindowSizeLimits(long window, int minw, int minh, int maxw, int maxh, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // All four limits travel together in one task, so GLFW never sees only part of them
        // applied.
        GlfwThread.runOnGlfwThread(() -> glfwSetWindowSizeLimits(window, minw, minh, maxw, maxh));
        ci.cancel();
    }

    @Inject(method = "glfwSetWindowAspectRatio(JII)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetWindowAspectRatio(long window, int numer, int denom, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwSetWindowAspectRatio(window, numer, denom));
        ci.cancel();
    }

    @Inject(method = "glfwSetWindowAttrib(JII)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetWindowAttrib(long window, int attrib, int value, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwSetWindowAttrib(window, attrib, value));
        ci.cancel();
    }

    @Inject(method = "glfwSetWindowOpacity(JF)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetWindowOpacity(long window, float opacity, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwSetWindowOpacity(window, opacity));
        ci.cancel();
    }

    @Inject(method = "glfwSetWindowMonitor(JJIIIII)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetWindowMonitor(long window, long monitor, int xpos, int ypos, int width, int height, int refreshRate, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // All seven arguments are captured by value. A monitor of 0 is passed on unchanged, which
        // GLFW treats as windowed mode.
        GlfwThread.runOnGlfwThread(() -> glfwSetWindowMonitor(window, monitor, xpos, ypos, width, height, refreshRate));
        ci.cancel();
    }

    @Inject(method = "glfwGetWindowAttrib(JI)I", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetWindowAttrib(long window, int attrib, CallbackInfoReturnable<Integer> cir) {
        if (!shouldRedirect()) return;
        // Cached answers avoid a cross-thread round trip. A window with no cache entry falls
        // straight through to the real query.
        if (WindowStateCache.contains(window)) {
            WindowStateCache.WindowState cache = WindowStateCache.get(window);
            WindowStateCache.StateView attribCache = cache.toStateView();
            // Only attributes that the state view marks as cached are answered here. For those,
            // the value stored for this window is returned instead of asking GLFW.
            if (attribCache.isCachedAttrib(attrib)) {
                cir.setReturnValue(attribCache.getState(attrib));
                return;
            }
        }

        // Reached for uncached windows and uncached attributes; the answer comes from GLFW on its
        // own thread.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetWindowAttrib(window, attrib)));
    }

    @Inject(method = "glfwGetWindowOpacity(J)F", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetWindowOpacity(long window, CallbackInfoReturnable<Float> cir) {
        if (!shouldRedirect()) return;
        // Opacity is never taken from the cache; every off-thread read goes to the GLFW thread.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetWindowOpacity(window)));
    }

    @Inject(method = "glfwGetWindowPos(J[I[I)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetWindowPos(long window, int[] xpos, int[] ypos, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // The GLFW thread writes the position into element 0 of the caller's arrays, so they hold
        // the result only after the task has run.
        GlfwThread.runOnGlfwThread(() -> glfwGetWindowPos(window, xpos, ypos));
        ci.cancel();
    }

    @Inject(method = "glfwGetWindowPos(JLjava/nio/IntBuffer;Ljava/nio/IntBuffer;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetWindowPos(long window, IntBuffer xpos, IntBuffer ypos, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // IntBuffer overload: the GLFW thread writes into the buffers at their current positions.
        GlfwThread.runOnGlfwThread(() -> glfwGetWindowPos(window, xpos, ypos));
        ci.cancel();
    }

    @Inject(method = "glfwGetWindowFrameSize(J[I[I[I[I)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetWindowFrameSize(long window, int[] left, int[] top, int[] right, int[] bottom, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // Like the position query, the four edge sizes are written into the caller's arrays by the
        // GLFW thread.
        GlfwThread.runOnGlfwThread(() -> glfwGetWindowFrameSize(window, left, top, right, bottom));
        ci.cancel();
    }

    @Inject(method = "glfwGetWindowFrameSize(JLjava/nio/IntBuffer;Ljava/nio/IntBuffer;Ljava/nio/IntBuffer;Ljava/nio/IntBuffer;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetWindowFrameSize(long window, IntBuffer left, IntBuffer top, IntBuffer right, IntBuffer bottom, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwGetWindowFrameSize(window, left, top, right, bottom));
        ci.cancel();
    }

    @Inject(method = "glfwShowWindow(J)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwShowWindow(long window, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwShowWindow(window));
        ci.cancel();
    }

    @Inject(method = "glfwHideWindow(J)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwHideWindow(long window, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwHideWindow(window));
        ci.cancel();
    }

    @Inject(method = "glfwIconifyWindow(J)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwIconifyWindow(long window, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwIconifyWindow(window));
        ci.cancel();
    }

    @Inject(method = "glfwMaximizeWindow(J)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwMaximizeWindow(long window, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwMaximizeWindow(window));
        ci.cancel();
    }

    @Inject(method = "glfwRestoreWindow(J)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwRestoreWindow(long window, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwRestoreWindow(window));
        ci.cancel();
    }

    @Inject(method = "glfwFocusWindow(J)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwFocusWindow(long window, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwFocusWindow(window));
        ci.cancel();
    }

    @Inject(method = "glfwRequestWindowAttention(J)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwRequestWindowAttention(long window, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwRequestWindowAttention(window));
        ci.cancel();
    }

    @Inject(method = "glfwSetInputMode(JII)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetInputMode(long window, int mode, int value, CallbackInfo ci) {
        // Unlike the other handlers, this one also has work to do on the GLFW thread. That is why
        // the two thread checks are split instead of using shouldRedirect.
        if (!GlfwThread.isRunning()) return;

        if (!GlfwThread.isGlfwThread()) {
            // The forwarded call re-enters this handler on the GLFW thread and takes the path
            // below. So the Win32Input updates for an off-thread request also happen there.
            GlfwThread.runOnGlfwThread(() -> glfwSetInputMode(window, mode, value));
            ci.cancel();
            return;
        }

        // Cursor-mode changes are reported to Win32Input but not cancelled, so GLFW still applies
        // the mode afterwards. GLFW_CURSOR_DISABLED calls onKeyEvent for the window; any other
        // cursor value calls onFocusLost.
        if (mode == GLFW_CURSOR) {
            if (value == GLFW_CURSOR_DISABLED) {
                Win32Input.getInstance().onKeyEvent(window);
            } else {
                Win32Input.getInstance().onFocusLost(window);
            }
        }

        // Raw mouse motion is taken over only while the Win32Input handler is active. GLFW_TRUE
        // enables it and any other value disables it, and the GLFW call is cancelled so GLFW's own
        // setting is left alone. With the handler inactive, the request reaches GLFW unchanged.
        if (mode == GLFW_RAW_MOUSE_MOTION && Win32Input.getInstance().isHandlerActive()) {
            Win32Input.getInstance().setEnabled(value == GLFW_TRUE);
            ci.cancel();
        }
    }

    @Inject(method = "glfwSetCursorPos(JDD)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetCursorPos(long window, double xpos, double ypos, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwSetCursorPos(window, xpos, ypos));
        ci.cancel();
    }

    @Inject(method = "glfwSetCursor(JJ)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetCursor(long window, long cursor, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwSetCursor(window, cursor));
        ci.cancel();
    }

    @Inject(method = "glfwCreateCursor", at = @At("HEAD"), cancellable = true)
    private static void onGlfwCreateCursor(GLFWImage image, int xhot, int yhot, CallbackInfoReturnable<Long> cir) {
        if (!shouldRedirect()) return;
        // The image struct is passed by reference and read on the GLFW thread; the new cursor
        // handle is returned to the caller.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwCreateCursor(image, xhot, yhot)));
    }

    @Inject(method = "glfwRawMouseMotionSupported()Z", at = @At("HEAD"), cancellable = true)
    private static void onGlfwRawMouseMotionSupported(CallbackInfoReturnable<Boolean> cir) {
        if (!shouldRedirect()) return;
        // This asks GLFW on its thread and does not consult Win32Input, so it reports GLFW's own
        // support for raw motion.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwRawMouseMotionSupported()));
    }

    @Inject(method = "glfwSetClipboardString(JLjava/lang/CharSequence;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetClipboardString(long window, CharSequence string, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // Copied for the same reason as the window-hint string, so the clipboard gets the text as
        // it was at call time.
        final String copy = string.toString();
        GlfwThread.runOnGlfwThread(() -> glfwSetClipboardString(window, copy));
        ci.cancel();
    }

    @Inject(method = "glfwSetClipboardString(JLjava/nio/ByteBuffer;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetClipboardString(long window, ByteBuffer string, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // The encoded buffer is read on the GLFW thread when the task runs.
        GlfwThread.runOnGlfwThread(() -> glfwSetClipboardString(window, string));
        ci.cancel();
    }

    @Inject(method = "glfwGetClipboardString(J)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetClipboardString(long window, CallbackInfoReturnable<String> cir) {
        if (!shouldRedirect()) return;
        // The clipboard text is read on the GLFW thread and handed back to the caller as a String.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetClipboardString(window)));
    }

    @Inject(method = "glfwGetMonitors", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetMonitors(CallbackInfoReturnable<PointerBuffer> cir) {
        if (!shouldRedirect()) return;
        // Monitor queries carry no window state, so none of them look at WindowStateCache. Each
        // one is a plain hand-off whose result comes back to the caller.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetMonitors()));
    }

    @Inject(method = "glfwGetVideoMode", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetVideoMode(long monitor, CallbackInfoReturnable<GLFWVidMode> cir) {
        if (!shouldRedirect()) return;
        // The current video mode of the given monitor is fetched on the GLFW thread and returned
        // as GLFW produced it.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetVideoMode(monitor)));
    }

    @Inject(method = "glfwGetVideoModes", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetVideoModes(long monitor, CallbackInfoReturnable<GLFWVidMode.Buffer> cir) {
        if (!shouldRedirect()) return;
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetVideoModes(monitor)));
    }

    @Inject(method = "glfwGetMonitorName", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetMonitorName(long monitor, CallbackInfoReturnable<String> cir) {
        if (!shouldRedirect()) return;
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetMonitorName(monitor)));
    }

    @Inject(method = "glfwGetMonitorPos(J[I[I)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetMonitorPos(long monitor, int[] xpos, int[] ypos, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // The GLFW thread writes the monitor position into element 0 of the caller's arrays.
        GlfwThread.runOnGlfwThread(() -> glfwGetMonitorPos(monitor, xpos, ypos));
        ci.cancel();
    }

    @Inject(method = "glfwGetMonitorPos(JLjava/nio/IntBuffer;Ljava/nio/IntBuffer;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetMonitorPos(long monitor, IntBuffer xpos, IntBuffer ypos, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwGetMonitorPos(monitor, xpos, ypos));
        ci.cancel();
    }

    @Inject(method = "glfwGetMonitorPhysicalSize(J[I[I)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetMonitorPhysicalSize(long monitor, int[] widthMM, int[] heightMM, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwGetMonitorPhysicalSize(monitor, widthMM, heightMM));
        ci.cancel();
    }

    @Inject(method = "glfwGetMonitorPhysicalSize(JLjava/nio/IntBuffer;Ljava/nio/IntBuffer;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetMonitorPhysicalSize(long monitor, IntBuffer widthMM, IntBuffer heightMM, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // IntBuffer overload of the physical-size query; the millimetre values are written into
        // the caller's buffers by the GLFW thread.
        GlfwThread.runOnGlfwThread(() -> glfwGetMonitorPhysicalSize(monitor, widthMM, heightMM));
        ci.cancel();
    }

    @Inject(method = "glfwGetMonitorContentScale(J[F[F)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetMonitorContentScale(long monitor, float[] xscale, float[] yscale, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwGetMonitorContentScale(monitor, xscale, yscale));
        ci.cancel();
    }

    @Inject(method = "glfwGetMonitorContentScale(JLjava/nio/FloatBuffer;Ljava/nio/FloatBuffer;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetMonitorContentScale(long monitor, FloatBuffer xscale, FloatBuffer yscale, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // The x and y scale factors are written into the caller's float buffers on the GLFW
        // thread.
        GlfwThread.runOnGlfwThread(() -> glfwGetMonitorContentScale(monitor, xscale, yscale));
        ci.cancel();
    }

    @Inject(method = "glfwGetMonitorWorkarea(J[I[I[I[I)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetMonitorWorkarea(long monitor, int[] xpos, int[] ypos, int[] width, int[] height, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // All four work-area values come from one GLFW call, so they describe the same moment.
        GlfwThread.runOnGlfwThread(() -> glfwGetMonitorWorkarea(monitor, xpos, ypos, width, height));
        ci.cancel();
    }

    @Inject(method = "glfwGetMonitorWorkarea(JLjava/nio/IntBuffer;Ljava/nio/IntBuffer;Ljava/nio/IntBuffer;Ljava/nio/IntBuffer;)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetMonitorWorkarea(long monitor, IntBuffer xpos, IntBuffer ypos, IntBuffer width, IntBuffer height, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        GlfwThread.runOnGlfwThread(() -> glfwGetMonitorWorkarea(monitor, xpos, ypos, width, height));
        ci.cancel();
    }

    @Inject(method = "glfwSetGamma(JF)V", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetGamma(long monitor, float gamma, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // Gamma is applied to the monitor on the GLFW thread.
        GlfwThread.runOnGlfwThread(() -> glfwSetGamma(monitor, gamma));
        ci.cancel();
    }

    @Inject(method = "glfwGetGammaRamp", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetGammaRamp(long monitor, CallbackInfoReturnable<GLFWGammaRamp> cir) {
        if (!shouldRedirect()) return;
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetGammaRamp(monitor)));
    }

    @Inject(method = "glfwSetGammaRamp", at = @At("HEAD"), cancellable = true)
    private static void onGlfwSetGammaRamp(long monitor, GLFWGammaRamp ramp, CallbackInfo ci) {
        if (!shouldRedirect()) return;
        // The ramp struct is passed by reference and read on the GLFW thread while the task runs.
        GlfwThread.runOnGlfwThread(() -> glfwSetGammaRamp(monitor, ramp));
        ci.cancel();
    }

    @Inject(method = "glfwJoystickPresent", at = @At("HEAD"), cancellable = true)
    private static void onGlfwJoystickPresent(int jid, CallbackInfoReturnable<Boolean> cir) {
        if (!shouldRedirect()) return;
        // Every joystick query blocks until the GLFW thread produces its value, so a loop over
        // joystick ids pays one round trip per call.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwJoystickPresent(jid)));
    }

    @Inject(method = "glfwJoystickIsGamepad", at = @At("HEAD"), cancellable = true)
    private static void onGlfwJoystickIsGamepad(int jid, CallbackInfoReturnable<Boolean> cir) {
        if (!shouldRedirect()) return;
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwJoystickIsGamepad(jid)));
    }

    @Inject(method = "glfwGetJoystickName", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetJoystickName(int jid, CallbackInfoReturnable<String> cir) {
        if (!shouldRedirect()) return;
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetJoystickName(jid)));
    }

    @Inject(method = "glfwGetJoystickGUID", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetJoystickGUID(int jid, CallbackInfoReturnable<String> cir) {
        if (!shouldRedirect()) return;
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetJoystickGUID(jid)));
    }

    @Inject(method = "glfwGetJoystickAxes", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetJoystickAxes(int jid, CallbackInfoReturnable<FloatBuffer> cir) {
        if (!shouldRedirect()) return;
        // The axes buffer comes from GLFW on its thread and is returned to the caller as is.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetJoystickAxes(jid)));
    }

    @Inject(method = "glfwGetJoystickButtons", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetJoystickButtons(int jid, CallbackInfoReturnable<ByteBuffer> cir) {
        if (!shouldRedirect()) return;
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetJoystickButtons(jid)));
    }

    @Inject(method = "glfwGetJoystickHats", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetJoystickHats(int jid, CallbackInfoReturnable<ByteBuffer> cir) {
        if (!shouldRedirect()) return;
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetJoystickHats(jid)));
    }

    @Inject(method = "glfwGetGamepadName", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetGamepadName(int jid, CallbackInfoReturnable<String> cir) {
        if (!shouldRedirect()) return;
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetGamepadName(jid)));
    }

    @Inject(method = "glfwGetGamepadState", at = @At("HEAD"), cancellable = true)
    private static void onGlfwGetGamepadState(int jid, GLFWGamepadState state, CallbackInfoReturnable<Boolean> cir) {
        if (!shouldRedirect()) return;
        // The caller's GLFWGamepadState is filled in on the GLFW thread. The boolean tells whether
        // GLFW wrote a state for that joystick.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwGetGamepadState(jid, state)));
    }

    @Inject(method = "glfwUpdateGamepadMappings", at = @At("HEAD"), cancellable = true)
    private static void onGlfwUpdateGamepadMappings(ByteBuffer string, CallbackInfoReturnable<Boolean> cir) {
        if (!shouldRedirect()) return;
        // The mapping text buffer is read on the GLFW thread, and GLFW's success flag for the
        // update is returned.
        cir.setReturnValue(GlfwThread.callOnGlfwThread(() -> glfwUpdateGamepadMappings(string)));
    }
}
