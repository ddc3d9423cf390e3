/*
 * Process-wide singleton that polls input either through an InputHandler bound to one window or,
 * when that handler cannot be used, through GLFW's own event polling. setWindow creates the
 * handler for a window and closes any earlier one on the GLFW thread. The enabled flag and the
 * handler's raw-input state decide which path pollEvents takes. Key events on the bound window
 * start the handler, while focus loss or disabling stops it.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;

/**
 * Input polling through a native platform handler, falling back to GLFW when the handler is
 * unavailable or disabled.
 */
public final class Win32Input {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("Win32InputPlatform");

    // Toggle state
    static final boolean ENABLED = true;
    static final boolean DISABLED = false;

    public enum InputMode {
        NOLEGACY,
        THROTTLED,
        UNOPTIMIZED
    }

    // Default configuration
    static final InputMode defaultMode = InputMode.NOLEGACY;

    static final int BUFFER_SIZE = 32;
    static final int MAX_EVENTS = 1024;

    // Singleton instance
    private static volatile Win32Input instance;

    // Global switches
    public static volatile boolean enabledFlag;
    public static volatile boolean auxiliaryFlag;

    // Enabled state
    private boolean enabled;
    // Platform access
    private volatile InputHandler handler;
    private long window;

    private Win32Input() { }

    /**
     * Created lazily on first use; the second null check inside the lock stops two threads from
     * both creating an instance.
     */
    public static Win32Input getInstance() {
        if (instance == null) {
            synchronized (Win32Input.class) {
                if (instance == null) {
                    instance = new Win32Input();
                }
            }
        }
        return instance;
    }

    public static boolean isInitialized() {
        Win32Input inst = instance;
        // True only once setWindow has produced a handler; calling getInstance alone is not
        // enough.
        return inst != null && inst.handler != null;
    }

    /**
     * Sets the window handle and creates a new platform handler for it.
     * A previously created handler is closed on the GLFW thread.
     */
    public void setWindow(long window) {
        // A zero handle is ignored, and the current window and handler stay as they are.
        if (window == 0L) {
            return;
        }

        this.window = window;

        InputHandler previous = handler;
        try {
            handler = InputHandler.create(window);
        } catch (Exception e) {
            handler = null;
        }
        if (previous != null) {
            GlfwThread.runOnGlfwThread(previous::close);
        }
    }

    // === INTERNAL HELPERS ===
    private boolean canUseHandler() {
        return enabled && handler != null && handler.isRawInputEnabled();
    }

    // === PUBLIC API ===
    public void pollEvents() {
        // The call uses the handler read into this local, even if setWindow replaces the field in
        // the meantime.
        InputHandler handler = this.handler;
        if (canUseHandler() && handler != null) {
            handler.update();
        } else {
            GLFW.glfwPollEvents();
        }
    }

    public void onKeyEvent(long window) {
        InputHandler handler = this.handler;
        if (canUseHandler() && window == this.window && handler != null) {
            handler.start();
        } else {
            return;
        }
    }

    public void onFocusLost(long window) {
        InputHandler handler = this.handler;
        // Focus loss stops the handler even while input is disabled, as long as the window
        // matches.
        if (handler == null || window != this.window)
            return;
        handler.stop();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHandlerActive() {
        InputHandler handler = this.handler;
        return handler != null && handler.isRawInputEnabled();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        InputHandler handler = this.handler;
        // Enabling does not start the handler; that waits for the next key event on the bound
        // window.
        if (handler != null && !enabled) {
            handler.stop();
        }
    }

}
