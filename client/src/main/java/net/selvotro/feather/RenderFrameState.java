/*
 * Holds render state reused across frames: two command buffers, a pool and an int-keyed cache of
 * DeferredRenderCommands, a four-float clear color, eight texture binding slots and one lazily
 * created executor. The getters hand out the live objects and arrays, so changes callers make land
 * in this shared state until reset().
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class RenderFrameState {

    private final SceneBatcher primaryBuffer = new SceneBatcher();
    private final net.selvotro.feather.DeferredRenderCommands secondaryBuffer = new net.selvotro.feather.DeferredRenderCommands();

    private final net.selvotro.feather.ObjectPool<net.selvotro.feather.DeferredRenderCommands> pool =
            new net.selvotro.feather.ObjectPool<>(net.selvotro.feather.DeferredRenderCommands::new);
    private final Int2ObjectOpenHashMap<net.selvotro.feather.DeferredRenderCommands> cache = new Int2ObjectOpenHashMap<>();

    private final float[] clearColor = new float[4];
    private final TextureView2[] boundTextures = new TextureView2[8];

    @Nullable
    private DrawCommandExecutor contextHandle;

    /**
     * Clears both buffers and the cache, zeros the clear color and empties all eight texture
     * slots; the pool and the executor stay as they are.
     */
    public void reset() {
        primaryBuffer.reset();
        secondaryBuffer.reset();
        cache.clear();
        Arrays.fill(this.clearColor, 0);
        Arrays.fill(this.boundTextures, null);
    }

    public SceneBatcher getPrimaryBuffer() {
        return primaryBuffer;
    }

    public net.selvotro.feather.DeferredRenderCommands getSecondaryBuffer() {
        return secondaryBuffer;
    }

    public net.selvotro.feather.ObjectPool<net.selvotro.feather.DeferredRenderCommands> getPool() {
        return pool;
    }

    public Int2ObjectOpenHashMap<net.selvotro.feather.DeferredRenderCommands> getCache() {
        return cache;
    }

    public float[] getClearColor() {
        return clearColor;
    }

    public TextureView2[] getBoundTextures() {
        return boundTextures;
    }

    // The executor is created once and rebound to the given context afterwards
    public DrawCommandExecutor getContext(RenderGraphTextureTracker resourceContext) {
        // The first call fixes the instance; later calls return the same object, so anyone holding
        // an earlier result also sees the new resource context.
        if (this.contextHandle == null) {
            this.contextHandle = new DrawCommandExecutor(resourceContext);
        } else {
            this.contextHandle.setResourceContext(resourceContext);
        }
        return this.contextHandle;
    }
}
