package net.selvotro.feather;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

import java.util.ArrayDeque;

/**
 * Defers closing textures: each {@link #evict()} closes the oldest queued textures, at most
 * {@link #MAX_EVICTIONS} per call and no more than {@link #BYTE_BUDGET} bytes unless a single
 * texture is larger on its own.
 */
final class TextureBudget {

    static final long BYTE_BUDGET = 16L * 1024 * 1024;

    static final int MAX_EVICTIONS = 4;

    private static final ArrayDeque<RhiTexture> pending = new ArrayDeque<>();

    private static final LongArrayFIFOQueue sizes = new LongArrayFIFOQueue();

    private TextureBudget() {
    }

    static void track(RhiTexture texture) {
        pending.add(texture);
        // Four bytes per pixel. The long cast comes before the multiply so large sizes don't
        // overflow int; 4096 x 4096 gives 67,108,864 bytes.
        sizes.enqueue((long) texture.getWidth() * texture.getHeight() * 4L);
    }

    static void evict() {
        int closed = 0;
        long bytes = 0L;
        while (!pending.isEmpty() && closed < MAX_EVICTIONS) {
            long next = sizes.firstLong();
            // The first texture of a call is always closed, even one over the budget on its own,
            // so an oversized texture can't block the queue forever.
            if (closed > 0 && bytes + next > BYTE_BUDGET) {
                return;
            }
            sizes.dequeueLong();
            pending.poll().close();
            closed++;
            bytes += next;
        }
    }

    static int count() {
        return pending.size();
    }

}
