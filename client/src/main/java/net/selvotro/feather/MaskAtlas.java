package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Static atlas packing single-channel R8 masks into texture pages. Every mask reserves BORDER
 * extra pixels on each side.
 */
public final class MaskAtlas {
    static final int LARGE_PAGE_SIZE = 2048;
    static final int SMALL_PAGE_SIZE = 1024;
    static final int BORDER = 1;
    /**
     * Largest allocation dimension accepted by {@link #fitsInAtlas}.
     */
    static final int MAX_ATLAS_SIZE = 512;
    private static final List<AtlasPage> pages = new ArrayList<>();

    /**
     * Idle frames after which an empty overflow page is destroyed.
     */
    private static final int MAX_IDLE_FRAMES = 240;

    private MaskAtlas() {
    }

    static boolean fitsInAtlas(final int width, final int height) {
        // For example, a 510x510 mask needs 512x512 and fits, while a 511-wide one does not.
        return width + 2 * BORDER <= MAX_ATLAS_SIZE && height + 2 * BORDER <= MAX_ATLAS_SIZE;
    }

    public static void endFrame() {
        evictIdlePages();
        // Eviction runs first. Pages that remain are reset once empty so their shelves can be
        // reused.
        for (int ind = 0; ind < pages.size(); ind++) pages.get(ind).reclaimIfEmpty();
    }

    @Nullable
    static AtlasRect upload(final ByteBuffer source, final int rowBytes, final int pixelStride, final int channel, final int width, final int height) {
        // For example, a 100x50 mask reserves 102x52.
        final int allocWidth = width + 2 * BORDER;
        final int allocHeight = height + 2 * BORDER;
        AtlasRect rect = null;

        // Try every existing page first, then a new page (the first page is small, later ones large).
        for (int ind = 0; ind < pages.size() && rect == null; ind++) {
            rect = pages.get(ind).allocate(allocWidth, allocHeight);
        }

        if (rect == null) {
            // If even a new page can't hold the rect, null is returned and that empty page stays
            // in the list.
            final AtlasPage page = AtlasPage.createWithTexture(pages.isEmpty() ? SMALL_PAGE_SIZE : LARGE_PAGE_SIZE);
            if (page == null) return null;
            pages.add(page);
            rect = page.allocate(allocWidth, allocHeight);
            if (rect == null) return null;
        }

        // Holds the content size, not the padded size. The UV scale below depends on it.
        rect.width = width;
        rect.height = height;

        final ByteBuffer padded = PixelRepacker.padChannel(source, rowBytes, pixelStride, channel, width, height, BORDER);

        // Uploads the padded block, borders included, at the allocation origin.
        rect.page.texture.upload(RhiTextureUploadDesc.createRegion2d(0, rect.x, rect.y, allocWidth, allocHeight, TextureFormat2.R8_UNORM).build(), padded);
        return rect;
    }

    static int getPageCount() {
        return pages.size();
    }

    public static long getTotalCapacityBytes() {
        long bytes = 0L;

        for (int i = 0; i < pages.size(); i++) {
            // R8 means one byte per texel. For example, a 1024 page plus a 2048 page is 1,048,576
            // + 4,194,304 = 5,242,880 bytes.
            bytes += (long) pages.get(i).size * pages.get(i).size;
        }

        return bytes;
    }

    /**
     * Sum of allocated rect areas.
     */
    public static long getUsedBytes() {
        long bytes = 0L;

        for (int i = 0; i < pages.size(); i++) bytes += pages.get(i).usedBytes;
        return bytes;
    }

    /**
     * Number of live atlas pages.
     */
    public static int countPages() {
        return pages.size();
    }

    private static void evictIdlePages() {
        // scan back to front so edits don't disturb indices we haven't visited; the default page
        // is never evicted.
        for (int ind = pages.size() - 1; ind >= 1; ind--) {
            final AtlasPage page = pages.get(ind);
            page.idleFrames = page.liveRects == 0 ? page.idleFrames + 1 : 0;
            if (page.idleFrames > MAX_IDLE_FRAMES) {
                pages.remove(ind);
                page.texture.close();
            }
        }
    }

    static final class AtlasRect {
        final AtlasPage page;
        /**
         * Allocation origin (column 0 holds the left border).
         */
        final int x;
        final int y;
        final int allocWidth;
        final int allocHeight;
        /**
         * Mask content size, set by {@link MaskAtlas#upload}.
         */
        int width;
        int height;
        private boolean released;

        AtlasRect(final AtlasPage page, final int x, final int y, final int allocWidth, final int allocHeight) {
            this.page = page;
            this.x = x;
            this.y = y;
            this.allocWidth = allocWidth;
            this.allocHeight = allocHeight;
        }

        RhiTexture getTexture() {
            return this.page.texture;
        }

        float getU0() {
            // Skips the left border. For example, x = 0 on a 1024 page gives 1/1024.
            return (this.x + BORDER) / (float) this.page.size;
        }

        float getV0() {
            return (this.y + BORDER) / (float) this.page.size;
        }

        float getUScale() {
            // Uses the content width, so the border texels are never sampled.
            return this.width / (float) this.page.size;
        }

        float getVScale() {
            return this.height / (float) this.page.size;
        }

        /**
         * Idempotent. It updates only the counters, and the space comes back only when the whole
         * page is empty.
         */
        void release() {
            if (this.released) return;
            this.released = true;
            this.page.usedBytes -= (long) this.allocWidth * this.allocHeight;
            this.page.liveRects--;
        }
    }

    /**
     * Shelf allocator: a page is a stack of horizontal shelves, each a {@code {y, height, nextX}}
     * entry. A rect goes on the lowest shelf that is tall enough, at most about a third taller,
     * and has width left. Freed rects aren't reclaimed until the whole page is empty.
     */
    static final class AtlasPage {
        final RhiTexture texture;
        final int size;
        private final List<int[]> shelves = new ArrayList<>();
        private int usedHeight;
        long usedBytes;
        int liveRects;
        int idleFrames;

        private AtlasPage(final RhiTexture texture, final int size) {
            this.texture = texture;
            this.size = size;
        }

        static AtlasPage createDefault() {
            return new AtlasPage(null, LARGE_PAGE_SIZE);
        }

        static AtlasPage createUnbacked(final int size) {
            return new AtlasPage(null, size);
        }

        @Nullable
        static AtlasPage createWithTexture(final int size) {
            final RhiTexture texture = DebugFlags.getInstance().createTexture("Flow mask atlas", TextureDesc.texture2d(size, size, TextureFormat2.R8_UNORM).build());
            return texture == null ? null : new AtlasPage(texture, size);
        }

        @Nullable
        AtlasRect allocate(final int width, final int height) {
            int[] best = null;

            for (int ind = 0; ind < this.shelves.size(); ind++) {
                final int[] shelf = this.shelves.get(ind);
                // shelf must be tall enough, not wastefully tall (<= ~1.33x), and have width left.
                if (shelf[1] < height || shelf[1] > height + height / 3 + 2 || this.size - shelf[2] < width) continue;
                if (best == null || shelf[1] < best[1]) best = shelf;
            }

            if (best == null) {
                // A new shelf is stacked at usedHeight. The call fails if the page height is used
                // up or the rect is wider than the page.
                if (this.usedHeight + height > this.size || width > this.size) return null;
                best = new int[]{this.usedHeight, height, 0};
                this.shelves.add(best);
                this.usedHeight += height;
            }

            final AtlasRect rect = new AtlasRect(this, best[2], best[0], width, height);
            best[2] += width;
            this.usedBytes += (long) width * height;
            this.liveRects++;
            return rect;
        }

        void reclaimIfEmpty() {
            // Does nothing while any rect is live or nothing has been allocated.
            if (this.liveRects != 0 || this.usedHeight <= 0) return;
            this.reset();
        }

        private void reset() {
            this.shelves.clear();
            this.usedHeight = 0;
            this.usedBytes = 0L;
        }
    }
}
