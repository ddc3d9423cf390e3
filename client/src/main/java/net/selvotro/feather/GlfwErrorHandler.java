/*
 * Singleton holding the GLFW error callback and installing one shared native callback with GLFW.
 * setCallback stores a Java callback and marks it custom, so the next setCallbackAddress keeps it
 * instead of wrapping the given address. setCallbackAddress records the address, returns the
 * previous one and registers or clears the GLFW callback. dispatchError calls the stored callback
 * directly when not on the GLFW thread; on it, the call is deferred through FrameRunner.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallbackI;
import org.lwjgl.system.Callback;
import org.lwjgl.system.MemoryUtil;

public final class GlfwErrorHandler {

    private static final GlfwErrorHandler INSTANCE = new GlfwErrorHandler();

    private GLFWErrorCallbackI errorCallback;
    private long callbackAddress;
    private boolean customCallbackSet;
    public volatile boolean installing;

    private GlfwErrorHandler() {
    }

    public static GlfwErrorHandler getInstance() {
        return INSTANCE;
    }

    public void setCallback(GLFWErrorCallbackI callback) {
        this.errorCallback = callback;
        this.customCallbackSet = true;
    }

    public long setCallbackAddress(long address) {
        long prev = callbackAddress;
        callbackAddress = address;

        if (!customCallbackSet) {
            errorCallback = address == 0 ? null : Callback.get(address);
        }
        // The custom flag lasts for a single install, so later addresses are wrapped again.
        customCallbackSet = false;

        // installing is true only while glfwSetErrorCallback runs, and finally clears it even if
        // the call throws.
        installing = true;
        try {
            GLFW.glfwSetErrorCallback(errorCallback == null ? null : GlfwCallbacks.errorCallback);
        } finally {
            installing = false;
        }

        return prev;
    }

    public void dispatchError(int error, long description) {
        GLFWErrorCallbackI cb = errorCallback;
        if (cb == null) return;

        if (!GlfwThread.isGlfwThread()) {
            cb.invoke(error, description);
            return;
        }

        // GLFW only guarantees the description pointer during the callback, so the text is copied
        // now; the deferred task re-encodes it null-terminated and frees that buffer after the
        // call.
        String message = description == 0 ? null : MemoryUtil.memUTF8(description);
        FrameRunner.submit(() -> {
            ByteBuffer copy = message == null ? null : MemoryUtil.memUTF8(message, true);
            try {
                cb.invoke(error, copy == null ? 0 : MemoryUtil.memAddress(copy));
            } finally {
                if (copy != null) MemoryUtil.memFree(copy);
            }
        });
    }
}
