/*
 * Declares recording of GPU work against a render target: binding pipelines, textures, samplers
 * and buffers, issuing draws and compute dispatches, and setting viewport, scissor, blend
 * constants and debug groups. Defaults derive attachment formats from getRenderTarget and resolve
 * samplers before delegating to bindTexture.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;

@NotNullByDefault
public interface GpuCommandEncoder2 extends AutoCloseable {

    void setPipeline(ManagedResource2 renderPipeline);

    void clearPipeline();

    /**
     * Turns a SamplerDesc into a GpuSampler through DebugFlags' sampler cache, then delegates to
     * bindTexture.
     */
    default void bindSampler(String name, TextureView2 texture, SamplerDesc params) {
        this.bindTexture(name, texture, DebugFlags.getInstance().getCachedSampler(params));
    }

    void bindTexture(String name, TextureView2 texture, GpuSampler sampler);

    void bindUniformBuffer(String name, GpuBuffer2 uniformBuffer);

    /**
     * Binds a slice of the buffer covering offset to offset + length through bindStorageBuffer.
     */
    @Deprecated
    default void bindUniformBufferRange(String name, GpuBuffer2 buffer, long offset, long length) {
        bindStorageBuffer(name, buffer.slice(offset, length));
    }

    void bindStorageBuffer(String name, BufferView buffer);

    void bindVertexBuffer(int slot, GpuBuffer2 vertexBuffer, long offset);

    void setIndexBuffer(int indexBuffer);

    void bindIndexBuffer(GpuBuffer2 indexBuffer, IndexType indexType, long offset);

    void draw();

    void dispatch(int workGroupsX, int workGroupsY, int workGroupsZ);

    void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount);

    void setViewport(int x, int y, int width, int height);

    void setScissor(int x, int y, int width, int height);

    void disableScissor();

    void setBlendConstants(float r, float g, float b, float a);

    void pushDebugGroup(String name);

    void pushDebugGroup(Supplier<String> nameSupplier);

    void popDebugGroup();

    Framebuffer2 getRenderTarget();

    /**
     * Gives one entry per attachment counted by getColorBufferCount, null where a view is missing,
     * so colorImageViews needs at least that many entries. Arrays.asList makes the list
     * fixed-size: set works, but add and remove throw.
     */
    default List<TextureFormat2> getColorFormats() {
        Framebuffer2 target = getRenderTarget();
        int count = target.getColorBufferCount();
        TextureView2[] colorImageViews = target.getColorImageViews();
        TextureFormat2[] ret = new TextureFormat2[count];
        for (int i = 0; i < count; i++) {
            var view = colorImageViews[i];
            ret[i] = view != null ? view.getFormatInfo() : null;
        }
        return Arrays.asList(ret);
    }

    @Nullable
    default TextureFormat2 getDepthFormat() {
        var view = getRenderTarget().getDepthImageView();
        return view != null ? view.getFormatInfo() : null;
    }

    @Override
    void close();

    @Deprecated
    default void resetState() {}

    @Deprecated
    default void flushState() {}

    @Deprecated
    default boolean isDirty() { return false; }

    boolean isOpen();
}
