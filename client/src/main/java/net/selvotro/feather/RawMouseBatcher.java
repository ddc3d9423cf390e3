/*
 * Reads raw mouse movement in batches from a WindowsRawMouseBuffer and replays each move to GLFW's
 * cursor position callback. flush is the only entry point. Its first call initializes once,
 * checking the feature flag and whether Ixeris is installed, and the buffer stays null if either
 * rules it out. Later calls resolve the Win32 window while the state is uninitialized, read events
 * while it is active, and do nothing while it is disabled. When raw input stops being active, the
 * state goes back to uninitialized. Registration is checked at most every 500 ms. After an error
 * the buffer is closed and dropped, so flush returns early from then on.
 */
package net.selvotro.feather;

import java.nio.DoubleBuffer;

import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallbackI;
import org.lwjgl.glfw.GLFWNativeWin32;
import org.lwjgl.system.Callback;
import org.lwjgl.system.MemoryStack;

public final class RawMouseBatcher {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("GlfwRawMouseBatcher");
    private static final int STATE_UNINITIALIZED = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DISABLED = 2;
    private static final long FLUSH_INTERVAL_NANOS = 500_000_000L;
    /**
     * Kept in a static field so every read passes the same listener instance.
     */
    private static final WindowsRawMouseBuffer.MouseMoveListener RAW_MOUSE_CALLBACK = RawMouseBatcher::onRawMouseMove;


    private static @Nullable WindowsRawMouseBuffer buffer;
    private static boolean initialized;
    private static int state = STATE_UNINITIALIZED;
    private static long glfwWindow;
    private static long win32Window;
    private static boolean receivedMotion;
    private static boolean registered;
    private static long nextFlushTime;

    private RawMouseBatcher() {
    }

    public static void flush() {
        if (!initialized) {
            initialize();
        }

        WindowsRawMouseBuffer buffer = RawMouseBatcher.buffer;
        if (buffer == null) {
            return;
        }

        // The GLFW window handle is read fresh on every flush.
        glfwWindow = class_310.method_1551().method_22683().method_4490();
        if (!isRawInputActive()) {
            // Resetting here makes the next active flush resolve the Win32 handle again and redo
            // the registration check.
            state = STATE_UNINITIALIZED;
            registered = false;
            return;
        }

        try {
            long now = System.nanoTime();
            if (state == STATE_UNINITIALIZED) {
                win32Window = GLFWNativeWin32.glfwGetWin32Window(glfwWindow);
                // A zero Win32 handle disables buffering until raw input goes inactive and resets
                // the state.
                state = win32Window != 0L ? STATE_ACTIVE : STATE_DISABLED;
                registered = false;
                // Setting the deadline to now makes the first active pass run ensureRegistered at
                // once.
                nextFlushTime = now;
            }
            if (state != STATE_ACTIVE) {
                return;
            }

            // Comparing the difference with zero keeps the check right across System.nanoTime
            // wraparound.
            if (now - nextFlushTime >= 0L) {
                nextFlushTime = now + FLUSH_INTERVAL_NANOS;
                if (!ensureRegistered(buffer)) {
                    return;
                }
            }

            // Cleared before the read so that only moves from this batch can trigger a recenter.
            receivedMotion = false;
            // The read calls the listener for each move, and a negative result is treated as
            // failure.
            int result = buffer.readEvents(win32Window, RAW_MOUSE_CALLBACK);
            if (result < 0) {
                shutdownAfterError(buffer, "GetRawInputBuffer failed", null);
                return;
            }

            // Raw input is checked again because the replayed callbacks may have changed the
            // cursor mode.
            if (receivedMotion && isRawInputActive()) {
                buffer.recenterCursor(win32Window);
            }
        } catch (Throwable t) {
            shutdownAfterError(buffer, "buffered raw mouse input failed", t);
        }
    }

    private static void initialize() {
        initialized = true;
        if (!WishFlags.isBufferedRawMouse()) {
            return;
        }
        if (ModDetector.isIxerisInstalled()) {
            logger.info("Ixeris is installed; leaving mouse input to it");
            return;
        }
        buffer = WindowsRawMouseBuffer.create();
        if (buffer != null) {
            logger.info("Buffered raw mouse input enabled");
        }
    }

    private static boolean ensureRegistered(WindowsRawMouseBuffer buffer) {
        // Classification 0 disables buffering, and 1 registers this code's own window first. Any
        // other value continues with the current registration.
        int registration = buffer.classifyPacket(win32Window);
        if (registration == 0) {
            disableBuffering(buffer);
            return false;
        }
        if (registration == 1) {
            if (!buffer.registerOwnWindow()) {
                disableBuffering(buffer);
                return false;
            }
            registered = true;
        }
        return true;
    }

    private static boolean isRawInputActive() {
        return GLFW.glfwGetInputMode(glfwWindow, GLFW.GLFW_CURSOR) == GLFW.GLFW_CURSOR_DISABLED
                && GLFW.glfwGetInputMode(glfwWindow, GLFW.GLFW_RAW_MOUSE_MOTION) == GLFW.GLFW_TRUE
                && class_310.method_1551().method_1569();
    }

    private static void onRawMouseMove(int dx, int dy) {
        // Moves that arrive while the cursor is not disabled are dropped.
        if (GLFW.glfwGetInputMode(glfwWindow, GLFW.GLFW_CURSOR) != GLFW.GLFW_CURSOR_DISABLED) {
            return;
        }

        double x;
        double y;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            DoubleBuffer xpos = stack.mallocDouble(1);
            DoubleBuffer ypos = stack.mallocDouble(1);
            GLFW.glfwGetCursorPos(glfwWindow, xpos, ypos);
            // For example, a cursor at (100.0, 50.0) with dx 3 and dy -2 moves to (103.0, 48.0).
            x = xpos.get(0) + dx;
            y = ypos.get(0) + dy;
        }

        GLFW.glfwSetCursorPos(glfwWindow, x, y);
        receivedMotion = true;
        // Read the installed cursor-position callback by swapping it out and straight back in,
        // then call it with the new position.
        long callback = GLFW.nglfwSetCursorPosCallback(glfwWindow, 0L);
        GLFW.nglfwSetCursorPosCallback(glfwWindow, callback);
        // A zero address means no callback is installed, so the position is set without
        // dispatching.
        if (callback != 0L) {
            GLFWCursorPosCallbackI handler = (GLFWCursorPosCallbackI) Callback.get(callback);
            handler.invoke(glfwWindow, x, y);
        }
    }

    private static void disableBuffering(WindowsRawMouseBuffer buffer) {
        state = STATE_DISABLED;
        // The game window is re-registered only if this code had taken over registration.
        if (registered) {
            registered = false;
            buffer.registerGameWindow(win32Window);
        }
    }

    private static void shutdownAfterError(WindowsRawMouseBuffer buffer, String reason, @Nullable Throwable throwable) {
        // Nulled first so later flushes return early even if the cleanup below throws. initialized
        // stays true, so initialize does not run again.
        RawMouseBatcher.buffer = null;
        try {
            if (registered && isRawInputActive()) {
                buffer.registerGameWindow(win32Window);
            }
        } finally {
            registered = false;
            state = STATE_UNINITIALIZED;
            // The finally block closes the buffer and resets the state even when re-registration
            // throws.
            buffer.close();
        }
        if (throwable != null) {
            logger.warn("{}; mouse input goes through GLFW again", reason, throwable);
        } else {
            logger.warn("{}; mouse input goes through GLFW again", reason);
        }
    }
}
