/*
 * Keeps a small record for each window, keyed by the long window handle, holding four boolean
 * flags and a packed width and height, and offers read-only views of it. getOrCreate creates
 * entries on first use, remove drops them, and get returns null for an unknown handle. The backing
 * array map starts with room for one entry and searches its keys linearly.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.longs.Long2ReferenceArrayMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;

public final class WindowStateCache {

    private static final Long2ReferenceMap<WindowState> windowStates = new Long2ReferenceArrayMap<>(1);

    private WindowStateCache() {}

    public static boolean contains(long window) {
        return windowStates.containsKey(window);
    }

    public static WindowState get(long window) {
        return windowStates.get(window);
    }

    public static WindowState getOrCreate(long window) {
        WindowState cache = windowStates.get(window);
        if (cache == null) {
            cache = new WindowState();
            windowStates.put(window, cache);
        }
        return cache;
    }

    public static void remove(long window) {
        windowStates.remove(window);
    }

    public static final class WindowState {

        volatile boolean flag0;
        /**
         * flag1 starts true, so its attribute reads as 1 until setFlag1 is called; the other flags
         * start false.
         */
        volatile boolean flag1 = true;
        volatile boolean flag2 = false;
        volatile boolean flag3 = false;
        volatile long packedSize;

        public void setFlag0(boolean v) { this.flag0 = v; }
        public void setFlag1(boolean v) { this.flag1 = v; }
        public void setFlag2(boolean v) { this.flag2 = v; }
        public void setFlag3(boolean v) { this.flag3 = v; }

        public void setSize(int w, int h) {
            // Width goes in the high 32 bits and height in the low 32. Masking the height stops a
            // negative value from sign-extending over the width. For 1920 by 1080 the long is 1920
            // << 32 | 1080.
            this.packedSize = ((long) w << 32) | (h & 0xFFFFFFFFL);
        }

        public StateView toStateView() {
            return new StateView(this);
        }

        public SizeView toSizeView() {
            return new SizeView(this);
        }

    }

    public static final class StateView {

        private final WindowState state;

        StateView(WindowState cache) {
            this.state = cache;
        }

        /**
         * Callers should check this before getState, which throws UnsupportedOperationException
         * for any other code.
         */
        public boolean isCachedAttrib(int attrib) {
            return attrib == 0x00020001 || attrib == 0x0002000B
                    || attrib == 0x00020001 + 1 || attrib == 0x00020008;
        }

        public int getState(int attrib) {
            if (attrib == 0x00020001) return this.state.flag0 ? 1 : 0;
            if (attrib == 0x0002000B) return this.state.flag1 ? 1 : 0;
            if (attrib == 0x00020001 + 1) return this.state.flag2 ? 1 : 0;
            if (attrib == 0x00020008) return this.state.flag3 ? 1 : 0;
            throw new UnsupportedOperationException("Unsupported cached attrib: " + attrib);
        }

    }

    public static final class SizeView {

        private final int width;
        private final int height;

        SizeView(WindowState cache) {
            // packedSize is read once, and a volatile long is read atomically, so width and height
            // come from the same setSize call.
            long packed = cache.packedSize;
            this.width = (int) (packed >>> 32);
            this.height = (int) packed;
        }

        public int getWidth() { return this.width; }
        public int getHeight() { return this.height; }

    }

}
