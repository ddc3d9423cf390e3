package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_287;

import org.jetbrains.annotations.Nullable;

/**
 * Thin abstraction over the graphics backend.
 */
public interface RenderBackend {

    Enableable getState();

    int getMaxTextureSize();

    void setShader(RenderPipeline3 renderPipeline3);

    void bindRenderState(ShaderProgramData programData);

    void drawBuffer(class_287 bufferBuilder);

    void drawWithCallback(BufferSource batchingBufferSource, Consumer<BufferSource> callback);

    void executeOnRender(Runnable runnable);

    /**
     * Reads back the pixels of a texture; the returned future completes with the pixel data.
     */
    CompletableFuture<ByteBuffer> readPixelsAsync(ReadbackTextureInfo readbackTextureInfo);

    void setProgram(BlitRequest blitRequest);

    void pushDebugGroup(String name);

    void popDebugGroup(String message);

    /**
     * Pops a debug group, passing the phase name; a null phase does nothing.
     */
    default void setPhase(@Nullable RenderPhase phase) {
        if (phase != null) {
            popDebugGroup(phase.name());
        }
    }

    /**
     * Viewport is given as an origin plus a size in pixels.
     */
    void setViewport(int x, int y, int width, int height);

    void endFrame();

    /**
     * The four components are the red, green, blue and alpha of the clear color.
     */
    void setClearColor(float r, float g, float b, float a);

    void applyBlendState(IndexedMesh indexedMesh);

    void applyDepthState(NonIndexedMesh nonIndexedMesh);

    void bindTexture(InstancedMesh instancedMesh);

    void bindTextureToUnit(InstancedMesh instancedMesh, int unit);

    void drawMesh(BlendState blendState);
}
