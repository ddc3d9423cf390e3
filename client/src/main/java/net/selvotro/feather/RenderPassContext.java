/*
 * Keeps one render pass encoder per thread. setPass(null) removes the entry rather than storing
 * null, and getPass returns null on any thread that has none set.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Thread-local holder for the current render pass encoder.
 */
@Deprecated
public final class RenderPassContext {

    private static final ThreadLocal<GpuCommandEncoder2> currentPass = new ThreadLocal<>();

    private RenderPassContext() {
    }

    public static void setPass(@Nullable GpuCommandEncoder2 pass) {
        if (pass == null) {
            currentPass.remove();
        } else {
            currentPass.set(pass);
        }
    }

    @Nullable
    public static GpuCommandEncoder2 getPass() {
        return currentPass.get();
    }
}
