// Part of the host example (the game's part): the user's key comes to the game's window as from a keyboard. The key is
// pressed on the X display the window is on (the X Test extension, through JNA) and the game polls the window's events,
// then it is released and they are polled again, so GLFW holds the key down while the press reaches the window's key
// callback, as the game reads it.
package net.fabricmc.loader.impl.launch;

import com.mojang.blaze3d.systems.RenderSystem;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.platform.unix.X11;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeX11;

final class HostKeyboard {
    private HostKeyboard() {
    }

    /** Presses and releases the GLFW key on the window's display, each followed by the game's poll of the window's events. */
    static void pressAndRelease(int key) {
        X11.Display display = new X11.Display();
        display.setPointer(new Pointer(GLFWNativeX11.glfwGetX11Display()));
        // On X11, GLFW's scan code of a key is its X key code.
        int keycode = GLFW.glfwGetKeyScancode(key);
        for (boolean press : new boolean[] {true, false}) {
            X11.XTest.INSTANCE.XTestFakeKeyEvent(display, keycode, press, new NativeLong(0));
            X11.INSTANCE.XSync(display, false);
            RenderSystem.pollEvents();
        }
    }

    /** Presses (or releases) the GLFW key on the window's display and leaves it so, then the game polls the window's events. */
    static void set(int key, boolean press) {
        X11.Display display = new X11.Display();
        display.setPointer(new Pointer(GLFWNativeX11.glfwGetX11Display()));
        X11.XTest.INSTANCE.XTestFakeKeyEvent(display, GLFW.glfwGetKeyScancode(key), press, new NativeLong(0));
        X11.INSTANCE.XSync(display, false);
        RenderSystem.pollEvents();
    }
}
