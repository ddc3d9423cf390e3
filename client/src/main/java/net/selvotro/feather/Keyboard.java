/*
 * Static wrappers that read and change the game window through GLFW, using the handle from
 * class_310.method_1551().method_22683().method_4490(), plus key-state and framebuffer-size
 * queries through the same chain. Each call fetches the handle afresh, so the class keeps no
 * state.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public class Keyboard {
   public static void pollEvents() {
      GLFW.glfwPollEvents();
   }

   public static boolean isKeyPressed(int keyCode) {
      return class_3675.method_15987(class_310.method_1551().method_22683(), keyCode);
   }

   public static int getFramebufferWidth() {
      return class_310.method_1551().method_22683().method_4480();
   }

   public static int getFramebufferHeight() {
      return class_310.method_1551().method_22683().method_4507();
   }

   /**
    * GLFW fills only the non-null output buffers, so the one-element array receives just the X
    * position; getWindowY, getWindowWidth and getWindowHeight use the same pattern.
    */
   public static int getWindowX() {
      int[] buf = new int[1];
      long handle = class_310.method_1551().method_22683().method_4490();
      GLFW.glfwGetWindowPos(handle, buf, null);
      return buf[0];
   }

   public static int getWindowY() {
      int[] buf = new int[1];
      long handle = class_310.method_1551().method_22683().method_4490();
      GLFW.glfwGetWindowPos(handle, null, buf);
      return buf[0];
   }

   public static int getWindowWidth() {
      int[] buf = new int[1];
      long handle = class_310.method_1551().method_22683().method_4490();
      GLFW.glfwGetWindowSize(handle, buf, null);
      return buf[0];
   }

   public static int getWindowHeight() {
      int[] buf = new int[1];
      long handle = class_310.method_1551().method_22683().method_4490();
      GLFW.glfwGetWindowSize(handle, null, buf);
      return buf[0];
   }

   /**
    * GLFW reports monitor 0 for a windowed window, so any non-zero monitor counts as fullscreen.
    */
   public static boolean isFullscreen() {
      long handle = class_310.method_1551().method_22683().method_4490();
      return GLFW.glfwGetWindowMonitor(handle) != 0L;
   }

   /**
    * Reports true when attribute 131077 reads 0. setUndecorated writes the inverse, so this
    * returns true after setUndecorated(true).
    */
   public static boolean isUndecorated() {
      long handle = class_310.method_1551().method_22683().method_4490();
      return GLFW.glfwGetWindowAttrib(handle, 131077) == 0;
   }

   public static void setUndecorated(boolean value) {
      long handle = class_310.method_1551().method_22683().method_4490();
      GLFW.glfwSetWindowAttrib(handle, 131077, value ? 0 : 1);
   }

   public static void applyWindowMode(boolean fullscreen, int x, int y, int width, int height, boolean vsync) {
      long handle = class_310.method_1551().method_22683().method_4490();
      // Fullscreen reuses the monitor the window is on now, or the primary monitor when windowed.
      // With vsync, the refresh rate is that monitor's current mode; otherwise -1 is passed.
      long monitor = GLFW.glfwGetWindowMonitor(handle);
      if (monitor == 0L) {
         monitor = GLFW.glfwGetPrimaryMonitor();
      }
      // Passing monitor 0 makes the window windowed, placed at x, y with the given width and
      // height; -1 is GLFW's don't-care value for the refresh rate.
      GLFW.glfwSetWindowMonitor(handle, fullscreen ? monitor : 0L, x, y, width, height, vsync ? GLFW.glfwGetVideoMode(monitor).refreshRate() : -1);
   }

   public static void setWindowPosition(int x, int y) {
      long handle = class_310.method_1551().method_22683().method_4490();
      GLFW.glfwSetWindowPos(handle, x, y);
   }

   /**
    * Attribute 131075 is written as 1 for resizable and 0 otherwise.
    */
   public static void setResizable(boolean resizable) {
      long handle = class_310.method_1551().method_22683().method_4490();
      GLFW.glfwSetWindowAttrib(handle, 131075, resizable ? 1 : 0);
   }
}
