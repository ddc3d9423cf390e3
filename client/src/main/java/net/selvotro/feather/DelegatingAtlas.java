package net.selvotro.feather;

import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Delegation facade for render atlases. Forwards all operations to a delegate atlas
 * and offers hooks on pass boundaries, clears and close.
 *
 * @param <T> target type
 * @param <K> key type
 * @param <E> atlas entry type implementing {@link SlotEntry}
 */
public abstract class DelegatingAtlas<T, K, E extends SlotEntry<K>> implements GpuCommandEncoder<K> {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("DelegatingAtlas");
    private final String name;
    private final RenderAtlas<T, K, E> delegate;

    /**
     * Constructs a new delegating atlas.
     *
     * @param name name of this atlas
     * @param delegate underlying atlas implementation
     * @throws NullPointerException when either parameter is null
     */
    protected DelegatingAtlas(String name, RenderAtlas<T, K, E> delegate) {
        this.name = Objects.requireNonNull(name, "name required");
        this.delegate = Objects.requireNonNull(delegate, "delegate required");
        // The delegate's eviction callback is routed to onEntryAdded, so overriding that hook
        // receives those callbacks.
        delegate.setEvictionCallback(this::onEntryAdded);
    }

    /**
     * Returns the underlying atlas implementation.
     *
     * @return underlying atlas implementation
     */
    protected final RenderAtlas<T, K, E> getDelegate() {
        return this.delegate;
    }

    /**
     * Returns the underlying entry map.
     *
     * @return underlying entry map
     */
    protected final Map<K, E> getEntryMap() {
        return this.delegate.getEntries();
    }

    /**
     * Returns the delegate's generation counter.
     *
     * @return generation counter
     */
    protected final int getCapacity() {
        // Returns the delegate's generation, not a size.
        return this.delegate.getGeneration();
    }

    public AtlasHandle<K> findKeys(T texture) {
        return this.delegate.request3(texture);
    }

    /**
     * Requests keys for a target with a priority.
     *
     * @param texture target
     * @param minGeneration priority
     * @return handle from the delegate
     */
    public AtlasHandle<K> findKeysWithPriority(T texture, int minGeneration) {
        return this.delegate.requestWithPriority(texture, minGeneration);
    }

    /**
     * Requests an entry for a key and target.
     *
     * @param cacheKey entry key
     * @param texture target
     * @return handle from the delegate
     */
    public AtlasHandle<K> addKey(K cacheKey, T texture) {
        return this.delegate.request2(cacheKey, texture);
    }

    /**
     * Enqueues a key and target pair with explicit priority.
     *
     * @param cacheKey entry key
     * @param texture target
     * @param priority priority
     * @return handle from the delegate
     */
    public AtlasHandle<K> addEntry(K cacheKey, T texture, int priority) {
        return this.delegate.enqueueKey(cacheKey, texture, priority);
    }

    /**
     * Checks if a target is cached in this atlas.
     *
     * @param texture target
     * @return true if cached
     */
    public boolean contains(T texture) {
        return this.delegate.isCached(texture);
    }

    /**
     * Retrieves a cached entry by target.
     *
     * @param texture target
     * @return handle from the delegate
     */
    public AtlasHandle<K> removeKeysFor(T texture) {
        return this.delegate.getIfCached(texture);
    }

    @Override
    public void beginPass() {
        // The hook runs only after the delegate returns normally; if the delegate throws, the hook
        // is skipped.
        this.delegate.beginPass();
        this.onReloaded();
    }

    @Override
    public void endPass() {
        // Same ordering as beginPass: delegate first, then onRefreshed.
        this.delegate.endPass();
        this.onRefreshed();
    }

    @Override
    public void bindState(RenderQueue2 drawPass, ResourceLoader textureAtlas) {
        this.delegate.bindState(drawPass, textureAtlas);
    }

    /**
     * Checks if the atlas is ready to render.
     *
     * @return true if ready
     */
    @Override
    public boolean isReady() {
        return this.delegate.isReady();
    }

    /**
     * Returns the number of pending requests.
     *
     * @return pending count
     */
    @Override
    public int getWidth() {
        return this.delegate.getWidth();
    }

    /**
     * Returns the number of entries.
     *
     * @return entry count
     */
    @Override
    public int getHeight() {
        return this.delegate.getHeight();
    }

    /**
     * Returns the number of pages.
     *
     * @return page count
     */
    @Override
    public int getSampleCount() {
        return this.delegate.getSampleCount();
    }

    /**
     * Returns the utilization ratio.
     *
     * @return utilization ratio 0.0-1.0
     */
    @Override
    public float getUtilization() {
        return this.delegate.getUtilization();
    }

    /**
     * Returns the hit rate.
     *
     * @return hit rate ratio 0.0-1.0
     */
    @Override
    public double getTime() {
        return this.delegate.getTime();
    }

    @Override
    public int getVertexCount() {
        return this.delegate.getVertexCount();
    }

    @Override
    public int getIndexCount() {
        return this.delegate.getIndexCount();
    }

    @Override
    public int getInstanceCount() {
        return this.delegate.getInstanceCount();
    }

    @Override
    public int getPrimitiveCount() {
        return this.delegate.getPrimitiveCount();
    }

    /**
     * Retrieves the texture of a page.
     *
     * @param level page index
     * @return texture or null
     */
    @Override
    @Nullable
    public RhiTexture getTexture(int level) {
        return this.delegate.getTexture(level);
    }

    /**
     * Retrieves an atlas page.
     *
     * @param slot page index
     * @return atlas page or null
     */
    @Override
    @Nullable
    public AtlasPage getSampler(int slot) {
        return this.delegate.getSampler(slot);
    }

    /**
     * Binds a page for rendering.
     *
     * @param slot page index
     * @param state graphics state
     * @return result from the delegate
     */
    @Override
    public boolean bindBuffer(int slot, GlStateSnapshot state) {
        return this.delegate.bindBuffer(slot, state);
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

    /**
     * Removes a cached entry.
     *
     * @param cacheKey entry key
     */
    public void evict(K cacheKey) {
        this.delegate.invalidate(cacheKey);
    }

    /**
     * Removes all entries matching a predicate.
     *
     * @param predicate condition to test for invalidation
     */
    public void evictIf(Predicate<K> predicate) {
        this.delegate.invalidateWhere(predicate);
    }

    /**
     * Clears all cached data and resets state.
     */
    @Override
    public void clear() {
        // onCleared runs only once the delegate has cleared without throwing.
        this.delegate.clear();
        this.onCleared();
    }

    /**
     * Returns the delegate's packing strategy.
     *
     * @return packing strategy
     */
    public AtlasStats getStats() {
        return this.delegate.getPackingStrategy();
    }

    /**
     * Returns the atlas name.
     *
     * @return atlas name
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Builds a debug label with entries, pages, pending count, utilization and hit rate.
     *
     * @return formatted debug label
     */
    @Override
    public String getDebugLabel() {
        // Entries come from getHeight, pages from getSampleCount and pending from getWidth; both
        // ratios are multiplied by 100, so 0.753 prints as 75.3%.
        return String.format("%s: entries=%d, pages=%d, pending=%d, util=%.1f%%, hit=%.1f%%",
                this.name, this.getHeight(), this.getSampleCount(), this.getWidth(),
                this.getUtilization() * 100, this.getTime() * 100);
    }

    /** Invoked after {@link #beginPass()} completes successfully. */
    protected void onReloaded() {
    }

    /** Invoked after {@link #endPass()} completes successfully. */
    protected void onRefreshed() {
    }

    /** Invoked after {@link #clear()} completes successfully. */
    protected void onCleared() {
    }

    /**
     * Callback registered with the delegate; does nothing by default.
     *
     * @param cacheKey entry key
     * @param entry entry
     */
    protected void onEntryAdded(K cacheKey, E entry) {
    }

    /** Invoked before the underlying atlas is closed. */
    protected void onClosing() {
    }

    /** Releases all resources held by this atlas. */
    @Override
    public void close() {
        // Logged before anything closes, so the count reflects the state before shutdown.
        LOGGER.info("Closing {} (entries={})", this.name, this.getHeight());
        // The hook runs while the delegate is still open, so subclasses can still reach it.
        this.onClosing();
        this.delegate.close();
    }
}
