/*
 * Declares the GL calls a draw backend supplies: buffer IDs, binding, indexed or default binding
 * against a GlStateSnapshot, viewport and indexed scissor regions.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface GlDrawBackend {
    int getBufferId();

    void genBuffers(IntBuffer ids);

    void bindBuffer(int buffer);

    void deleteBuffers(IntBuffer ids);

    void bindIndexed(GlStateSnapshot ctx, int index);

    void bindDefault(GlStateSnapshot ctx);

    void setViewport(int x, int y, int width, int height);

    void setScissorRegion(int index, int x, int y, int w, int h);
}
