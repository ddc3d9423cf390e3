/*
 * Builds one native callback object per GLFW event kind when the class is initialized, and keeps
 * each in a public static field. When GLFW fires an event, the matching lambda looks up a handler
 * object at that moment and forwards every argument unchanged. Window events find their handler by
 * window handle, while error and monitor events use a single global instance. No state is shared
 * between the callbacks beyond these fields, and nothing is registered with GLFW here.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFWCharCallback;
import org.lwjgl.glfw.GLFWCharModsCallback;
import org.lwjgl.glfw.GLFWCursorEnterCallback;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWDropCallback;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWFramebufferSizeCallback;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMonitorCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWScrollCallback;
import org.lwjgl.glfw.GLFWWindowCloseCallback;
import org.lwjgl.glfw.GLFWWindowContentScaleCallback;
import org.lwjgl.glfw.GLFWWindowFocusCallback;
import org.lwjgl.glfw.GLFWWindowIconifyCallback;
import org.lwjgl.glfw.GLFWWindowMaximizeCallback;
import org.lwjgl.glfw.GLFWWindowPosCallback;
import org.lwjgl.glfw.GLFWWindowRefreshCallback;
import org.lwjgl.glfw.GLFWWindowSizeCallback;

/**
 * Holds one LWJGL callback object per GLFW event kind. The static fields keep each object
 * reachable for as long as the class is loaded.
 */
public final class GlfwCallbacks {
    /**
     * All nineteen fields are assigned only by installCallbacks, so reading one from outside first
     * triggers class initialization and finds it already filled.
     */
    public static GLFWCharCallback charCallback;
    public static GLFWCharModsCallback charModsCallback;
    public static GLFWCursorEnterCallback cursorEnterCallback;
    public static GLFWCursorPosCallback cursorPosCallback;
    public static GLFWDropCallback dropCallback;
    public static GLFWErrorCallback errorCallback;
    public static GLFWFramebufferSizeCallback framebufferSizeCallback;
    public static GLFWKeyCallback keyCallback;
    public static GLFWMonitorCallback monitorCallback;
    public static GLFWMouseButtonCallback mouseButtonCallback;
    public static GLFWScrollCallback scrollCallback;
    public static GLFWWindowCloseCallback windowCloseCallback;
    public static GLFWWindowContentScaleCallback windowContentScaleCallback;
    public static GLFWWindowFocusCallback windowFocusCallback;
    public static GLFWWindowIconifyCallback windowIconifyCallback;
    public static GLFWWindowMaximizeCallback windowMaximizeCallback;
    public static GLFWWindowPosCallback windowPosCallback;
    public static GLFWWindowRefreshCallback windowRefreshCallback;
    public static GLFWWindowSizeCallback windowSizeCallback;

    static {
        // If any create call here throws, class initialization fails and every later use of this
        // class fails with it.
        installCallbacks();
    }

    /**
     * create() only wraps each lambda in a native upcall; none is active until it is passed to its
     * glfwSet...Callback call. Each handler is looked up from the window handle when the event
     * arrives, so windows created later still reach their own handler. Calling this again replaces
     * every field with new objects.
     */
    public static void installCallbacks() {
        // The window handle is both the lookup key and the first argument passed on, a pattern
        // every window callback below repeats.
        charCallback = GLFWCharCallback.create((window, codepoint) -> CharCallbackHook.get(window).dispatch(window, codepoint));
        charModsCallback = GLFWCharModsCallback.create((window, codepoint, mods) -> CharModsCallbackHolder.get(window).onCharMods(window, codepoint, mods));
        cursorEnterCallback = GLFWCursorEnterCallback.create((window, entered) -> CursorEnterHandler.getInstance(window).onCursorEnter(window, entered));
        // x and y are doubles in screen coordinates, measured from the top-left corner of the
        // window's content area.
        cursorPosCallback = GLFWCursorPosCallback.create((window, x, y) -> CursorPosHook.forWindow(window).onCursorPos(window, x, y));
        // names is the native address of count path strings and is forwarded undecoded; GLFW keeps
        // those strings valid only until the callback returns.
        dropCallback = GLFWDropCallback.create((window, count, names) -> WindowDropCallbacks.forWindow(window).dispatchDrop(window, count, names));
        // Error and monitor events carry no window handle, so they go to single global handlers.
        errorCallback = GLFWErrorCallback.create((error, description) -> GlfwErrorHandler.getInstance().dispatchError(error, description));
        // Framebuffer sizes are in pixels, which can differ from the screen-coordinate sizes sent
        // to the window size callback when the content scale is not 1.
        framebufferSizeCallback = GLFWFramebufferSizeCallback.create((window, width, height) -> FramebufferSizeCallbackHandler.create(window).onFramebufferResize(window, width, height));
        // key is GLFW's key token and scancode is platform-specific; action and mods arrive as raw
        // ints for the handler to interpret.
        keyCallback = GLFWKeyCallback.create((window, key, scancode, action, mods) -> KeyCallbackHandler.forWindow(window).onKey(window, key, scancode, action, mods));
        monitorCallback = GLFWMonitorCallback.create((monitor, event) -> MonitorCallbackHolder.getInstance().dispatchCallback(monitor, event));
        mouseButtonCallback = GLFWMouseButtonCallback.create((window, button, action, mods) -> MouseButtonCallbackHandler.getInstance(window).onMouseButton(window, button, action, mods));
        // Offsets are doubles, so touchpads can report fractional scroll steps.
        scrollCallback = GLFWScrollCallback.create((window, xOffset, yOffset) -> ScrollCallbackHolder.forWindow(window).onScroll(window, xOffset, yOffset));
        windowCloseCallback = GLFWWindowCloseCallback.create(window -> WindowCloseHook.forWindow(window).onWindowClose(window));
        // Scale factors arrive as floats, one per axis.
        windowContentScaleCallback = GLFWWindowContentScaleCallback.create((window, xScale, yScale) -> WindowContentScaleCallback.get(window).onContentScaleChanged(window, xScale, yScale));
        windowFocusCallback = GLFWWindowFocusCallback.create((window, focused) -> WindowFocusCallback.get(window).onFocusChanged(window, focused));
        windowIconifyCallback = GLFWWindowIconifyCallback.create((window1, iconified) -> IconifyCallback.forWindow(window1).onIconify(window1, iconified));
        windowMaximizeCallback = GLFWWindowMaximizeCallback.create((window, maximized) -> WindowMaximizeCallbackHandler.getOrCreate(window).onMaximizeChanged(window, maximized));
        windowPosCallback = GLFWWindowPosCallback.create((window, x, y) -> WindowPosCallbackHolder.forWindow(window).onWindowPos(window, x, y));
        windowRefreshCallback = GLFWWindowRefreshCallback.create(window -> WindowRefreshHook.forWindow(window).dispatchRefresh(window));
        // Window sizes arrive in screen coordinates; the framebuffer callback carries the matching
        // sizes in pixels.
        windowSizeCallback = GLFWWindowSizeCallback.create((window, width, height) -> WindowSizeCallback.getInstance(window).onResize(window, width, height));
    }
}
