/*
 * Static helpers that read and change the game window through GLFW. Each call fetches the window
 * handle anew from class_310.method_1551().method_22683().method_4490(). Only getWidth and
 * getHeight read from that window object instead of from GLFW.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

public class WindowUtil {

  public static void pollEvents() {
    // GLFW requires this call to run on the main thread.
    GLFW.glfwPollEvents();
  }

  public static boolean isKeyDown(int key) {
    // This is true only while GLFW reports the key's last state as GLFW_PRESS.
    return GLFW.glfwGetKey(
        class_310.method_1551().method_22683().method_4490(), key) == GLFW.GLFW_PRESS;
  }

  public static int getWidth() {
    // The value comes from the window object, not from glfwGetWindowSize as in getWindowWidth.
    return class_310.method_1551().method_22683().method_4480();
  }

  public static int getHeight() {
    return class_310.method_1551().method_22683().method_4507();
  }

  public static int getWindowX() {
    int[] xarr = new int[1];
    // Passing null for the y array asks GLFW for x alone.
    GLFW.glfwGetWindowPos(class_310.method_1551().method_22683().method_4490(), xarr, null);
    return xarr[0];
  }

  public static int getWindowY() {
    int[] yarr = new int[1];
    GLFW.glfwGetWindowPos(class_310.method_1551().method_22683().method_4490(), null, yarr);
    return yarr[0];
  }

  public static int getWindowWidth() {
    int[] widthArr = new int[1];
    GLFW.glfwGetWindowSize(class_310.method_1551().method_22683().method_4490(), widthArr, null);
    return widthArr[0];
  }

  public static int getWindowHeight() {
    int[] heightArr = new int[1];
    GLFW.glfwGetWindowSize(class_310.method_1551().method_22683().method_4490(), null, heightArr);
    return heightArr[0];
  }

  public static boolean isFullscreen() {
    // A non-zero monitor handle means the window is full screen, and 0 means it is windowed.
    return GLFW.glfwGetWindowMonitor(class_310.method_1551().method_22683().method_4490()) != 0L;
  }

  public static boolean isUndecorated() {
    // The window counts as undecorated when its GLFW_DECORATED attribute is false.
    return GLFW.glfwGetWindowAttrib(class_310.method_1551().method_22683().method_4490(),
        GLFW.GLFW_DECORATED) == GLFW.GLFW_FALSE;
  }

  // Passing true removes the window decoration.
  public static void setDecorated(boolean undecorated) {
    GLFW.glfwSetWindowAttrib(class_310.method_1551().method_22683().method_4490(),
        GLFW.GLFW_DECORATED, undecorated ? GLFW.GLFW_FALSE : GLFW.GLFW_TRUE);
  }

  public static void setFullscreen(boolean fullscreen, int x, int y, int width, int height,
      boolean matchRefreshRate) {
    // The monitor is read from the window's current state before it is handed back to
    // glfwSetWindowMonitor.
    long window = class_310.method_1551().method_22683().method_4490();
    long monitor = GLFW.glfwGetWindowMonitor(window);
    // The refresh rate is the monitor's current video mode rate only when matchRefreshRate is set
    // and the monitor is non-zero. Otherwise it is -1, the value of GLFW_DONT_CARE.
    GLFW.glfwSetWindowMonitor(
        window,
        fullscreen ? monitor : 0L,
        x,
        y,
        width,
        height,
        matchRefreshRate && monitor != 0L ? GLFW.glfwGetVideoMode(monitor).refreshRate() : -1
    );
  }

  public static void setWindowPos(int x, int y) {
    // The coordinates are passed to glfwSetWindowPos unchanged.
    GLFW.glfwSetWindowPos(class_310.method_1551().method_22683().method_4490(), x, y);
  }

  public static void setResizable(boolean resizable) {
    // This maps the flag onto GLFW_TRUE or GLFW_FALSE for the resizable attribute.
    GLFW.glfwSetWindowAttrib(class_310.method_1551().method_22683().method_4490(),
        GLFW.GLFW_RESIZABLE, resizable ? GLFW.GLFW_TRUE : GLFW.GLFW_FALSE);
  }
}
