package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.nio.ByteBuffer;
import java.util.Map;

import net.minecraft.class_11280;

/**
 * Per-block uniform buffer pool. Each named block keeps a persistent {@link class_11280}
 * created on first use and reused after that.
 * <p>
 * All storages are flushed ({@code method_71100}) from a hook registered on
 * {@link FrameRenderCallback#preEvent}.
 */
public final class UniformBufferCache {
    /**
     * Created eagerly with the class, so the flush hook is registered exactly once.
     */
    public static final UniformBufferCache INSTANCE = new UniformBufferCache();

    private final Map<String, class_11280<StagedUpload>> storages = new Object2ObjectOpenHashMap<>();
    private final Map<String, Switchable> resources = new Object2ObjectOpenHashMap<>();

    private UniformBufferCache() {
        // flush the staged UBO writes of every block
        FrameRenderCallback.preEvent.register((FrameRenderCallback) this::flushStorages);
    }

    /**
     * Stages {@code staging}'s bytes for the GPU UBO of {@code blockName} (allocated to
     * {@code sizeBytes} on first use) and returns the slice to bind. {@code staging} is
     * read when the storage is flushed, so it must stay valid until then.
     */
    public GpuBufferSlice slice(String blockName, int sizeBytes, ByteBuffer staging) {
        class_11280<StagedUpload> storage = storages.computeIfAbsent(blockName, name -> {
            // sizeBytes only counts on the first use of a name; later calls with another size
            // reuse the existing storage.
            var created = new class_11280<StagedUpload>("Wish UBO " + name, sizeBytes, 2);
            var captured = created;
            // registers the buffer's close for cleanup
            resources.put(name, ProfileService.createDefault().submit(captured::close, "Wish UBO " + name));
            return created;
        });
        // Only a reference to staging is kept, so whatever it holds at flush time is what gets
        // written.
        return storage.method_71102(new StagedUpload(staging));
    }

    private void flushStorages() {
        for (var storage : storages.values()) {
            storage.method_71100();
        }
    }

    /**
     * Writes one UBO block's staged bytes into the GPU buffer. Wraps the block's bytes directly
     * instead of copying them.
     */
    static final class StagedUpload implements class_11280.class_11281 {
        private final ByteBuffer data;

        StagedUpload(ByteBuffer src) {
            this.data = src;
        }

        @Override
        public void method_71104(ByteBuffer dst) {
            // dst: the span to fill from the block's buffer.
            dst.put(dst.position(), this.data, 0, this.data.capacity());
        }
    }
}
