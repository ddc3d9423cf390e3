package net.selvotro.feather;

import net.selvotro.feather.FeatherLog.FeatherLogger;
import net.selvotro.feather.mixin.client.RenderSystemAccessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL43C;
import org.lwjgl.opengl.GLDebugMessageCallback;
import org.lwjgl.opengl.KHRDebug;

/**
 * Sends OpenGL debug-output messages to the Feather log, drops low-value and known driver
 * messages, and installs the driver callback.
 */
public class DebugOutput {
    public static boolean disableStackTraces = false;
    private static final boolean traceEnabled = false;
    private static final boolean logEnabled = false;

    /**
     * Whether OpenGL debug output has been enabled.
     */
    static boolean debugEnabled = false;

    /**
     * Forwards notification messages to the registered listener and decides whether a message is ignored.
     *
     * @return true if the message should not be logged
     */
    private static boolean isIgnoredMessage(int source, int type, int id, int severity, int length, long message) {
        // Notification messages reach the debug-message listener here even though the severity
        // filter below never logs them.
        if (severity == GL43C.GL_DEBUG_SEVERITY_NOTIFICATION && GraphicsDebugBridge.ListenerRegistry.debugMessageListener != null) {
            // Turn the raw message into a string
            String msgString = GLDebugMessageCallback.getMessage(length, message);

            // Forward to the listener so it can process the output if necessary
            GraphicsDebugBridge.ListenerRegistry.debugMessageListener.onDebugMessage(source, type, id, severity, msgString);
        }

        // The severity check runs first, so message text is only decoded for medium, high or
        // unrecognised severities. Unrecognised severities fall through to the driver-string
        // checks and can be logged.
        if (severity == GL43C.GL_DEBUG_SEVERITY_NOTIFICATION || severity == GL43C.GL_DEBUG_SEVERITY_LOW) {
            // Notification and low severity messages are not logged
            return true;
        } else if (suppressErrors) {
            // Messages are ignored while suppressDebugMessages() is active
            return true;
        } else {

            // Each check below matches a fixed driver message by type, severity and text prefix or
            // suffix. The text must match exactly for the message to be dropped.
            String msgString = GLDebugMessageCallback.getMessage(length, message);

            // Specific driver messages that are not logged
            if (type == GL43C.GL_DEBUG_TYPE_UNDEFINED_BEHAVIOR && severity == GL43C.GL_DEBUG_SEVERITY_MEDIUM && msgString.startsWith("Program undefined behavior warning: The current GL state uses a sampler")) {
                return true;
            } else if (type == GL43C.GL_DEBUG_TYPE_PERFORMANCE && severity == GL43C.GL_DEBUG_SEVERITY_MEDIUM && msgString.startsWith("glDrawElements uses element index type")) {
                return true;
            } else if (type == GL43C.GL_DEBUG_TYPE_PERFORMANCE && severity == GL43C.GL_DEBUG_SEVERITY_MEDIUM && msgString.startsWith("Buffer performance")) {
                return true;
            } else if (type == GL43C.GL_DEBUG_TYPE_PERFORMANCE && msgString.endsWith(" is being recompiled based on GL state.")) {
                // Shader recompilation on the GPU
                return true;
            } else if (type == GL43C.GL_DEBUG_TYPE_PERFORMANCE && msgString.endsWith("Pixel transfer is synchronized with 3D rendering.")) {
                return true;
            } else {
                // Anything not ignored gets logged
                return false;
            }

        }
    }

    /**
     * Callback invoked by the driver for every OpenGL debug message.
     */
    public static void onDebugMessage(int source, int type, int id, int severity, int length, long message, long userParam) {
        // Each lookup returns "UNKNOWN" for values outside the known constants, so the format
        // below never receives null.
        String sourceName = sourceName(source);
        String typeName = typeName(type);
        String severityName = severityName(severity);

        if (isIgnoredMessage(source, type, id, severity, length, message)) {
            // Short circuit
            return;
        }

        String messageStr = GLDebugMessageCallback.getMessage(length, message);
        // Example: id 42, type ERROR, severity HIGH and source API give "42: ERROR of HIGH
        // severity, raised from API: <text>".
        String logString = String.format("%d: %s of %s severity, raised from %s: %s", id, typeName, severityName, sourceName, messageStr);
        // Driver messages are always logged at error level from here.
        logDebugMessage(logString, true);
    }

    /**
     * Ignores debug messages until {@link #resumeDebugMessages()} is called.
     */
    public static void suppressDebugMessages() {
        // This is a plain flag, not a counter. With nested suppress/resume pairs, suppression ends
        // at the first resume.
        suppressErrors = true;
    }

    /**
     * Resumes debug message processing after {@link #suppressDebugMessages()}.
     */
    public static void resumeDebugMessages() {
        suppressErrors = false;
    }

    private static boolean suppressErrors = false;

    /**
     * Logs a debug message, with stack traces attached unless they are disabled.
     */
    private static void logDebugMessage(String message, boolean error) {
        // Fast check if on the render thread, we can just print immediately
        if (RenderMatrices.isOnRenderThread()) {
            // The extra 400 characters are only a starting capacity for the trace text; the
            // builder grows past it.
            StringBuilder builder = new StringBuilder(message.length() + 400);
            builder.append(message);

            // Attach a stack trace unless disabled for traces without Feather frames:
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Even with traces disabled, a trace is still printed when any frame belongs to the
            // net.selvotro.feather package.
            if (disableStackTraces && !containsFeatherFrame(stackTrace)) {
                builder.append("Stack trace for minecraft OpenGL errors is disabled.");
            } else {
                builder.append("\nStack trace [Render Thread]:\n");
                appendStackTrace(builder, stackTrace);
            }

            if (error) {
                FeatherLogger.error("OpenGL", builder);
            } else {
                FeatherLogger.info("OpenGL", builder);
            }

            return;
        }

        // Off the render thread, the render thread's trace and the calling thread's trace are both
        // attached.
        StringBuilder builder = new StringBuilder(message.length() + 400);

        builder.append(message);

        // Attach a stack trace unless disabled for traces without Feather frames:
        Thread renderThread;
        // Any Throwable from the accessor, not only exceptions, leaves renderThread null.
        try {
            // This call might fail during early startup
            renderThread = RenderSystemAccessor.getRenderThread();
        } catch (Throwable ignored) {
            // There is no render thread (yet)...
            renderThread = null;
        }

        // A null trace counts as containing a Feather frame. With no render thread, the full
        // branch runs and the render-thread section stays empty.
        StackTraceElement[] stackTrace = renderThread != null ? renderThread.getStackTrace() : null;
        if (disableStackTraces && !containsFeatherFrame(stackTrace)) {
            builder.append("Stack trace for minecraft OpenGL errors is disabled.");
        } else {
            builder.append("\nStack trace [Render Thread]:\n");
            appendStackTrace(builder, stackTrace);
            builder
                    .append("\nStack trace [Current Thread]:\n");
            appendStackTrace(builder, Thread.currentThread().getStackTrace());
        }


        if (error) {
            FeatherLogger.error("OpenGL", builder);
        } else {
            FeatherLogger.info("OpenGL", builder);
        }
    }

    /**
     * A null array returns true, so a missing trace is treated as one worth printing. The prefix
     * match also covers subpackages such as devonly.
     */
    public static boolean containsFeatherFrame(@Nullable StackTraceElement[] stackTrace) {
        if (stackTrace == null) {
            return true;
        } else {
            for (var line : stackTrace) {
                if (line != null && line.getClassName().startsWith("net.selvotro.feather")) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Same rule as containsFeatherFrame, narrowed to the devonly subpackage. Null also yields
     * true.
     */
    public static boolean containsDevOnlyFrame(@Nullable StackTraceElement[] stackTrace) {
        if (stackTrace == null) {
            return true;
        } else {
            for (var line : stackTrace) {
                if (line != null && line.getClassName().startsWith("net.selvotro.feather.devonly")) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * A null trace appends nothing and leaves only the header. Frames of GraphicsDebugBridge are
     * skipped, and null elements are appended as "null".
     */
    private static void appendStackTrace(StringBuilder sb, @Nullable StackTraceElement[] stackTrace) {
        if (stackTrace == null) {
            return;
        }

        for (var line : stackTrace) {
            if (line != null && line.getClassName().equals(GraphicsDebugBridge.class.getName())) {
                // Skip frames from GraphicsDebugBridge.
                continue;
            }

            sb.append("    at ").append(line).append("\n");
        }
    }

    /**
     * Turn the severity int into a human-readable name.
     */
    @NotNull
    private static String severityName(int severity) {
        return switch (severity) {
            case GL43C.GL_DEBUG_SEVERITY_HIGH -> "HIGH";
            case GL43C.GL_DEBUG_SEVERITY_LOW -> "LOW";
            case GL43C.GL_DEBUG_SEVERITY_MEDIUM -> "MEDIUM";
            case GL43C.GL_DEBUG_SEVERITY_NOTIFICATION -> "NOTIFICATION";
            default -> "UNKNOWN";
        };
    }

    /**
     * Turn the type int into a human-readable name.
     */
    @NotNull
    private static String typeName(int type) {
        return switch (type) {
            case GL43C.GL_DEBUG_TYPE_ERROR -> "ERROR";
            case GL43C.GL_DEBUG_TYPE_DEPRECATED_BEHAVIOR -> "DEPRECATED BEHAVIOR";
            case GL43C.GL_DEBUG_TYPE_PERFORMANCE -> "PERFORMANCE";
            case GL43C.GL_DEBUG_TYPE_PORTABILITY -> "PORTABILITY";
            case GL43C.GL_DEBUG_TYPE_UNDEFINED_BEHAVIOR -> "UNDEFINED BEHAVIOR";
            case GL43C.GL_DEBUG_TYPE_MARKER -> "MARKER";
            case GL43C.GL_DEBUG_TYPE_OTHER -> "OTHER";
            default -> "UNKNOWN";
        };
    }

    /**
     * Turn the source int into a human-readable name.
     */
    @NotNull
    private static String sourceName(int source) {
        return switch (source) {
            case GL43C.GL_DEBUG_SOURCE_API -> "API";
            case GL43C.GL_DEBUG_SOURCE_APPLICATION -> "APPLICATION";
            case GL43C.GL_DEBUG_SOURCE_OTHER -> "OTHER";
            case GL43C.GL_DEBUG_SOURCE_SHADER_COMPILER -> "SHADER COMPILER";
            case GL43C.GL_DEBUG_SOURCE_THIRD_PARTY -> "THIRD PARTY";
            case GL43C.GL_DEBUG_SOURCE_WINDOW_SYSTEM -> "WINDOW SYSTEM";
            default -> "UNKNOWN";
        };
    }

    /**
     * Installs onDebugMessage as the GL debug callback. init calls it, and it runs once more at
     * the first screen render.
     */
    public static class DebugCallbackInstaller {
        private static GLDebugMessageCallback callback = null;

        public static void enable() {
            // Requires Feather debug mode plus KHR_debug or debug-output support. debugEnabled is
            // set before any callback work, so it stays true even if installation stops below.
            if (!WishFlags.isDebug()) {
                return;
            }

            if (!(GlCompatBridge.getInstance().khrDebugSupported || GlCompatBridge.getInstance().debugOutputSupported)) {
                // Neither debug extension is available
                return;
            }

            DebugOutput.debugEnabled = true;

            debugCBTry:
            {
                // The callback object is created once and reused by later enable() calls.
                if (callback == null) {
                    callback = GLDebugMessageCallback.create(DebugOutput::onDebugMessage);
                }

                callback.address();

                // Check whether a debug callback is already registered
                long injectedDebugFuncPtr = GL11.glGetPointer(GL43C.GL_DEBUG_CALLBACK_FUNCTION);

                if (injectedDebugFuncPtr == callback.address()) {
                    // Skip when our callback is already the registered callback
                    break debugCBTry;
                }

                // A non-zero pointer means another callback is registered. It is replaced, not
                // chained.
                if (injectedDebugFuncPtr != 0) {
                    // Something else is in the slot, so it gets overwritten
                    FeatherLogger.warn("GraphicsDebug", "Someone else is using OpenGL debug callback, overwriting it.");
                }

                FeatherLogger.info("Graphics", "Enabling OpenGL debug output");

                // Enable the debug context output
                GL11.glEnable(GL43C.GL_DEBUG_OUTPUT);

                // Enable all debug messages; filtering happens in the callback
                KHRDebug.glDebugMessageControl(GL11.GL_DONT_CARE,
                        GL11.GL_DONT_CARE,
                        GL11.GL_DONT_CARE,
                        (int[]) null,
                        true);

                // Set something to receive those debug messages
                KHRDebug.glDebugMessageCallback(callback, 0L);
            }
        }
    }
}
