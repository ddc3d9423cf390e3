/*
 * Keeps one drop-callback holder per GLFW window in a shared registry and routes file drops from
 * that window. dispatchDrop first passes the raw drop to the registered invokers. Then, if a
 * pending callback is set, it copies the path strings into native memory and queues that callback
 * on FrameRunner. swapNative installs a native callback address with GLFW, and getDefaultAddress
 * supplies the one from GlfwCallbacks.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallbackI;
import org.lwjgl.system.MemoryUtil;

public final class WindowDropCallbacks extends CallbackHolder {
    private static final CallbackRegistry<WindowDropCallbacks> instances = new CallbackRegistry<>();

    private WindowDropCallbacks(long window) {
        super(window);
    }

    public static WindowDropCallbacks forWindow(long window) {
        return instances.getOrCreate(window, WindowDropCallbacks::new);
    }

    public static void release(long window) {
        instances.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetDropCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.dropCallback.address();
    }

    protected void setCallback(GLFWDropCallbackI callback) {
        pendingCallback = callback;
    }

    public void dispatchDrop(long window, int count, long names) {
        // Drops for another window handle, or while the holder is locked, are ignored entirely.
        if (windowHandle != window || isLocked()) {
            return;
        }

        dispatch((CallbackHolder.CallbackInvoker<GLFWDropCallbackI>) cb
            -> cb.invoke(window, count, names));

        GLFWDropCallbackI cb = (GLFWDropCallbackI) pendingCallback;
        if (cb == null) {
            return;
        }

        // Copy the dropped paths into one native block so they outlive this callback;
        // the queued task frees the block after invoking the callback.
        long[] ptrs = new long[count];
        int[] lengths = new int[count];
        int totalBytes = 0;
        for (int i = 0; i < count; i++) {
            ptrs[i] = MemoryUtil.memGetAddress(names + (long) i * Long.BYTES);
            lengths[i] = MemoryUtil.memLengthNT1(MemoryUtil.memByteBuffer(ptrs[i], Integer.MAX_VALUE)) + 1;
            totalBytes += lengths[i];
        }

        // Layout: count pointers followed by the NUL-terminated strings; e.g. paths a and bc give
        // lengths 2 and 3, a 21-byte block, and pointers to block+16 and block+18.
        long block = MemoryUtil.nmemAlloc((long) count * Long.BYTES + totalBytes);
        long data = block + (long) count * Long.BYTES;
        for (int i = 0; i < count; i++) {
            MemoryUtil.memPutAddress(block + (long) i * Long.BYTES, data);
            MemoryUtil.memCopy(ptrs[i], data, lengths[i]);
            data += lengths[i];
        }

        boolean queued = FrameRunner.tryQueue(() -> {
            try {
                cb.invoke(window, count, block);
            } finally {
                MemoryUtil.nmemFree(block);
            }
        });
        // If FrameRunner refuses the task, the callback never runs and the block is freed here
        // instead.
        if (!queued) {
            MemoryUtil.nmemFree(block);
        }
    }

    @Override
    protected void setCallbackObject(Object o) {
        setCallback((GLFWDropCallbackI) o);
    }
}
