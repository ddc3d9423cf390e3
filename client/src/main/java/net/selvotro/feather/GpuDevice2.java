/*
 * Declares the device interface that callers use to create and own GPU objects. Three pure
 * accessors return device-wide helpers. Many factory methods each return a new texture, texture
 * view, sampler, buffer, vertex buffer or managed resource. The remaining no-argument methods hand
 * out a command encoder and a draw-command factory, and end the frame, swap buffers and release.
 * No call order is stated by the interface itself.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;

@NotNullByDefault
@ApiStatus.OverrideOnly
public interface GpuDevice2 {

    /**
     * The three accessors are declared pure, so calling them must cause no side effects.
     */
    @Contract(pure = true)
    DeviceCapabilities getContext();

    @Contract(pure = true)
    BufferAllocator getFeatures();

    @Contract(pure = true)
    RenderBackend2 getSamplerCache();

    /**
     * Each "->new" contract promises a freshly created object per call, so callers never receive a
     * shared or cached result.
     */
    @Contract("_,_->new")
    RhiTexture createProgram(String label, TextureDesc descriptor) throws ConfigException;

    @Contract("_,_->new")
    TextureView2 attachBuffer(RhiTexture texture, TextureViewDesc descriptor) throws ConfigException;

    @Contract("_->new")
    GpuSampler createTexture(SamplerDesc descriptor) throws ConfigException;

    @Contract("_,_->new")
    GpuBuffer2 createBuffer(String label, BufferDesc descriptor) throws ConfigException;

    /**
     * Only this factory accepts a null argument, for the initial data.
     */
    @Contract("_,_,_->new")
    GpuBuffer2 createBufferWithData(String label, BufferDesc descriptor, @Nullable ByteBuffer source) throws ConfigException;

    @Contract("_,_->new")
    VertexBufferBase createShader(String language, VertexDeclaration shader) throws ConfigException;

    @Contract("_,_->new")
    ManagedResource2 createPipelineProgram(String label, PipelineDesc descriptor) throws ConfigException;

    @Contract("_,_,_->new")
    RhiTexture createIndexedBuffer(String label, int offset, TextureDesc descriptor) throws ConfigException;

    @Contract("_,_->new")
    RhiTexture createSizedBuffer(String label, int alignment) throws ConfigException;

    /**
     * This factory declares no ConfigException. Neither do bindBuffer, createView,
     * createRangeBuffer, bindRange and createLongHandleView, which take a native id, handle or
     * offset instead of a label.
     */
    @Contract("_,_->new")
    RhiTexture createHandle(int nativeId, TextureTarget target);

    @Contract("_,_,_->new")
    TextureView2 attachIndexedBuffer(RhiTexture texture, int baseMipLevel, TextureViewDesc descriptor) throws ConfigException;

    @Contract("_,_->new")
    TextureView2 bindBuffer(RhiTexture texture, int textureIndex);

    @Contract("_,_,_->new")
    GpuBuffer2 createIndexedView(String label, int nativeId, BufferDesc descriptor) throws ConfigException;

    @Contract("_,_->new")
    GpuBuffer2 createView(int nativeId, BufferDesc descriptor);

    @Contract("_,_,_,_->new")
    RhiTexture createLongBuffer(String label, long offset, int size, TextureDesc descriptor) throws ConfigException;

    @Contract("_, _ -> new")
    RhiTexture createRangeBuffer(long offset, int alignment);

    @Contract("_,_,_->new")
    TextureView2 attachRangeBuffer(RhiTexture texture, long offset, TextureViewDesc descriptor) throws ConfigException;

    @Contract("_,_->new")
    TextureView2 bindRange(RhiTexture texture, long alignment);

    @Contract("_,_,_->new")
    GpuBuffer2 createLongView(String label, long offset, BufferDesc descriptor) throws ConfigException;

    @Contract("_,_->new")
    GpuBuffer2 createLongHandleView(long nativeHandle, BufferDesc descriptor);

    /**
     * The last five methods carry no contract, so unlike the accessors above they may have side
     * effects.
     */
    CommandEncoder2 getCommandQueue();

    DrawCommandFactory getSurface();

    void endFrame();

    void swapBuffers();

    void release();

}
