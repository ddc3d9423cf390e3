/*
 * Resolves the projection and lighting uniform slices handed to a draw. Buffers already on
 * GlobalUniformData pass through; missing inputs report through LOG and fall back to the
 * RenderSystem buffers. With the Vulkan mod loaded, each distinct matrix or light pair gets its
 * own buffer, written once and kept in a shared least-recently-used cache; otherwise one lazily
 * created buffer per kind is rewritten on every call. close toggles the Switchables returned when
 * buffer cleanups were submitted to ProfileService.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_308;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.lwjgl.system.MemoryStack;

public class UniformBuffers implements AutoCloseable {
    private static final FeatherAssert LOG = Assertions.forName("GlobalUniformResolver");

    private final Lazy<GpuBuffer> lightingBuffers = Lazy.of(this::createLightingBuffer);

    private final Lazy<GpuBuffer> projectionBuffers = Lazy.of(this::createProjectionBuffer);

    private @Nullable Switchable lightingResource;

    private @Nullable Switchable projectionResource;

    private static final int MAX_CACHED = 32;

    /**
     * Access-ordered map, so iteration starts at the least recently used entry; Matrix4f and
     * LightingKey keys share it and its limit of MAX_CACHED.
     */
    private final Map<Object, GpuBuffer> cache = new LinkedHashMap<>(16, 0.75f, true);

    /**
     * Reused lookup key so a cache probe allocates nothing; stored keys are always fresh copies,
     * because changing a key held inside the map would break its hashing.
     */
    private final Matrix4f projectionScratch = new Matrix4f();

    /**
     * Last matrix and slice from cachedProjectionSlice, letting a repeated matrix skip the map
     * lookup.
     */
    private final Matrix4f lastProjection = new Matrix4f();

    private @Nullable GpuBufferSlice lastProjectionSlice;

    private final LightingKey lightingKey = new LightingKey();

    private @Nullable Switchable cacheResource;

    /**
     * Each registered Switchable is toggled once and cleared, so a second close does nothing.
     */
    @Override
    public void close() {
        if (this.lightingResource != null) {
            this.lightingResource.toggle();
            this.lightingResource = null;
        }
        if (this.projectionResource != null) {
            this.projectionResource.toggle();
            this.projectionResource = null;
        }
        if (this.cacheResource != null) {
            this.cacheResource.toggle();
            this.cacheResource = null;
        }
    }

    public ResolvedUniformData createUniforms(GlobalUniformData uniformData) {
        return new ResolvedUniformData(
                uniformData.getModelViewMatrix(),
                projectionSlice(uniformData),
                lightingSlice(uniformData),
                uniformData.getFogBuffer());
    }

    /**
     * Checks run in order: a buffer on the data wins, a missing matrix falls back to the
     * RenderSystem buffer if LOG.fail returns, the Vulkan path uses the cache, and otherwise the
     * shared buffer is overwritten.
     */
    private GpuBufferSlice projectionSlice(GlobalUniformData uniformData) {
        if (uniformData.getProjectionBuffer() != null) {
            return uniformData.getProjectionBuffer();
        }
        if (uniformData.getProjectionMatrix() == null) {
            LOG.fail("Projection is not initialized. This should never happen");
            return RenderSystem.getProjectionMatrixBuffer();
        }
        if (VulkanModDetector.isVulkanModLoaded()) {
            return cachedProjectionSlice(uniformData.getProjectionMatrix());
        }
        // Each call writes into the same lazily created buffer and returns a slice of it, so
        // slices from earlier calls point at that same storage.
        GpuBufferSlice projectionSlice = this.projectionBuffers.get().slice();

        try (MemoryStack memoryStack = MemoryStack.stackPush()) {
            ByteBuffer byteBuffer = Std140Builder
                    .onStack(memoryStack, RenderSystem.PROJECTION_MATRIX_UBO_SIZE)
                    .putMat4f(uniformData.getProjectionMatrix())
                    .get();

            getDevice().createCommandEncoder().writeToBuffer(projectionSlice, byteBuffer);
        }
        return projectionSlice;
    }

    private GpuBufferSlice lightingSlice(GlobalUniformData uniformData) {
        if (uniformData.getDirectionalLightingBuffer() != null) {
            return uniformData.getDirectionalLightingBuffer();
        }
        // Both lights are required before anything is written; either one missing takes the
        // fallback.
        if (uniformData.getDirectionalLight0() == null || uniformData.getDirectionalLight1() == null) {
            LOG.fail("Lighting is not initialized. This should never happen");
            return RenderSystem.getShaderLights();
        }
        if (VulkanModDetector.isVulkanModLoaded()) {
            return cachedLightingSlice(
                    uniformData.getDirectionalLight0(),
                    uniformData.getDirectionalLight1());
        }
        GpuBufferSlice lightingSlice = this.lightingBuffers.get().slice();

        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer lightingByteBuffer = Std140Builder
                    .onStack(stack, class_308.field_60022)
                    .putVec3(uniformData.getDirectionalLight0())
                    .putVec3(uniformData.getDirectionalLight1())
                    .get();

            getDevice().createCommandEncoder().writeToBuffer(lightingSlice, lightingByteBuffer);
        }
        return lightingSlice;
    }

    private GpuBufferSlice cachedProjectionSlice(Matrix4fc projection) {
        // Exact match with zero tolerance; the isClosed check covers a buffer closed by eviction
        // or by the cache cleanup since the last call.
        if (this.lastProjectionSlice != null
                && this.lastProjection.equals(projection, 0.0f)
                && !this.lastProjectionSlice.buffer().isClosed()) {
            return this.lastProjectionSlice;
        }
        // Matrix4f.set returns the scratch matrix itself, which then serves as the lookup key.
        GpuBuffer buffer = this.cache.get(this.projectionScratch.set(projection));
        if (buffer == null) {
            buffer = createBuffer4("Wish Projection",
                    RenderSystem.PROJECTION_MATRIX_UBO_SIZE,
                    stack -> Std140Builder.onStack(stack, RenderSystem.PROJECTION_MATRIX_UBO_SIZE)
                            .putMat4f(projection)
                            .get());
            cacheBuffer(new Matrix4f(projection), buffer);
        }
        this.lastProjection.set(projection);
        this.lastProjectionSlice = buffer.slice();
        return this.lastProjectionSlice;
    }

    private GpuBufferSlice cachedLightingSlice(Vector3fc light0, Vector3fc light1) {
        // No last-slice shortcut here; each call probes the map through the reused lightingKey.
        GpuBuffer buffer = this.cache.get(this.lightingKey.set(light0, light1));
        if (buffer == null) {
            buffer = createBuffer4("Wish Lighting",
                    class_308.field_60022,
                    stack -> Std140Builder.onStack(stack, class_308.field_60022)
                            .putVec3(light0)
                            .putVec3(light1)
                            .get());
            cacheBuffer(new LightingKey().set(light0, light1), buffer);
        }
        return buffer.slice();
    }

    private GpuBuffer createBuffer4(
            String name,
            int size,
            Function<MemoryStack, ByteBuffer> contents) {
        GpuBuffer buffer = getDevice().createBuffer(() -> name, 136, size);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), contents.apply(stack));
        }
        // The cleanup is submitted only once, on the first cached buffer, and when run closes and
        // clears every entry the map then holds.
        if (this.cacheResource == null) {
            Map<Object, GpuBuffer> captured = this.cache;
            this.cacheResource = ProfileService
                    .createDefault()
                    .submit(() -> {
                        captured.values().forEach(GpuBuffer::close);
                        captured.clear();
                    }, "Wish immutable uniforms");
        }
        return buffer;
    }

    /**
     * Only called after a miss, so the key is new. Once the map holds 33 entries the least
     * recently used one is closed and removed, bringing it back to 32; the entry just added is
     * last in order and is never the one evicted.
     */
    private void cacheBuffer(Object key, GpuBuffer buffer) {
        this.cache.put(key, buffer);
        if (this.cache.size() > MAX_CACHED) {
            Iterator<GpuBuffer> eldest = this.cache.values().iterator();
            eldest.next().close();
            eldest.remove();
        }
    }

    /**
     * Mutable key holding both light vectors by value. Float.compare makes NaN equal to NaN and
     * 0.0 differ from -0.0, and Float.hashCode keeps the hash consistent with that.
     */
    static final class LightingKey {

        private float light0X;
        private float light0Y;
        private float light0Z;
        private float light1X;
        private float light1Y;
        private float light1Z;

        LightingKey set(Vector3fc light0, Vector3fc light1) {
            this.light0X = light0.x();
            this.light0Y = light0.y();
            this.light0Z = light0.z();
            this.light1X = light1.x();
            this.light1Y = light1.y();
            this.light1Z = light1.z();
            return this;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof LightingKey key)) {
                return false;
            }
            return Float.compare(this.light0X, key.light0X) == 0
                    && Float.compare(this.light0Y, key.light0Y) == 0
                    && Float.compare(this.light0Z, key.light0Z) == 0
                    && Float.compare(this.light1X, key.light1X) == 0
                    && Float.compare(this.light1Y, key.light1Y) == 0
                    && Float.compare(this.light1Z, key.light1Z) == 0;
        }

        @Override
        public int hashCode() {
            int hash = Float.hashCode(this.light0X);
            hash = 31 * hash + Float.hashCode(this.light0Y);
            hash = 31 * hash + Float.hashCode(this.light0Z);
            hash = 31 * hash + Float.hashCode(this.light1X);
            hash = 31 * hash + Float.hashCode(this.light1Y);
            hash = 31 * hash + Float.hashCode(this.light1Z);
            return hash;
        }
    }

    /**
     * Runs on the first lightingBuffers.get() and registers the buffer's close with
     * ProfileService, keeping the Switchable for close(); createProjectionBuffer does the same for
     * projection.
     */
    private GpuBuffer createLightingBuffer() {
        GpuBuffer buf = getDevice().createBuffer(
                () -> "Wish Lighting",
                136,
                class_308.field_60022);
        GpuBuffer captured = buf;
        this.lightingResource = ProfileService.createDefault().submit(captured::close, "Wish Lighting");
        return buf;
    }

    private GpuBuffer createProjectionBuffer() {
        GpuBuffer buf = getDevice().createBuffer(
                () -> "Wish Projection",
                136,
                RenderSystem.PROJECTION_MATRIX_UBO_SIZE);
        GpuBuffer captured = buf;
        this.projectionResource = ProfileService.createDefault().submit(captured::close, "Wish Projection");
        return buf;
    }

    /**
     * The device is looked up on each call rather than stored.
     */
    private GpuDevice getDevice() {
        return RenderSystemHelper.getDevice();
    }

}
