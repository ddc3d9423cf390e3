/*
 * Collects the settings and callbacks for an AtlasDelegate through chained setters, each of which
 * stores its argument and returns this builder. build() passes the builder itself to the
 * AtlasDelegate constructor, which can read these package-private fields. Only options and states
 * start with values. The packer, key factory and every callback stay null until their setters are
 * called. Every state setter replaces the whole phase set rather than adding to it.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class CacheBuilder2<T, K, E extends AtlasKey<K>> {

    final String name;
    /**
     * Starts as AtlasConfig.defaultConfig(), so calling setOptions is optional.
     */
    AtlasConfig options = AtlasConfig.defaultConfig();
    AtlasPacker settings;
    Cache<K> keyFactory;
    /**
     * Starts holding only GUI_START. The LinkedHashSet keeps phases in the order they were added
     * and drops duplicates, so setStates(A, B, A) leaves [A, B].
     */
    final Set<RenderPhase> states = new LinkedHashSet<>(Collections.singleton(RenderPhase.GUI_START));

    CacheCallbacks.EntryFactory<T, K, E> entryFactory;
    @Nullable CacheCallbacks.KeyExtractor<T, K> keyFunction;
    CacheCallbacks.ElementRenderer<E> entryFilter;
    CacheCallbacks.SlotSizer<T> sourceFunction;
    CacheCallbacks.SizeListener loadListener;
    CacheCallbacks.ActionListener removeListener;

    CacheBuilder2(String name) {
        this.name = name;
    }

    public CacheBuilder2<T, K, E> setOptions(AtlasConfig config) {
        this.options = config;
        return this;
    }

    public CacheBuilder2<T, K, E> setSettings(AtlasPacker packer) {
        this.settings = packer;
        return this;
    }

    public CacheBuilder2<T, K, E> setKeyFactory(Cache<K> factory) {
        this.keyFactory = factory;
        return this;
    }

    /**
     * The set is cleared before the null check runs, so passing null throws NullPointerException
     * and leaves the set empty.
     */
    public CacheBuilder2<T, K, E> setState(RenderPhase state) {
        this.states.clear();
        this.states.add(Objects.requireNonNull(state));
        return this;
    }

    /**
     * Calling this with no arguments leaves the phase set empty, which also removes the GUI_START
     * default.
     */
    public CacheBuilder2<T, K, E> setStates(RenderPhase... phases) {
        this.states.clear();
        Collections.addAll(this.states, phases);
        return this;
    }

    /**
     * The new set follows the collection's iteration order, with any repeated phases kept only
     * once.
     */
    public CacheBuilder2<T, K, E> setStates(Collection<RenderPhase> collection) {
        this.states.clear();
        this.states.addAll(collection);
        return this;
    }

    public CacheBuilder2<T, K, E> setEntryFactory(CacheCallbacks.EntryFactory<T, K, E> factory) {
        this.entryFactory = factory;
        return this;
    }

    public CacheBuilder2<T, K, E> setKeyFunction(CacheCallbacks.KeyExtractor<T, K> function) {
        this.keyFunction = function;
        return this;
    }

    public CacheBuilder2<T, K, E> setEntryFilter(CacheCallbacks.ElementRenderer<E> filter) {
        this.entryFilter = filter;
        return this;
    }

    public CacheBuilder2<T, K, E> setSourceFunction(CacheCallbacks.SlotSizer<T> function) {
        this.sourceFunction = function;
        return this;
    }

    public CacheBuilder2<T, K, E> setLoadListener(CacheCallbacks.SizeListener listener) {
        this.loadListener = listener;
        return this;
    }

    public CacheBuilder2<T, K, E> setRemoveListener(CacheCallbacks.ActionListener listener) {
        this.removeListener = listener;
        return this;
    }

    /**
     * Each call constructs a new AtlasDelegate from this builder, so one builder can produce
     * several delegates.
     */
    public AtlasDelegate<T, K, E> build() {
        return new AtlasDelegate<>(this);
    }
}
