/*
 * Receives OpenGL debug-output messages, drops the ones it filters and logs the rest with stack
 * traces. Installer.install registers onDebugMessage as the GL debug callback, but only in debug
 * mode and when GlCompatBridge reports debug support. For each message, onDebugMessage asks
 * filterMessage whether to drop it, and otherwise formats it and passes it to logMessage. The
 * static suppressMessages flag (toggled by suppress and unsuppress) and the optional debugListener
 * are shared by all calls and checked for every message. logMessage takes the render thread's
 * stack trace and, when called from another thread, the current thread's trace as well.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.RenderSystemAccessor;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLDebugMessageCallback;
import org.lwjgl.opengl.KHRDebug;

public class CefLifecycle {

    /**
     * Read into a local once per message in filterMessage, so a swap by another thread cannot
     * leave a null between the check and the call; accept returning true drops the message.
     */
    @Nullable
    public static volatile MessageFilter debugListener = null;
    final static Logger logger = DevLog.getLogger("DebugCallback");
    /**
     * When true, traces are printed only if the trace holds a frame whose class name starts with
     * net.selvotro.feather, or when no trace could be taken.
     */
    public static boolean stackTracesDisabled = false;
    /**
     * Both flags are constant false, so messages of severity 33387 (NOTIFICATION in severityName)
     * and 37192 (LOW) are always dropped, after notifications have been forwarded.
     */
    private final static boolean notificationsEnabled = false;
    private final static boolean extraDebugEnabled = false;
    /**
     * Set by Installer.install once it passes the debug-mode and support checks, even when the
     * callback is found to be registered already.
     */
    static boolean debugCallbackInstalled = false;

    /**
     * Returns true to drop the message. The checks run in order: forward notifications to the
     * tracker, apply the severity filters, apply the suppress flag, ask the external listener,
     * then match a fixed list of noisy messages by type, severity and text.
     */
    private static boolean filterMessage(final int source, final int type, final int id, final int severity, final int length, final long message) {
        if (severity == 33387) {
            final String message2 = GLDebugMessageCallback.getMessage(length, message);
            DebugTracker.getInstance().debugOutput.getNotificationListener().onNotification(source, type, id, severity, message2);
        }
        // && binds tighter than ||, so this reads as (NOTIFICATION and notifications off) or (LOW
        // and extra debug off).
        if (severity == 33387 && !notificationsEnabled || (severity == 37192 && !extraDebugEnabled)) {
            return true;
        }
        if (suppressMessages) {
            return true;
        }
        // The message text is decoded here only for messages that passed the cheaper integer
        // checks.
        final String message2 = GLDebugMessageCallback.getMessage(length, message);
        final MessageFilter filter = debugListener;
        if (filter != null && filter.accept(source, type, id, severity, message2)) {
            return true;
        }
        // typeName maps 33358 to UNDEFINED BEHAVIOR and 33360 to PERFORMANCE, and severityName
        // maps 37191 to MEDIUM. The three prefix checks match MEDIUM only, while the two suffix
        // checks below match any severity.
        if (type == 33358 && severity == 37191 && message2.startsWith("Program undefined behavior warning: The current GL state uses a sampler")) {
            return true;
        }
        if (type == 33360 && severity == 37191 && message2.startsWith("glDrawElements uses element index type")) {
            return true;
        }
        if (type == 33360 && severity == 37191 && message2.startsWith("Buffer performance")) {
            return true;
        }
        if (type == 33360 && message2.endsWith(" is being recompiled based on GL state.")) {
            return true;
        }
        if (type == 33360 && message2.endsWith("Pixel transfer is synchronized with 3D rendering.")) {
            return true;
        }
        return false;
    }

    /**
     * This is the callback target, and userParam is ignored. With id 5, type 33356, severity 37190
     * and source 33350, the logged line reads "5: ERROR of HIGH severity, raised from API:
     * <text>". It is always logged at error level.
     */
    public static void onDebugMessage(final int source, final int type, final int id, final int severity, final int length, final long message, final long userParam) {
        final String sourceText = sourceName(source);
        final String typeText = typeName(type);
        final String severityText = severityName(severity);
        if (filterMessage(source, type, id, severity, length, message)) {
            return;
        }
        final String message2 = GLDebugMessageCallback.getMessage(length, message);
        logMessage(String.format("%d: %s of %s severity, raised from %s: %s", id, typeText, severityText, sourceText, message2), true);
    }

    public static void suppress() {
        suppressMessages = true;
    }

    public static void unsuppress() {
        suppressMessages = false;
    }

    private static boolean suppressMessages = false;

    /**
     * On the render thread, uses that thread's own trace. On any other thread, it fetches the
     * render thread through RenderSystemAccessor and prints both its trace and the current
     * thread's. If the fetch throws, the render trace is null, which hasFeatherFrame counts as a
     * match, so traces still print. warning chooses error level over info level.
     */
    private static void logMessage(final String message, final boolean warning) {
        if (ErrorGuard.isOnRenderThread()) {
            final StringBuilder builder = new StringBuilder(message.length() + 400);
            builder.append(message);
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (!stackTracesDisabled || hasFeatherFrame(stackTrace)) {
                builder.append("\nStack trace [Render Thread]:\n");
                appendStackTrace(builder, stackTrace);
            } else {
                // Appended straight after the message with no newline in between.
                builder.append("Stack trace for minecraft OpenGL errors is disabled.");
            }
            if (warning) {
                logger.error(builder);
            } else {
                logger.info(builder);
            }
        } else {
            final StringBuilder builder = new StringBuilder(message.length() + 400);
            builder.append(message);
            Thread thread2;
            try {
                // Any Throwable from the accessor is caught, so a failed lookup falls back to a
                // null thread instead of escaping the callback.
                thread2 = RenderSystemAccessor.getRenderThread();
            } catch (final Throwable __) {
                thread2 = null;
            }
            final StackTraceElement[] trace2 = thread2 != null ? thread2.getStackTrace() : null;
            if (!stackTracesDisabled || hasFeatherFrame(trace2)) {
                builder.append("\nStack trace [Render Thread]:\n");
                appendStackTrace(builder, trace2);
                builder.append("\nStack trace [Current Thread]:\n");
                appendStackTrace(builder, Thread.currentThread().getStackTrace());
            } else {
                builder.append("Stack trace for minecraft OpenGL errors is disabled.");
            }
            if (warning) {
                logger.error(builder);
            } else {
                logger.info(builder);
            }
        }
    }

    /**
     * A null array counts as a match, and null elements are skipped. This is a prefix match on the
     * class name, so frames from subpackages such as net.selvotro.feather.devonly also match.
     */
    public static boolean hasFeatherFrame(@Nullable final StackTraceElement[] elements) {
        if (elements == null) {
            return true;
        }
        for (final StackTraceElement element : elements) {
            if (element == null) {
                continue;
            }
            final String className = element.getClassName();
            if (className.startsWith("net.selvotro.feather")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rules as hasFeatherFrame, including true for a null array, but with the narrower
     * devonly prefix.
     */
    public static boolean hasDevOnlyFrame(@Nullable final StackTraceElement[] elements) {
        if (elements == null) {
            return true;
        }
        for (final StackTraceElement element : elements) {
            if (element == null) {
                continue;
            }
            final String className = element.getClassName();
            if (className.startsWith("net.selvotro.feather.devonly")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends nothing for a null array. Frames whose class is exactly DebugTracker are skipped;
     * null elements pass the test and print as "null".
     */
    private static void appendStackTrace(final StringBuilder builder, @Nullable final StackTraceElement[] elements) {
        if (elements == null) {
            return;
        }
        for (final StackTraceElement trace : elements) {
            if (trace == null || !trace.getClassName().equals(DebugTracker.class.getName())) {
                builder.append("    at ").append(trace).append("\n");
            }
        }
    }

    /**
     * Each code not listed maps to UNKNOWN, so the result is never null; typeName and sourceName
     * follow the same pattern.
     */
    @NotNull
    private static String severityName(final int i) {
        String s = null;
        switch (i) {
            case 33387:
                s = "NOTIFICATION";
                break;
            case 37190:
                s = "HIGH";
                break;
            case 37191:
                s = "MEDIUM";
                break;
            case 37192:
                s = "LOW";
                break;
            default:
                s = "UNKNOWN";
                break;
        }
        return s;
    }

    @NotNull
    private static String typeName(final int i) {
        String s = null;
        switch (i) {
            case 33384:
                s = "MARKER";
                break;
            case 33361:
                s = "OTHER";
                break;
            case 33360:
                s = "PERFORMANCE";
                break;
            case 33359:
                s = "PORTABILITY";
                break;
            case 33358:
                s = "UNDEFINED BEHAVIOR";
                break;
            case 33357:
                s = "DEPRECATED BEHAVIOR";
                break;
            case 33356:
                s = "ERROR";
                break;
            default:
                s = "UNKNOWN";
                break;
        }
        return s;
    }

    @NotNull
    private static String sourceName(final int i) {
        String s = null;
        switch (i) {
            case 33355:
                s = "OTHER";
                break;
            case 33354:
                s = "APPLICATION";
                break;
            case 33353:
                s = "THIRD PARTY";
                break;
            case 33352:
                s = "SHADER COMPILER";
                break;
            case 33351:
                s = "WINDOW SYSTEM";
                break;
            case 33350:
                s = "API";
                break;
            default:
                s = "UNKNOWN";
                break;
        }
        return s;
    }

    /**
     * Arguments in order are source, type, id, severity and the decoded message text; returning
     * true drops the message.
     */
    @FunctionalInterface
    public interface MessageFilter {

        boolean accept(final int p0, final int p1, final int p2, final int p3, final String p4);
    }

    /**
     * The callback is kept in a static field, so repeated install calls reuse the same native
     * callback object and it stays referenced while registered.
     */
    public static class Installer {

        private static GLDebugMessageCallback callback = null;

        /**
         * Returns without changes if the pointer queried through glGetPointer(33348) already
         * equals this callback's address. A different non-zero pointer triggers a warning and is
         * replaced. Otherwise it enables the output, calls glDebugMessageControl with a null id
         * list and true, and then registers the callback.
         */
        public static void install() {
            if (!FeatherFlags.isDebugMode()) {
                return;
            }
            if (!GlCompatBridge.getInstance().khrDebugSupported && !GlCompatBridge.getInstance().debugOutputSupported) {
                return;
            }
            // Set before the address check, so it is true whether or not this call performs the
            // registration.
            debugCallbackInstalled = true;
            if (callback == null) {
                callback = GLDebugMessageCallback.create(CefLifecycle::onDebugMessage);
            }
            final long address = callback.address();
            final long glGetPointer = GL11.glGetPointer(33348);
            if (glGetPointer == address) {
                return;
            }
            if (glGetPointer != 0L) {
                logger.warn("Someone else is using OpenGL debug callback, overwriting it.");
            }
            logger.info("Enabling OpenGL debug output");
            GL11.glEnable(37600);
            KHRDebug.glDebugMessageControl(4352, 4352, 4352, (int[]) null, true);
            KHRDebug.glDebugMessageCallback(callback, 0L);
        }
    }

}
