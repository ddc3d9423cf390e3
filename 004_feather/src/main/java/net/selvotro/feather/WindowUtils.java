package net.selvotro.feather;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Window utilities.
 */
public class WindowUtils {

    /**
     * Poll pending GLFW events.
     */
    public static void pollEvents() {
        // GLFW requires this to run on the main thread; it dispatches queued input and window
        // callbacks before returning.
        GLFW.glfwPollEvents();
    }

    /**
     * Check if a key is currently held down.
     * @param keyCode GLFW key code (e.g., GLFW.GLFW_KEY_LEFT_CONTROL)
     * @return true if the key is pressed
     */
    public static boolean isKeyDown(int keyCode) {
        class_310 client = class_310.method_1551();
        long window = client.method_22683().method_4490();
        // glfwGetKey only reports GLFW_PRESS or GLFW_RELEASE, never GLFW_REPEAT, so a held key
        // still reads as pressed.
        return GLFW.glfwGetKey(window, keyCode) == GLFW.GLFW_PRESS;
    }

    /**
     * Returns the current window's width.
     */
    public static int getWidth() {
        class_310 client = class_310.method_1551();
        return client.method_22683().method_4480();
    }

    /**
     * Returns the current window's height.
     */
    public static int getHeight() {
        class_310 client = class_310.method_1551();
        return client.method_22683().method_4507();
    }

    /**
     * Returns the current window's X position on the screen.
     */
    public static int getWindowX() {
        class_310 client = class_310.method_1551();
        int[] posX = new int[1];
        long handle = client.method_22683().method_4490();
        // A null output array tells GLFW to skip that coordinate, so only X is written.
        GLFW.glfwGetWindowPos(handle, posX, null);
        return posX[0];
    }

    /**
     * Returns the current window's Y position on the screen.
     */
    public static int getWindowY() {
        class_310 client = class_310.method_1551();
        int[] posY = new int[1];
        long handle = client.method_22683().method_4490();
        GLFW.glfwGetWindowPos(handle, null, posY);
        return posY[0];
    }

    /**
     * Returns the actual window's width.
     */
    public static int getWindowWidth() {
        class_310 client = class_310.method_1551();
        int[] width = new int[1];
        long handle = client.method_22683().method_4490();
        // This is in screen coordinates, which can differ from framebuffer pixels on scaled
        // displays.
        GLFW.glfwGetWindowSize(handle, width, null);
        return width[0];
    }

    /**
     * Returns the actual window's height.
     */
    public static int getWindowHeight() {
        class_310 client = class_310.method_1551();
        int[] height = new int[1];
        long handle = client.method_22683().method_4490();
        GLFW.glfwGetWindowSize(handle, null, height);
        return height[0];
    }

    /**
     * Checks if the client is currently in fullscreen.
     */
    public static boolean isFullscreen() {
        class_310 client = class_310.method_1551();
        // GLFW returns 0 for a windowed-mode window and a monitor handle otherwise.
        return GLFW.glfwGetWindowMonitor(client.method_22683().method_4490()) != 0;
    }

    /**
     * Checks if the window decoration is disabled or not.
     */
    public static boolean isUndecorated() {
        class_310 client = class_310.method_1551();
        // GLFW reports the attribute as GLFW_TRUE or GLFW_FALSE, and GLFW_FALSE is 0.
        return GLFW.glfwGetWindowAttrib(client.method_22683().method_4490(), GLFW.GLFW_DECORATED) == 0;
    }

    /**
     * Disable or enable the window decoration.
     */
    public static void setUndecorated(boolean undecorated) {
        class_310 client = class_310.method_1551();
        long handle = client.method_22683().method_4490();
        // The flag is inverted: undecorated=true sets GLFW_DECORATED to false.
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, undecorated ? GLFW.GLFW_FALSE : GLFW.GLFW_TRUE);
    }

    /**
     * Set the window fullscreen mode.
     *
     * @param fullscreen Whether to keep the window on its current monitor.
     * @param x X position of the window.
     * @param y Y position of the window.
     * @param width Width of the window.
     * @param height Height of the window.
     * @param changeRefreshRate Whether to use the monitor's current refresh rate.
     */
    public static void setFullscreenMode(boolean fullscreen, int x, int y, int width, int height,
                                         boolean changeRefreshRate) {
        class_310 client = class_310.method_1551();
        long handle = client.method_22683().method_4490();
        // If the window is not already on a monitor, this is 0, so the primary monitor is used.
        long monitor = GLFW.glfwGetWindowMonitor(handle);
        if (monitor == 0) monitor = GLFW.glfwGetPrimaryMonitor();
        // GLFW ignores x and y for a monitor target and ignores the refresh rate in windowed mode.
        // GLFW_DONT_CARE lets GLFW choose the rate.
        GLFW.glfwSetWindowMonitor(handle, fullscreen ? monitor : 0, x, y, width, height,
                changeRefreshRate ? GLFW.glfwGetVideoMode(monitor).refreshRate() : GLFW.GLFW_DONT_CARE);
    }

    /**
     * Set the window position.
     *
     * @param x The X position of the window.
     * @param y The Y position of the window.
     */
    public static void setWindowPosition(int x, int y) {
        class_310 client = class_310.method_1551();
        long handle = client.method_22683().method_4490();
        GLFW.glfwSetWindowPos(handle, x, y);
    }

    /**
     * Set the resizability of the window.
     *
     * @param resizable Whether the window is resizable or not.
     */
    public static void setResizable(boolean resizable) {
        class_310 client = class_310.method_1551();
        long handle = client.method_22683().method_4490();
        // This only affects user resizing. Programmatic size changes still apply.
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_RESIZABLE, resizable ? GLFW.GLFW_TRUE : GLFW.GLFW_FALSE);
    }
}
