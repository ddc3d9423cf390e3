/*
 * Receives OpenGL debug-output messages, drops the noisy or suspended ones, and logs the rest with
 * stack traces. CallbackInstaller.installCallback registers onDebugMessage with the driver, but
 * only in debug mode and only when KHR_debug or core debug output is supported; otherwise it only
 * enables GlDrawDiagnostics. Each message is decoded to text and passed to GlDrawDiagnostics. It
 * then goes through shouldSuppress, which checks the suspendErrors/resumeErrors flag and the
 * optional interceptor, and finally reaches logGlError. All state is static and shared:
 * interceptor, errorsSuppressed, filterStackTraces and callbackInstalled.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.RenderSystemAccessor;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL43C;
import org.lwjgl.opengl.GLDebugMessageCallback;
import org.lwjgl.opengl.KHRDebug;

public class GlDebugCallback {
    /**
     * Optional interceptor that can suppress further messages.
     */
    @VisibleForTesting public static volatile @Nullable Interceptor interceptor = null;

    static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("DebugCallback");

    /**
     * When true, logGlError prints stack traces only if a frame whose class starts with
     * net.selvotro.feather is on the inspected stack, or the stack is unknown.
     */
    public static boolean filterStackTraces = false;

    /**
     * Set to true once installCallback finds debug support. Nothing in this class resets it.
     */
    static boolean callbackInstalled = false;

    /**
     * Returns true to drop the message. The order matters: the notification observer runs first,
     * then the severity cut, then the suspend flag, then the interceptor, then the known-text
     * filters. For example, a MEDIUM PERFORMANCE message starting with "Buffer performance"
     * returns true at the third text check.
     */
    private static boolean shouldSuppress(int source, int type, int id, int severity, String messageString) {
        // Let the graphics debugger notification observer record the notification
        // before it is potentially suppressed. Doing this after this filter would
        // prevent the events from being recorded if the message was discarded.
        if (severity == GL43C.GL_DEBUG_SEVERITY_NOTIFICATION) {
            GraphicsDebugger.getInstance().notificationEvent.invoker().onNotification(source, type, id, severity, messageString);
        }

        // NOTIFICATION and LOW severities are always dropped here, before the interceptor, so an
        // interceptor only ever sees higher or unrecognised severities.
        if (severity == GL43C.GL_DEBUG_SEVERITY_NOTIFICATION || severity == KHRDebug.GL_DEBUG_SEVERITY_LOW) {
            return true;
        }
        if (errorsSuppressed) {
            return true;
        }

        // Read the volatile field once, so a concurrent reset to null between the null check and
        // the call cannot cause a NullPointerException.
        Interceptor currentInterceptor = interceptor;
        if (currentInterceptor != null && currentInterceptor.intercept(source, type, id, severity, messageString)) {
            // Allow the interceptor to suppress extra messages, can be useful to only see messages of
            // a specific type
            return true;
        }

        if (type == GL43C.GL_DEBUG_TYPE_UNDEFINED_BEHAVIOR) {
            if (severity == GL43C.GL_DEBUG_SEVERITY_MEDIUM) {
                if (messageString.startsWith("Program undefined behavior warning: The current GL state uses a sampler")) {

                    // Shows up VERY often, permanently suppress
                    return true;
                }
            }
        }

        if (type == GL43C.GL_DEBUG_TYPE_PERFORMANCE) {
            if (severity == GL43C.GL_DEBUG_SEVERITY_MEDIUM) {
                if (messageString.startsWith("glDrawElements uses element index type")) {
                    return true;
                }
            }
            if (severity == GL43C.GL_DEBUG_SEVERITY_MEDIUM) {
                if (messageString.startsWith("Buffer performance")) {
                    return true;
                }
            }
        }

        // General things to suppress
        if (type == GL43C.GL_DEBUG_TYPE_PERFORMANCE && messageString.endsWith(" is being recompiled based on GL state.")) {
            return true;
        }
        if (type == GL43C.GL_DEBUG_TYPE_PERFORMANCE && messageString.endsWith("Pixel transfer is synchronized with 3D rendering.")) {
            return true;
        }

        return false;
    }

    /**
     * Signature matches GLDebugMessageCallback. The message is a native pointer plus a length,
     * decoded by getMessage. GlDrawDiagnostics is called before filtering, so it receives every
     * message, including suppressed ones. A surviving message is logged as, for example, "42:
     * ERROR of HIGH severity, raised from API: <text>".
     */
    public static void onDebugMessage(int source, int type, int id, int severity, int length, long message, long userParam) {
        String messageSource = sourceName(source);
        String messageType = typeName(type);
        String messageSeverity = severityName(severity);
        String messageString = GLDebugMessageCallback.getMessage(length, message);
        GlDrawDiagnostics.onDriverMessage(type, messageString);

        if (shouldSuppress(source, type, id, severity, messageString)) return;

        String error = String.format(
                "%d: %s of %s severity, raised from %s: %s",
                id,
                messageType,
                messageSeverity,
                messageSource,
                messageString
        );

        logGlError(error,true);
    }

    /**
     * A plain boolean, not a counter: one resumeErrors call undoes any number of earlier
     * suspendErrors calls.
     */
    public static void suspendErrors() {
        errorsSuppressed = true;
    }

    public static void resumeErrors() {
        errorsSuppressed = false;
    }

    /**
     * While true, shouldSuppress drops every message, but notifications still reach the graphics
     * debugger observer first.
     */
    private static boolean errorsSuppressed = false;

    /**
     * On the render thread only the current stack is printed. Elsewhere the render thread's stack,
     * sampled at logging time, is printed as well as the current one. Both branches start the
     * builder at the message length plus 400 as a size hint.
     */
    private static void logGlError(String string, boolean isError) {
        if (RenderMatrices.isOnRenderThread()) {
            StringBuilder errorMessage = new StringBuilder(string.length() + 400);
            errorMessage.append(string);
            Thread renderThread = Thread.currentThread();
            StackTraceElement[] renderThreadStackTrace = renderThread.getStackTrace();
            // With filtering on, a trace is printed only when a net.selvotro.feather frame is
            // on the stack.
            if (filterStackTraces && !hasFeatherFrame(renderThreadStackTrace)) {
                errorMessage.append("Stack trace for minecraft OpenGL errors is disabled.");
            } else {
                errorMessage.append("\nStack trace [Render Thread]:\n");
                appendStackTrace(errorMessage, renderThreadStackTrace);
            }

            if (isError) {
                LOGGER.error(errorMessage);
            } else {
                LOGGER.info(errorMessage);
            }
        } else {
            StringBuilder errorMessage = new StringBuilder(string.length() + 400);
            errorMessage.append(string);
            Thread renderThread;
            try {
                // Any failure in the accessor leaves the render thread null, so logging still goes
                // ahead without that trace.
                renderThread = RenderSystemAccessor.getRenderThread();
            } catch (Throwable t) {
                renderThread = null;
            }
            StackTraceElement[] renderThreadStackTrace = renderThread != null ? renderThread.getStackTrace() : null;
            // A null render stack counts as having a feather frame, so the trace section is still
            // printed. appendStackTrace then writes nothing for the render thread.
            if (filterStackTraces && !hasFeatherFrame(renderThreadStackTrace)) {
                errorMessage.append("Stack trace for minecraft OpenGL errors is disabled.");
            } else {
                errorMessage.append("\nStack trace [Render Thread]:\n");
                appendStackTrace(errorMessage, renderThreadStackTrace);
                errorMessage.append("\nStack trace [Current Thread]:\n");
                appendStackTrace(errorMessage, Thread.currentThread().getStackTrace());
            }

            if (isError) {
                LOGGER.error(errorMessage);
            } else {
                LOGGER.info(errorMessage);
            }
        }
    }

    /**
     * Null means the stack is unknown and is treated as a match, so filtering never hides a trace
     * it could not inspect.
     */
    public static boolean hasFeatherFrame(@Nullable StackTraceElement[] elements) {
        if (elements == null) return true;
        for (StackTraceElement element : elements) {
            if (element != null && element.getClassName().startsWith("net.selvotro.feather")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as hasFeatherFrame, matching classes under net.selvotro.wish.devonly instead.
     */
    public static boolean hasDevOnlyFrame(@Nullable StackTraceElement[] elements) {
        if (elements == null) return true;
        for (StackTraceElement element : elements) {
            if (element != null && element.getClassName().startsWith("net.selvotro.wish.devonly")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Frames whose class name equals GraphicsDebugger's exact name are skipped. Nested classes
     * have different names and are kept.
     */
    private static void appendStackTrace(StringBuilder stringBuilder, @Nullable StackTraceElement[] stackTrace) {
        if (stackTrace == null) return; // Render thread unknown

        for (StackTraceElement element : stackTrace) {
            // Skip frames of the graphics debugger itself
            if (element == null || !element.getClassName().equals(GraphicsDebugger.class.getName())) {
                stringBuilder.append("    at ").append(element).append("\n");
            }
        }
    }

    /**
     * Turns a severity constant into a label for the log line. GL_DONT_CARE and any unrecognised
     * value give "UNKNOWN".
     */
    @NotNull
    private static String severityName(int severity) {
        String messageSeverity;
        switch (severity) {
            case GL43C.GL_DEBUG_SEVERITY_HIGH:
                messageSeverity = "HIGH";
                break;
            case GL43C.GL_DEBUG_SEVERITY_MEDIUM:
                messageSeverity = "MEDIUM";
                break;
            case KHRDebug.GL_DEBUG_SEVERITY_LOW:
                messageSeverity = "LOW";
                break;
            case GL43C.GL_DEBUG_SEVERITY_NOTIFICATION:
                messageSeverity = "NOTIFICATION";
                break;
            case GL43C.GL_DONT_CARE:
            default:
                messageSeverity = "UNKNOWN";
                break;
        }
        return messageSeverity;
    }

    /**
     * Turns a type constant into a label. Unrecognised values give "UNKNOWN".
     */
    @NotNull
    private static String typeName(int type) {
        String messageType;
        switch (type) {
            case GL43C.GL_DEBUG_TYPE_ERROR:
                messageType = "ERROR";
                break;
            case GL43C.GL_DEBUG_TYPE_DEPRECATED_BEHAVIOR:
                messageType = "DEPRECATED BEHAVIOR";
                break;
            case GL43C.GL_DEBUG_TYPE_UNDEFINED_BEHAVIOR:
                messageType = "UNDEFINED BEHAVIOR";
                break;
            case GL43C.GL_DEBUG_TYPE_PORTABILITY:
                messageType = "PORTABILITY";
                break;
            case GL43C.GL_DEBUG_TYPE_PERFORMANCE:
                messageType = "PERFORMANCE";
                break;
            case GL43C.GL_DEBUG_TYPE_OTHER:
                messageType = "OTHER";
                break;
            case GL43C.GL_DEBUG_TYPE_MARKER:
                messageType = "MARKER";
                break;
            case GL43C.GL_DONT_CARE:
            default:
                messageType = "UNKNOWN";
                break;
        }
        return messageType;
    }

    /**
     * Turns a source constant into a label. Unrecognised values give "UNKNOWN".
     */
    @NotNull
    private static String sourceName(int source) {
        String messageSource;
        switch (source) {
            case GL43C.GL_DEBUG_SOURCE_API:
                messageSource = "API";
                break;
            case GL43C.GL_DEBUG_SOURCE_WINDOW_SYSTEM:
                messageSource = "WINDOW SYSTEM";
                break;
            case GL43C.GL_DEBUG_SOURCE_SHADER_COMPILER:
                messageSource = "SHADER COMPILER";
                break;
            case GL43C.GL_DEBUG_SOURCE_THIRD_PARTY:
                messageSource = "THIRD PARTY";
                break;
            case GL43C.GL_DEBUG_SOURCE_APPLICATION:
                messageSource = "APPLICATION";
                break;
            case GL43C.GL_DEBUG_SOURCE_OTHER:
                messageSource = "OTHER";
                break;
            case GL43C.GL_DONT_CARE:
            default:
                messageSource = "UNKNOWN";
        }
        return messageSource;
    }

    /**
     * Return true to drop the message. It is consulted only for messages that pass the severity
     * cut while errors are not suspended.
     */
    @FunctionalInterface
    public interface Interceptor {
        boolean intercept(int source, int type, int id, int severity, String messageString);
    }

    public static class CallbackInstaller {
        /**
         * Created once and reused, so repeated installs register the same native address, which
         * the pointer comparison below depends on.
         */
        private static GLDebugMessageCallback callback = null;

        public static void installCallback() {
            if (!WishFlags.isDebug()) {
                GlDrawDiagnostics.enableDebugCallback();
                return;
            }

            if (GlCompatBridge.getInstance().khrDebugSupported
                    || GlCompatBridge.getInstance().debugOutputSupported) {
                GlDebugCallback.callbackInstalled = true;

                if (callback == null) {
                    callback = GLDebugMessageCallback.create(GlDebugCallback::onDebugMessage);
                }
                // If the driver already points at this callback, it is already installed, so the
                // enable and control steps are skipped.
                long currentAddress = GL11.glGetPointer(GL43C.GL_DEBUG_CALLBACK_FUNCTION);
                if (currentAddress == callback.address()) {
                    return;
                }

                if (currentAddress != 0) {
                    LOGGER.warn("Someone else is using OpenGL debug callback, overwriting it.");
                }

                LOGGER.info("Enabling OpenGL debug output");
                GL11.glEnable(GL43C.GL_DEBUG_OUTPUT);
                // Synchronous output makes the driver call back on the calling thread before the
                // GL call returns, so the render-thread stack shows the call that raised the
                // message.
                if (WishFlags.isDevMode()) {
                    GL11.glEnable(GL43C.GL_DEBUG_OUTPUT_SYNCHRONOUS);
                }
                // Enables every source, type and severity. All filtering is left to
                // shouldSuppress.
                KHRDebug.glDebugMessageControl(GL43C.GL_DONT_CARE, GL43C.GL_DONT_CARE, GL43C.GL_DONT_CARE, (int[])null, true);
                KHRDebug.glDebugMessageCallback(callback, 0L);
            }
        }
    }
}
