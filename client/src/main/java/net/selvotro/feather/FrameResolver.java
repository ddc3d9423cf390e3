/*
 * Closeable base for per-phase global uniform data: assign gives each phase an offset, resolve
 * yields its data, and merge combines two results, where the second may be null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public abstract class FrameResolver implements AutoCloseable {

    public abstract void flush();

    public abstract void assign(RenderPhase localPhase, int phaseOffset);

    public abstract GlobalUniformData resolve(RenderPhase localPhase);

    public abstract GlobalUniformScope merge(GlobalUniformData left, @Nullable GlobalUniformData right);
}
