// Part of the host example (the game's part): the user's key comes to the game's window as from a keyboard. The key is
// pressed on the X display the window is on (the X Test extension, through JNA) and the game polls the window's events,
// then it is released and they are polled again, so GLFW holds the key down while the press reaches the window's key
// callback, as the game reads it. Where the program polls them on a thread of its own, the host waits for that poll, then
// polls once more, which runs the key's event that the poll deferred, and runs what the window handed to the game's thread.
// The button of a `down` line (the left, or the right) is held on the display the same way, so GLFW holds it down until its `up` line.
package net.fabricmc.loader.impl.launch;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.function.BooleanSupplier;

import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.platform.unix.X11;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeX11;

final class HostKeyboard {
    private HostKeyboard() {
    }

    static void pressAndRelease(int key) throws ReflectiveOperationException {
        press(key, true);
        press(key, false);
    }

    /** Presses (down) or releases the GLFW key on the window's display, then the game polls the window's events. */
    static void press(int key, boolean down) throws ReflectiveOperationException {
        X11.Display display = new X11.Display();
        display.setPointer(new Pointer(GLFWNativeX11.glfwGetX11Display()));
        // On X11, GLFW's scan code of a key is its X key code.
        int keycode = GLFW.glfwGetKeyScancode(key);
        class_310 client = class_310.method_1551();
        // A key is held until the game polled it, which on a busy machine outlasts X's auto-repeat delay: no repeats.
        X11.INSTANCE.XAutoRepeatOff(display);
        X11.XTest.INSTANCE.XTestFakeKeyEvent(display, keycode, down, new NativeLong(0));
        X11.INSTANCE.XSync(display, false);
        poll(() -> GLFW.glfwGetKey(client.field_1704.method_4490(), key) == (down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE));
    }

    /**
     * Presses (down) or releases the left button (0) or the right one (1) over the window at X Y (window pixels), then the game polls the
     * window's events, so GLFW holds the button as a drag reads it.
     */
    static void button(double x, double y, int button, boolean down) throws ReflectiveOperationException {
        X11.Display display = new X11.Display();
        display.setPointer(new Pointer(GLFWNativeX11.glfwGetX11Display()));
        long window = class_310.method_1551().field_1704.method_4490();
        int[] left = new int[1];
        int[] top = new int[1];
        GLFW.glfwGetWindowPos(window, left, top);
        X11.XTest.INSTANCE.XTestFakeMotionEvent(display, -1, left[0] + (int) x, top[0] + (int) y, new NativeLong(0));
        X11.XTest.INSTANCE.XTestFakeButtonEvent(display, button == 1 ? 3 : 1, down, new NativeLong(0));
        X11.INSTANCE.XSync(display, false);
        poll(() -> GLFW.glfwGetMouseButton(window, button) == (down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE));
    }

    /** The game polls the window's events until GLFW has taken the input sent (at most a second). */
    private static void poll(BooleanSupplier taken) throws ReflectiveOperationException {
        class_310 client = class_310.method_1551();
        // Where the program polls the window's events on a thread of its own (the game's poll from here is then
        // dropped), the input's state tells when its poll took the input, and the end of that poll when the input's
        // event waits on the game's thread.
        long deadline = System.nanoTime() + 1_000_000_000L;
        do {
            RenderSystem.pollEvents();
        } while (!taken.getAsBoolean() && System.nanoTime() < deadline);
        Class<?> glfwThread = Class.forName("net.selvotro.feather.GlfwThread");
        if ((Boolean) glfwThread.getMethod("isRunning").invoke(null)) {
            glfwThread.getMethod("awaitPoll").invoke(null);
            // The window's callbacks that poll deferred run at the game's next poll, while the input is still as sent.
            RenderSystem.pollEvents();
        }
        client.method_5383();
    }

    /**
     * Turns the mouse wheel over the window (the pointer moved onto it), a step a click: up for a positive count (X's
     * button 4), down for a negative one (button 5). The game's next poll of the window's events takes the scroll.
     */
    static void scroll(int clicks) {
        X11.Display display = new X11.Display();
        display.setPointer(new Pointer(GLFWNativeX11.glfwGetX11Display()));
        int[] x = new int[1];
        int[] y = new int[1];
        GLFW.glfwGetWindowPos(class_310.method_1551().field_1704.method_4490(), x, y);
        X11.XTest.INSTANCE.XTestFakeMotionEvent(display, -1, x[0] + 1, y[0] + 1, new NativeLong(0));
        for (int i = 0; i < Math.abs(clicks); i++) {
            X11.XTest.INSTANCE.XTestFakeButtonEvent(display, clicks > 0 ? 4 : 5, true, new NativeLong(0));
            X11.XTest.INSTANCE.XTestFakeButtonEvent(display, clicks > 0 ? 4 : 5, false, new NativeLong(0));
        }
        X11.INSTANCE.XSync(display, false);
    }
}
