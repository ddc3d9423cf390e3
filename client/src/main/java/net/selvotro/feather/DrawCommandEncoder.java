/*
 * A recording interface for render work. Implementations such as DeferredCommandList collect these
 * calls for later execution, and getCommandCount reports how many commands are held. setPipeline
 * and setProgramData schedule state for the draw calls that follow them, and readTexturePixels
 * returns a future filled once the recorded read actually runs.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_287;
import net.minecraft.class_4597;

/**
 * Interface for recording render commands.
 */
public interface DrawCommandEncoder {

    CommandResult getResult();
    int getCommandCount();

    void setPipeline(RenderPipeline3 pipeline);

    void setProgramData(ProgramUniforms programData);

    void drawBuffer(class_287 meshData);

    void submitBufferSource(class_4597 bufferSource, Consumer<class_4597> callback);

    void enqueueCallback(Runnable action);

    CompletableFuture<ByteBuffer> readTexturePixels(PassPayload output);

    void blitTexture(TextureBlit blit);

    void pushDebugGroup(String label);

    void popDebugGroup(String label);

    void setScissor(int x, int y, int width, int height);

    void disableScissor();

    void clearColor(float r, float g, float b, float a);

    void drawIndexedMesh(IndexedMesh rhiMesh);

    void drawMesh(NonIndexedMesh rhiMesh);

    void drawInstancedMesh(InstancedMesh instancedMesh);

    /**
     * Unlike drawInstancedMesh, this takes an explicit instance count; the executor skips counts
     * of zero or less.
     */
    void drawInstancedMeshCount(InstancedMesh instancedMesh, int instanceCount);

    void setRenderTarget(ObjectRef renderTarget);
}
