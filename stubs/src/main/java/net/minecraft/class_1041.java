// Stand-in for the game class net.minecraft.class_1041 (intermediary name), the game's window: a plain stand-in written
// from the client's uses of it; it holds its size and its framebuffer's (the game's default 854x480), a GUI scale and the scaled size that
// follows from them. Made with a size and title (as the host does), it opens a real GLFW window with an OpenGL core
// context, current on the calling thread, whose focus and key events go to the client; made without, it has no native
// window.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWVidMode;

public class class_1041 {
    private long handle;
    // Its framebuffer's size, the GUI scale and the scaled size that follows.
    private int field_5181 = 854;
    private int field_5196 = 480;
    private int field_5179 = 1;
    private int field_5180 = 854;
    private int field_5194 = 480;
    private boolean fullscreen;
    private String title = "";
    // The game's names for the window's place and size, its framebuffer's size and its monitor tracker, which the
    // client's window mixins shadow; the mode change (method_4479) places the window by them.
    private int field_5183;
    private int field_5198;
    private int field_5182 = 854;
    private int field_5197 = 480;
    private final class_323 field_5195 = new class_323();

    public class_1041() {
    }

    public class_1041(int width, int height, String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not be initialised (no display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_OPENGL_API);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not create the window with an OpenGL 3.3 core context");
        }
        GLFW.glfwMakeContextCurrent(handle);
        // As the game's window does, it tells the client of its focus, and hands its key and character events to the keyboard handler
        // on the game's thread (where another thread polls the window's events, they wait for the game's next frame).
        GLFW.glfwSetWindowFocusCallback(handle, (window, focused) -> class_310.method_1551().onWindowFocused(focused));
        GLFW.glfwSetKeyCallback(handle, (window, key, scancode, action, mods) -> class_310.method_1551().execute(() -> class_310.method_1551().field_1774.method_1466(window, action, new class_11908(key, scancode, mods))));
        GLFW.glfwSetCharModsCallback(handle, (window, codepoint, mods) -> class_310.method_1551().execute(() -> class_310.method_1551().field_1774.method_1457(window, new class_11905(codepoint, mods))));
        // Its scroll events go to the mouse handler.
        GLFW.glfwSetScrollCallback(handle, (window, horizontal, vertical) -> class_310.method_1551().execute(() -> class_310.method_1551().field_1729.method_1598(window, horizontal, vertical)));
        // As a window manager does, the new window gets the focus: without one, X gives it only to a window already shown
        // when asked, which a busy display may not have done in time.
        for (int i = 0; i < 100 && GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_FOCUSED) != GLFW.GLFW_TRUE; i++) {
            GLFW.glfwFocusWindow(handle);
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        // The focus it has already: another thread's poll of its events may have come before the callback.
        class_310.method_1551().onWindowFocused(GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_FOCUSED) == GLFW.GLFW_TRUE);
        this.field_5181 = width;
        this.field_5196 = height;
        method_15997(field_5179);
        this.title = title;
        field_5182 = width;
        field_5197 = height;
    }

    // Closes the native window, as the game does on its way out.
    public void close() {
        if (handle != 0L) {
            GLFW.glfwDestroyWindow(handle);
            handle = 0L;
            GLFW.glfwTerminate();
        }
    }

    // Sets the GUI scale; the scaled size follows.
    public void method_15997(int a) {
        field_5179 = Math.max(1, a);
        field_5180 = (field_5181 + field_5179 - 1) / field_5179;
        field_5194 = (field_5196 + field_5179 - 1) / field_5179;
    }
    public String title() { return title; }
    public void method_24286(String a) {
        title = a;
        if (handle != 0L) {
            GLFW.glfwSetWindowTitle(handle, a);
        }
    }
    // The largest scale up to the asked one (0: as large as fits) that leaves at least 320x240 scaled pixels.
    public int method_4476(int a0, boolean a1) {
        int fit = 1;
        while (fit != a0 && fit < field_5181 && fit < field_5196 && field_5181 / (fit + 1) >= 320 && field_5196 / (fit + 1) >= 240) {
            fit++;
        }
        return a1 && fit % 2 != 0 ? fit + 1 : fit;
    }
    public int method_4480() { return field_5182; }
    public int method_4486() { return field_5180; }
    public int method_4489() { return field_5181; }
    // The GLFW window's handle (0 without a native window).
    public long method_4490() { return handle; }
    public double method_4495() { return field_5179; }
    public void method_4497(Boolean a) {}
    public boolean method_4498() { return fullscreen; }
    public void method_4500() { fullscreen = !fullscreen; method_4479(); }
    // The window's mode applied to the GLFW window: fullscreen on the primary monitor at its video mode, or windowed at
    // its place and size; the window then reports the mode it is in (fullscreen on a monitor, borderless: undecorated
    // with no monitor, or windowed) and its size.
    private void method_4479() {
        if (handle == 0L) {
            return;
        }
        long monitor = fullscreen ? GLFW.glfwGetPrimaryMonitor() : 0L;
        GLFWVidMode mode = monitor == 0L ? null : GLFW.glfwGetVideoMode(monitor);
        if (mode != null) {
            GLFW.glfwSetWindowMonitor(handle, monitor, 0, 0, mode.width(), mode.height(), mode.refreshRate());
        } else {
            GLFW.glfwSetWindowMonitor(handle, 0L, field_5183, field_5198, field_5182, field_5197, -1);
        }
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetWindowSize(handle, w, h);
        String kind = GLFW.glfwGetWindowMonitor(handle) != 0L ? "fullscreen"
                : GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_DECORATED) == GLFW.GLFW_FALSE ? "borderless" : "windowed";
        System.out.println("[host] window mode: " + kind + " " + w[0] + "x" + h[0]);
    }
    public int method_4502() { return field_5194; }
    public int method_4506() { return field_5196; }
    public int method_4507() { return field_5197; }
    public boolean method_65966() { return false; }
}
