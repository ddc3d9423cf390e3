/*
 * Switches the game window between a borderless window the size of the framebuffer and its earlier
 * windowed bounds. setFullScreen is the single entry point. It reads window state through
 * WindowHelper and keeps the last windowed bounds and a fullscreen flag in static fields that
 * persist between calls. It then changes decoration and size, saves the fullscreen option and
 * re-centres the mouse.
 */
package net.selvotro.feather;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

import net.minecraft.class_310;

public class FullScreenHelper {

  private static Rectangle savedWindowBounds;
  private static boolean isFullScreen;

  /**
   * Target bounds for borderless mode: a rectangle at the origin sized to the current framebuffer
   * width and height, whatever point is passed in.
   */
  private static Rectangle getPrimaryBounds(int x, int y) {
    return new Rectangle(0, 0, WindowHelper.getFramebufferWidth(), WindowHelper.getFramebufferHeight());
  }

  /**
   * Monitor indices are 1-based: below 1, with no devices, or past the device count the result is
   * null.
   */
  private static Rectangle getMonitorBounds(int monitorID) {
    if (monitorID < 1) {
      return null;
    } else {
      GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] screens = env.getScreenDevices();
      return screens != null && screens.length != 0 && screens.length >= monitorID ? screens[monitorID - 1].getDefaultConfiguration().getBounds() : null;
    }
  }

  /**
   * The centre of the window rectangle is used, e.g. (100, 50, 800, 600) gives (500, 350).
   */
  private static Rectangle getScreenBoundsFor(Rectangle currentCoordinates) {
    Point centerCoordinates = new Point(
        (int) (currentCoordinates.getMinX() + currentCoordinates.getWidth() / 2.0D),
        (int) (currentCoordinates.getMinY() + currentCoordinates.getHeight() / 2.0D));
    return getPrimaryBounds((int) centerCoordinates.getX(), (int) centerCoordinates.getY());
  }

  public static void setFullScreen(boolean goFullScreen) {
    // A window in exclusive fullscreen counts as full screen here, and the early return below
    // never applies in that state.
    if (WindowHelper.isFullscreen()) {
      isFullScreen = true;
    }

    if (isFullScreen == goFullScreen &&  !WindowHelper.isFullscreen() && WindowHelper.isUndecorated() == goFullScreen) {
      // if already fullscreened/not fullscreen and decoration state is the same don't set state
      return;
    }

    Rectangle currentCoordinates = new Rectangle(WindowHelper.getWindowX(), WindowHelper.getWindowY(),
        WindowHelper.getWindowWidth(), WindowHelper.getWindowHeight());

    // Only a non-exclusive window's bounds are remembered as the place to return to.
    if (goFullScreen && !WindowHelper.isFullscreen()) {
      savedWindowBounds = currentCoordinates;
    }

    class_310.method_1551();

    boolean grabbed = MouseHelper.isGrabbed();

    // release the mouse while the window changes and grab it again afterwards
    if (grabbed) {
      MouseHelper.setGrabbed(false);
    }

    WindowHelper.setUndecorated(goFullScreen);

    Rectangle screenBounds = getScreenBoundsFor(currentCoordinates);
    Rectangle newBounds = goFullScreen ? screenBounds : savedWindowBounds;

    // Leaving borderless mode with no saved bounds, e.g. when the first call asks for windowed
    // mode, falls back to the framebuffer-sized bounds.
    if (newBounds == null) {
      newBounds = screenBounds;
    }

    isFullScreen = goFullScreen;

    GameOptionsWrapper options = GameOptionsWrapper.getInstance();
    // Options are written and saved only when the stored value disagrees with the new state.
    if(options.getFullscreenOption().get() != isFullScreen) {
      options.getFullscreenOption().set(isFullScreen);
      options.saveOptions();
    }

    WindowHelper.applyWindowMode(false, newBounds.x, newBounds.y, (int) newBounds.getWidth(), (int) newBounds.getHeight(), options.getFancyGraphicsOption().get());
    WindowHelper.setResizable(!goFullScreen);
    // The open screen, if any, gets the new width and height so its layout matches the resized
    // window.
    if (MinecraftHelper.getCurrentScreen() != null) {
      MinecraftHelper.getCurrentScreen().method_25410((int) newBounds.getWidth(), (int) newBounds.getHeight());
    }
    // Reposition the mouse on the center of the window
    MouseHelper.onMouseMoved(WindowHelper.getWindowX() + (WindowHelper.getWindowWidth() >> 1),
        WindowHelper.getWindowY() + (WindowHelper.getWindowHeight() >> 1));

    if (grabbed) {
      MouseHelper.setGrabbed(true);
    }

    // The window ends resizable both entering and leaving, after the setResizable(!goFullScreen)
    // call above.
    WindowHelper.setResizable(false);
    WindowHelper.setResizable(true);
  }

}
