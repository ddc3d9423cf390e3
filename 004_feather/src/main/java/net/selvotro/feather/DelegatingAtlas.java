/*
 * Forwards every GuiAtlas operation, and the entry find, add, touch and remove calls, to one
 * AtlasDelegate, so a subclass only supplies a delegate and overrides the hooks it needs. The
 * hooks do nothing here. onReload runs after the delegate's begin, onRefresh after its end, and
 * onClear after its clear. onClose runs before the delegate is closed, and onEntryAdded runs
 * whenever the delegate reports a new entry. Subclasses reach the delegate and its entries through
 * the protected final accessors.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class DelegatingAtlas<T, K, E extends CacheEntry<K>> implements GuiAtlas<K> {

    private static final Logger LOGGER = DevLog.getLogger("DelegatingAtlas");

    /**
     * Used by getName, the debug string and the close log line.
     */
    private final String name;
    private final AtlasDelegate<T, K, E> delegate;

    protected DelegatingAtlas(final String name, final AtlasDelegate<T, K, E> delegate) {
        this.name = Objects.requireNonNull(name, "name required");
        // Both arguments are checked here, so every forwarding method below can use the delegate
        // without a null check.
        this.delegate = Objects.requireNonNull(delegate, "delegate required");
        // Entry events of the delegate are forwarded to the subclass hook
        delegate.setEntryListener(this::onEntryAdded);
    }

    /**
     * Final, so subclasses can use the delegate directly but cannot swap in another.
     */
    protected final AtlasDelegate<T, K, E> getDelegate() {
        return this.delegate;
    }

    protected final Map<K, E> getEntryMap() {
        return this.delegate.getEntryMap();
    }

    protected final int getEntryCount() {
        return this.delegate.getEntryCount();
    }

    public AtlasHandle<K> findEntry(final T source) {
        return this.delegate.findEntry(source);
    }

    public AtlasHandle<K> findEntryAt(final T source, final int pageIndex) {
        return this.delegate.findEntryAt(source, pageIndex);
    }

    public AtlasHandle<K> addEntry(final K key, final T source) {
        return this.delegate.addEntry(key, source);
    }

    public AtlasHandle<K> addEntryAt(final K key, final T source, final int pageIndex) {
        return this.delegate.addEntryAt(key, source, pageIndex);
    }

    public boolean containsEntry(final T source) {
        return this.delegate.containsEntry(source);
    }

    public AtlasHandle<K> removeEntry(final T source) {
        return this.delegate.removeEntry(source);
    }

    @Override
    public void begin() {
        // The delegate's begin completes before onReload, so the hook sees whatever state that
        // call left behind.
        this.delegate.begin();
        this.onReload();
    }

    @Override
    public void end() {
        // Same order as begin: the delegate finishes first, then onRefresh runs.
        this.delegate.end();
        this.onRefresh();
    }

    @Override
    public void draw(final PassScheduler pass, final ResourceHandleFactory handles) {
        this.delegate.draw(pass, handles);
    }

    @Override
    public boolean isFull() {
        return this.delegate.isFull();
    }

    @Override
    public int getCapacity() {
        return this.delegate.getCapacity();
    }

    @Override
    public int getTotalEntryCount() {
        return this.delegate.getTotalEntryCount();
    }

    @Override
    public int getFree() {
        return this.delegate.getFree();
    }

    @Override
    public float getFillRatio() {
        return this.delegate.getFillRatio();
    }

    @Override
    public double getDensity() {
        return this.delegate.getDensity();
    }

    @Override
    public int getSlotCount() {
        return this.delegate.getSlotCount();
    }

    @Override
    public int getOrder() {
        return this.delegate.getOrder();
    }

    @Override
    public int getMaxIndex() {
        return this.delegate.getMaxIndex();
    }

    @Override
    public int getMinIndex() {
        return this.delegate.getMinIndex();
    }

    @Override
    @Nullable
    public Texture findSlot(final int slot) {
        return this.delegate.findSlot(slot);
    }

    @Override
    @Nullable
    public AtlasPage getPage(final int pageIndex) {
        return this.delegate.getPage(pageIndex);
    }

    @Override
    public boolean tryPlace(final int key, final AtlasFlags flags) {
        return this.delegate.tryPlace(key, flags);
    }

    @Override
    public void compact() {
        this.delegate.compact();
    }

    public void touchEntry(final K key) {
        this.delegate.touchEntry(key);
    }

    public void removeIf(final Predicate<K> predicate) {
        this.delegate.removeIf(predicate);
    }

    @Override
    public void clear() {
        // onClear runs only after the delegate's clear returns, so a subclass can drop its own
        // per-entry data at that point.
        this.delegate.clear();
        this.onClear();
    }

    public AtlasPacker getStats() {
        return this.delegate.getStats();
    }

    protected void onReload() {
    }

    protected void onRefresh() {
    }

    protected void onClear() {
    }

    /**
     * Receives the delegate's entry events through the listener set in the constructor. That
     * listener is registered before any subclass constructor body runs, so an override should not
     * rely on subclass fields for events fired that early.
     */
    protected void onEntryAdded(final K key, final E entry) {
    }

    protected void onClose() {
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDebugInfo() {
        // Fill ratio and density are multiplied by 100 and printed to one decimal place, so a fill
        // ratio of 0.4567 shows as 45.7%.
        return String.format(
                "%s: entries=%d, pages=%d, pending=%d, util=%.1f%%, hit=%.1f%%",
                this.name,
                this.getTotalEntryCount(),
                this.getFree(),
                this.getCapacity(),
                this.getFillRatio() * 100.0f,
                this.getDensity() * 100.0
        );
    }

    @Override
    public void close() {
        // The entry count is logged before anything is torn down, and onClose runs while the
        // delegate is still open, so the hook can still read its entries.
        LOGGER.info("Closing {} (entries={})", this.name, this.getTotalEntryCount());
        this.onClose();
        this.delegate.close();
    }

}
