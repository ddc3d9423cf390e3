package net.selvotro.feather;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

import net.minecraft.class_310;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

/**
 * A utility class to manage the client's own fullscreen mode
 */
public class WindowFullscreenHelper {

    /**
     * Window bounds saved when entering client fullscreen from a normal window. Null until that
     * first happens.
     */
    private static Rectangle savedBounds;
    private static boolean fullscreen; // client-managed fullscreen state

    /**
     * Creates a boundaries object for the monitor containing the given point, or at the origin
     * with the size reported by {@link WindowUtil} if no monitor contains it. Monitors are read
     * through GLFW, since AWT screen devices are unavailable while java.awt.headless is set.
     *
     * @param x X coordinate of the point
     * @param y Y coordinate of the point
     * @return Boundaries object
     */
    private static Rectangle createBounds(int x, int y) {
        PointerBuffer monitors = GLFW.glfwGetMonitors();
        for (int i = 0; monitors != null && i < monitors.limit(); i++) {
            GLFWVidMode mode = GLFW.glfwGetVideoMode(monitors.get(i));
            if (mode == null) continue;
            int[] monitorX = new int[1], monitorY = new int[1];
            GLFW.glfwGetMonitorPos(monitors.get(i), monitorX, monitorY);
            Rectangle monitorBounds = new Rectangle(monitorX[0], monitorY[0], mode.width(), mode.height());
            if (monitorBounds.contains(x, y)) return monitorBounds;
        }
        return new Rectangle(0, 0, WindowUtil.getWidth(), WindowUtil.getHeight());
    }

    /**
     * Finds the boundaries of a screen
     *
     * @param screenId The screen index, starting at 1
     * @return Boundaries object
     */
    private static Rectangle getScreenBounds(int screenId) {
        // Screen ids are 1-based. Zero, negative or too-large ids give null.
        if (screenId < 1) return null;
        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        if (screens == null || screens.length == 0 || screens.length < screenId) return null;
        return screens[screenId - 1].getDefaultConfiguration().getBounds();
    }

    /**
     * Creates bounds for the centre point of the given bounds
     *
     * @param bounds Boundaries object
     * @return Boundaries object
     */
    private static Rectangle centerBounds(Rectangle bounds) {
        Point newPoint = new Point(((int) (bounds.getMinX() + bounds.getWidth() / 2)), ((int) (bounds.getMinY() + bounds.getHeight() / 2)));
        return createBounds(((int) newPoint.getX()), ((int) newPoint.getY()));
    }

    /**
     * Toggles the client's fullscreen mode of the game
     *
     * @param wannaFullscreen Whether to enable or disable fullscreen mode
     */
    public static void setFullscreen(boolean wannaFullscreen) {
        // Native fullscreen counts as client fullscreen, so a request to leave it is never treated
        // as already done.
        if (WindowUtil.isFullscreen()) fullscreen = true; // Begin with fullscreen on

        // Returns only when all three conditions hold. A mismatch in any one of them re-applies
        // the whole state.
        if (
                fullscreen == wannaFullscreen // Already in the requested state
                        && !WindowUtil.isFullscreen() // Native fullscreen is off
                        && WindowUtil.isUndecorated() == wannaFullscreen // Window decorations already match
        ) return; // Do not continue

        // Client
        class_310 mc = class_310.method_1551();

        // Get current window bounds
        Rectangle oldBounds = new Rectangle(WindowUtil.getWindowX(), WindowUtil.getWindowY(), WindowUtil.getWindowWidth(), WindowUtil.getWindowHeight());

        // Save bounds
        if (wannaFullscreen && !WindowUtil.isFullscreen()) savedBounds = oldBounds;

        // Cursor grabbing
        boolean grab = MouseHelper.isCursorGrabbed();
        // The cursor is released while the window changes and grabbed again at the end.
        if (grab) MouseHelper.setCursorGrabbed(false);

        // Update window decorations
        WindowUtil.setDecorated(wannaFullscreen);

        // Get new bounds
        Rectangle centeredBounds = centerBounds(oldBounds);
        // Leaving fullscreen restores the saved window. savedBounds is null if fullscreen was
        // never entered from a normal window.
        Rectangle newBounds = wannaFullscreen ? centeredBounds : savedBounds;
        // Fall back to the centered bounds when nothing was saved
        if (newBounds == null) newBounds = centeredBounds;

        // Set before the option sync below, which compares against the new state.
        fullscreen = wannaFullscreen;

        // Keep this option in line with the fullscreen state
        GameOptionsWrapper gameOptions = GameOptionsWrapper.getInstance();
        // The options file is written only when the value actually changes.
        if (gameOptions.getVsyncOption().getValue() != fullscreen) {
            gameOptions.getVsyncOption().setValue(fullscreen);
            gameOptions.saveOptions();
        }

        // Disable native fullscreen and apply the new bounds
        WindowUtil.setFullscreen(false, newBounds.x, newBounds.y, (int) newBounds.getWidth(), (int) newBounds.getHeight(), gameOptions.getVsyncOption().getValue());

        // Disable resizing while in fullscreen
        WindowUtil.setResizable(!wannaFullscreen);

        // Resize current screen
        if (mc.field_1755 != null) {
            // Lays out the open screen again at the new size.
            mc.field_1755.method_25410(mc, (int) newBounds.getWidth(), (int) newBounds.getHeight());
        }

        // Center the cursor in the window
        MouseHelper.onWindowResize(WindowUtil.getWindowX() + WindowUtil.getWindowWidth() >> 1, WindowUtil.getWindowY() + WindowUtil.getWindowHeight() >> 1);

        // Restore cursor grabbing
        if (grab) MouseHelper.setCursorGrabbed(true);

        // Toggle resizing to the other state and back, ending disabled while in fullscreen
        WindowUtil.setResizable(wannaFullscreen);
        WindowUtil.setResizable(!wannaFullscreen);
    }

}
