/*
 * Tracks one static preview context holding a projection slice. begin records the context and
 * returns a Scope whose close calls end. isActive and getContext let other code read the context
 * while the scope is open.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import lombok.Value;

import org.jetbrains.annotations.Nullable;

public final class PreviewMode {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("InventoryPlayerPipRenderManager");
    private static @Nullable Context activeContext;

    // Only one context may be active at a time; close the returned scope to end it.
    public static Scope begin(GpuBufferSlice projection) {
        // Nesting is reported through LOGGER.checkArgument; if that call returns, the new context
        // replaces any existing one.
        LOGGER.checkArgument(activeContext == null, "Nesting detected");
        activeContext = new Context(projection);
        return new Scope();
    }

    /**
     * Clears whatever context is set, so a second call has no further effect.
     */
    public static void end() {
        activeContext = null;
    }

    public static boolean isActive() {
        return activeContext != null;
    }

    public static @Nullable Context getContext() {
        return activeContext;
    }

    public static class Scope implements AutoCloseable {
        @Override public void close() {
            PreviewMode.end();
        }
    }

    @Value
    public static class Context {
        GpuBufferSlice projectionMatrix;

        @Override
        public String toString() {
            return "InventoryPlayerPipRenderManager.Context(projectionMatrix=" + getProjectionMatrix() + ")";
        }
    }
}
