/*
 * Single shared holder for the GLFW monitor callback and its native address. swapCallbackAddress
 * stores a new address, resolves it through Callback.get unless setCallback supplied a callback
 * since the last swap, and registers GlfwCallbacks.monitorCallback with GLFW, or clears it when
 * none remains.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWMonitorCallbackI;
import org.lwjgl.system.Callback;

public final class MonitorCallbackHolder {

    private static final MonitorCallbackHolder INSTANCE = new MonitorCallbackHolder();

    private GLFWMonitorCallbackI monitorCallback;
    private long callbackAddress;
    private boolean pendingJavaCallback;
    public volatile boolean installing;

    private MonitorCallbackHolder() {
    }

    public static MonitorCallbackHolder getInstance() {
        return INSTANCE;
    }

    public void setCallback(GLFWMonitorCallbackI callback) {
        this.monitorCallback = callback;
        this.pendingJavaCallback = true;
    }

    public long swapCallbackAddress(long address) {
        long prev = this.callbackAddress;
        this.callbackAddress = address;
        if (!this.pendingJavaCallback) {
            this.monitorCallback = address == 0L ? null : (GLFWMonitorCallbackI) Callback.get(address);
        }
        this.pendingJavaCallback = false;
        // installing is true only during the GLFW call and is reset in finally even if that call
        // throws.
        this.installing = true;
        try {
            GLFW.glfwSetMonitorCallback(this.monitorCallback == null ? null : GlfwCallbacks.monitorCallback);
        } finally {
            this.installing = false;
        }
        return prev;
    }

    public void dispatchCallback(long monitor, int event) {
        // Read into a local so the queued task runs the callback current at dispatch, not a later
        // replacement.
        GLFWMonitorCallbackI cb = this.monitorCallback;
        if (cb != null) FrameRunner.submit(() -> cb.invoke(monitor, event));
    }
}
