/*
 * Switches the game window between a borderless window covering its monitor and its earlier
 * windowed bounds. Two static fields hold state across calls: the windowed bounds saved on entry
 * and a fullscreen flag. setFullscreen saves the bounds and finds the monitor under the window
 * center through GLFW. It then updates the display settings, moves and sizes the window, resizes
 * the open screen, recenters the mouse, and releases and restores the input grab around the
 * change.
 */
package net.selvotro.feather;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

import net.minecraft.class_310;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

public class FullscreenManager {

    /**
     * Null until the first switch into fullscreen. After that it holds the window bounds from just
     * before that switch.
     */
    private static Rectangle windowedBounds;

    private static boolean fullscreen;

    /**
     * Returns the bounds of the monitor containing the given position. If no monitor contains it,
     * the result starts at 0,0 with the WindowUtils width and height. Monitors are read through
     * GLFW, since AWT screen devices are unavailable while java.awt.headless is set.
     */
    private static Rectangle getScreenBounds(int windowX, int windowY) {
        PointerBuffer monitors = GLFW.glfwGetMonitors();
        for (int i = 0; monitors != null && i < monitors.limit(); i++) {
            GLFWVidMode mode = GLFW.glfwGetVideoMode(monitors.get(i));
            if (mode == null) continue;
            int[] monitorX = new int[1], monitorY = new int[1];
            GLFW.glfwGetMonitorPos(monitors.get(i), monitorX, monitorY);
            Rectangle bounds = new Rectangle(monitorX[0], monitorY[0], mode.width(), mode.height());
            // The first monitor containing the point wins. Rectangle.contains excludes the right
            // and bottom edges, so x=1920 is not on a monitor at x=0 with width 1920.
            if (bounds.contains(windowX, windowY)) return bounds;
        }
        return new Rectangle(0, 0, WindowUtils.getWidth(), WindowUtils.getHeight());
    }

    /**
     * The index starts at 1. Index 1 maps to devices[0], and an index below 1 or above the device
     * count returns null.
     */
    private static Rectangle getMonitorBounds(int index) {
        if (index < 1) {
            return null;
        }

        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        if (devices == null || devices.length == 0 || devices.length < index) {
            return null;
        }

        return devices[index - 1].getDefaultConfiguration().getBounds();
    }

    private static Rectangle getBoundsAround(Rectangle windowBounds) {
        // Division is done in double and then truncated. For example, x=100 with width=801 gives
        // 500.5, which becomes 500.
        Point windowCenter = new Point((int) (windowBounds.getMinX() + windowBounds.getWidth() / 2), (int) (windowBounds.getMinY() + windowBounds
                .getHeight() / 2));
        return getScreenBounds((int) windowCenter.getX(), (int) windowCenter.getY());
    }

    public static void setFullscreen(boolean fullscreen) {
        // When the window reports fullscreen, the flag is forced true so the early return below
        // cannot skip the change.
        if (WindowUtils.isFullscreen()) {
            FullscreenManager.fullscreen = true;
        }

        // Returns only when the request matches the flag, the window is not in fullscreen mode,
        // and the undecorated state already matches.
        if (FullscreenManager.fullscreen == fullscreen && !WindowUtils.isFullscreen() && WindowUtils.isUndecorated() == fullscreen) return;

        Rectangle currentWindowBounds = new Rectangle(WindowUtils.getWindowX(), WindowUtils.getWindowY(), WindowUtils.getWindowWidth(), WindowUtils.getWindowHeight());
        // Bounds are saved only when entering from a window that is not fullscreen, so leaving
        // later can restore them.
        if (fullscreen && !WindowUtils.isFullscreen()) {
            windowedBounds = currentWindowBounds;
        }

        class_310 minecraft = class_310.method_1551();

        boolean grabbed = InputGrabber.isGrabbed();
        if (grabbed) InputGrabber.setGrabbed(false);
        WindowUtils.setUndecorated(fullscreen);

        // On entry the target is the monitor under the window center. On exit the saved bounds are
        // used, or the monitor bounds if none were saved.
        Rectangle targetWindowBounds = getBoundsAround(currentWindowBounds);
        if (!fullscreen && windowedBounds != null) {
            targetWindowBounds = windowedBounds;
        }
        FullscreenManager.fullscreen = fullscreen;
        DisplayManager displayManager = DisplayManager.getInstance();
        if (displayManager.getFullscreenSettings().isFullscreen() != FullscreenManager.fullscreen) {
            displayManager.getFullscreenSettings().setFullscreen(FullscreenManager.fullscreen);

            displayManager.apply();
        }
        WindowUtils.setFullscreenMode(
                false,
                targetWindowBounds.x,
                targetWindowBounds.y,
                (int) targetWindowBounds.getWidth(),
                (int) targetWindowBounds.getHeight(),
                displayManager.getCurrentMode().isFullscreen()
        );
        WindowUtils.setResizable(!fullscreen);

        if (minecraft.field_1755 != null) {
            minecraft.field_1755.method_25410((int) targetWindowBounds.getWidth(), (int) targetWindowBounds.getHeight());
        }

        // Each coordinate is pos + (size >> 1). Example: x=100,
        // width=800 gives 500.
        InputGrabber.setMousePosition(WindowUtils.getWindowX() + (WindowUtils.getWindowWidth() >> 1), WindowUtils.getWindowY() + (WindowUtils.getWindowHeight() >> 1));

        if (grabbed) InputGrabber.setGrabbed(true);

        // After this pair of calls the window is resizable in both modes.
        WindowUtils.setResizable(false);
        WindowUtils.setResizable(true);
    }
}
