package net.selvotro.feather;

/**
 * Functional interfaces for the texture atlas.
 */
public final class AtlasTypes {

    private AtlasTypes() {
        // Prevent instantiation
    }

    /**
     * Extracts a key from a user object.
     *
     * @param <T> object type
     * @param <K> entry key type
     */
    @FunctionalInterface
    public interface KeyExtractor<T, K> {
        K extractKey(T obj);
    }

    /**
     * Determines the slot size for a user object.
     *
     * @param <T> object type
     */
    @FunctionalInterface
    public interface SlotSizeProvider<T> {
        int getSlotSize(T obj);
    }

    /**
     * Factory for creating atlas entries.
     *
     * @param <T> external object type
     * @param <K> entry key type
     * @param <E> entry type
     */
    @FunctionalInterface
    public interface EntryFactory<T, K, E extends SlotEntry<K>> {
        E create(AtlasSlot slot, K key, T object, int renderVersion);
    }

    /**
     * Listener invoked when an entry is evicted from the atlas.
     *
     * @param <K> entry key type
     * @param <E> entry type
     */
    @FunctionalInterface
    public interface EvictionListener<K, E extends SlotEntry<K>> {
        void onEntryEvicted(K key, E entry);
    }

    /**
     * Renderer for atlas entries inside a specific page.
     *
     * @param <E> entry type
     */
    @FunctionalInterface
    public interface EntryRenderer<E> {
        void render(E entry, AtlasPage localPage, RenderBackend backend);
    }

    /**
     * Listener invoked when the atlas size changes.
     */
    @FunctionalInterface
    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    /**
     * Hook run on an atlas refresh.
     */
    @FunctionalInterface
    public interface RefreshAction {
        void refresh();
    }
}
