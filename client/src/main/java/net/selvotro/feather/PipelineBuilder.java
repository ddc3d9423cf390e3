/*
 * Fluent, mutable builder that gathers the settings for a RenderAtlas: config, stats strategy,
 * cache policy, render phases and several callbacks. Each setter stores its value and returns the
 * same builder, so calls can chain in any order. build then hands the builder itself to the
 * RenderAtlas constructor, which is why the fields are package-visible. Only config and phases
 * have defaults; every other field stays null until it is set.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PipelineBuilder<T, K, E extends SlotEntry<K>> {

    final String name;
    RdgAtlasConfig config = RdgAtlasConfig.defaultConfig();
    AtlasStats strategy;
    EvictableCache<K> policy;
    /**
     * A LinkedHashSet keeps phases in insertion order and drops duplicates. It starts with
     * GUI_START alone, which the phase setters replace rather than extend.
     */
    final Set<RenderPhase> phases = new LinkedHashSet<>(Collections.singleton(RenderPhase.GUI_START));
    AtlasTypes.EntryFactory<T, K, E> factory;
    @Nullable AtlasTypes.KeyExtractor<T, K> extractor;
    AtlasTypes.EntryRenderer<E> renderer;
    AtlasTypes.SlotSizeProvider<T> provider;
    AtlasTypes.SizeListener setup;
    AtlasTypes.RefreshAction teardown;

    PipelineBuilder(String name) {
        this.name = name;
    }

    public PipelineBuilder<T, K, E> setConfig(RdgAtlasConfig config) {
        this.config = config;
        return this;
    }

    public PipelineBuilder<T, K, E> setStrategy(AtlasStats strategy) {
        this.strategy = strategy;
        return this;
    }

    public PipelineBuilder<T, K, E> setPolicy(EvictableCache<K> policy) {
        this.policy = policy;
        return this;
    }

    /**
     * The null check runs after clear, so a null phase throws with the set already emptied.
     */
    public PipelineBuilder<T, K, E> setPhase(RenderPhase phase) {
        this.phases.clear();
        this.phases.add(Objects.requireNonNull(phase));
        return this;
    }

    /**
     * An empty argument list leaves no phases at all, which also removes the GUI_START default.
     * Repeated phases collapse to one.
     */
    public PipelineBuilder<T, K, E> setPhases(RenderPhase... phases) {
        this.phases.clear();
        Collections.addAll(this.phases, phases);
        return this;
    }

    public PipelineBuilder<T, K, E> setPhaseCollection(Collection<RenderPhase> phases) {
        this.phases.clear();
        // A null collection throws only after the existing phases have been cleared.
        this.phases.addAll(phases);
        return this;
    }

    public PipelineBuilder<T, K, E> setFactory(AtlasTypes.EntryFactory<T, K, E> factory) {
        this.factory = factory;
        return this;
    }

    public PipelineBuilder<T, K, E> setExtractor(AtlasTypes.KeyExtractor<T, K> extractor) {
        this.extractor = extractor;
        return this;
    }

    public PipelineBuilder<T, K, E> setRenderer(AtlasTypes.EntryRenderer<E> renderer) {
        this.renderer = renderer;
        return this;
    }

    public PipelineBuilder<T, K, E> setProvider(AtlasTypes.SlotSizeProvider<T> provider) {
        this.provider = provider;
        return this;
    }

    public PipelineBuilder<T, K, E> setSetup(AtlasTypes.SizeListener setup) {
        this.setup = setup;
        return this;
    }

    public PipelineBuilder<T, K, E> setTeardown(AtlasTypes.RefreshAction teardown) {
        this.teardown = teardown;
        return this;
    }

    /**
     * No validation happens here: unset callbacks and the current phase set are passed on through
     * the builder as they are.
     */
    public RenderAtlas<T, K, E> build() {
        return new RenderAtlas<>(this);
    }
}
