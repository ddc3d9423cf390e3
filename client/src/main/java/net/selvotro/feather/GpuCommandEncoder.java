/*
 * Declares the operations of a GPU command encoder: pass begin and end calls, state and buffer
 * binding, per-slot texture and sampler lookups, size, count and timing queries, and flush, clear
 * and close.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * close() is redeclared without a checked exception, so try-with-resources over an encoder needs
 * no catch.
 */
public interface GpuCommandEncoder<K> extends AutoCloseable {

    void beginPass();

    void endPass();

    void bindState(final RenderQueue2 pass, final ResourceLoader provider);

    boolean isReady();

    int getWidth();

    int getHeight();

    int getSampleCount();

    float getUtilization();

    double getTime();

    int getVertexCount();

    int getIndexCount();

    int getInstanceCount();

    int getPrimitiveCount();

    /**
     * Both slot lookups are annotated nullable, so callers must handle a null result for any slot.
     */
    @Nullable RhiTexture getTexture(int slot);

    @Nullable AtlasPage getSampler(int slot);

    boolean bindBuffer(final int uboIndex, final GlStateSnapshot snapshot);

    void flush();

    void clear();

    String getDebugLabel();

    String getName();

    @Override
    void close();
}
