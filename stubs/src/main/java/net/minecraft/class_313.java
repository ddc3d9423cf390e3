// Stand-in for the game class net.minecraft.class_313 (intermediary name), a monitor: a plain stand-in written from the client's uses of it; it holds the GLFW monitor's place; no game logic.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_313 {
    private final int x;
    private final int y;
    public class_313(long handle) {
        int[] x = new int[1];
        int[] y = new int[1];
        GLFW.glfwGetMonitorPos(handle, x, y);
        this.x = x[0];
        this.y = y[0];
    }
    public int method_1616() { return x; }
    public int method_1618() { return y; }
}
