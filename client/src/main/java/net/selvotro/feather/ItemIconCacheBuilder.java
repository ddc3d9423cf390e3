/*
 * Collects settings for an item icon atlas and builds a RenderAtlas from them, keyed by
 * ModelIdentityKey and wrapped in an ItemAtlas2. The defaults are a compact config, a fixed-grid
 * packer sized from that config, a TtlEvictionPolicy, the GUI_START phase, scale 1 and size 16. A
 * renderer and an analyzer must be set before build. In the built atlas, the extractor analyses
 * each item and hands the result to the factory, and a one-element array carries the scale shared
 * with ItemAtlas2.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_1799;

public class ItemIconCacheBuilder {
    final String name;
    RdgAtlasConfig config = RdgAtlasConfig.compactConfig();
    AtlasStats strategy;
    EvictableCache<ModelIdentityKey> policy;
    /**
     * A LinkedHashSet keeps phases in insertion order and drops duplicates.
     */
    final Set<RenderPhase> phases = new LinkedHashSet<>(Collections.singleton(RenderPhase.GUI_START));
    RenderTypes.Renderer2 renderer;
    RenderTypes.Analyzer analyzer;
    float scale = 1.0f;
    int size = 16;

    ItemIconCacheBuilder(String name) {
        this.name = name;
        // The packer is sized from the default config only, and setConfig does not rebuild it. A
        // config with other page or slot sizes therefore needs a matching setStrategy.
        this.strategy = AtlasPackers.fixedGrid(
            config.getInitialPageSize(),
            config.getInitialPageSize(),
            config.getBaseSlotSize(),
            config.getBasePadding()
        );
        this.policy = new TtlEvictionPolicy<>(120000L, false);
    }

    public ItemIconCacheBuilder setConfig(RdgAtlasConfig config) {
        this.config = config;
        return this;
    }

    public ItemIconCacheBuilder setStrategy(AtlasStats strategy) {
        this.strategy = strategy;
        return this;
    }

    public ItemIconCacheBuilder setPolicy(EvictableCache<ModelIdentityKey> policy) {
        this.policy = policy;
        return this;
    }

    public ItemIconCacheBuilder setPhase(RenderPhase phase) {
        this.phases.clear();
        // setPhase rejects null. setPhases replaces the whole set without checking its elements,
        // so calling it with no arguments leaves no phases.
        this.phases.add(Objects.requireNonNull(phase));
        return this;
    }

    public ItemIconCacheBuilder setPhases(RenderPhase... phases) {
        this.phases.clear();
        Collections.addAll(this.phases, phases);
        return this;
    }

    public ItemIconCacheBuilder setRenderer(RenderTypes.Renderer2 renderer) {
        this.renderer = renderer;
        return this;
    }

    public ItemIconCacheBuilder setAnalyzer(RenderTypes.Analyzer analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    public ItemIconCacheBuilder setScale(float scale) {
        this.scale = scale;
        return this;
    }

    /**
     * @param size render size in px
     */
    public ItemIconCacheBuilder setSize(int size) {
        this.size = size;
        return this;
    }

    public ItemAtlas2 build() {
        Objects.requireNonNull(this.renderer, "entryRenderer required - use renderer()");
        Objects.requireNonNull(this.analyzer, "itemAnalyzer required - use itemAnalyzer()");

        // This single array is shared by the provider, factory, renderer and ItemAtlas2, so a
        // scale written into it after build is seen on their next call.
        final float[] scaleRef = {this.scale};
        // The size is copied when build runs, so calling setSize afterwards does not change this
        // atlas.
        final int baseSize = this.size;

        // Carries the analysis from the key extractor to the entry factory,
        // so it is computed only once per item.
        final RenderTypes.Analysis[] lastAnalysis = {null};

        RenderAtlas<class_1799, ModelIdentityKey, ItemEntry> delegate = RenderAtlas
            .<class_1799, ModelIdentityKey, ItemEntry>builder(this.name)
            .setConfig(this.config)
            .setStrategy(this.strategy)
            .setPolicy(this.policy)
            .setPhaseCollection(this.phases)
            .setExtractor(item -> {
                RenderTypes.Analysis analysis = this.analyzer.analyze(item);
                lastAnalysis[0] = analysis;
                return analysis.shape();
            })
            .setProvider(item -> Math.min(baseSize * Math.max(1, (int) Math.ceil(scaleRef[0])), this.config.getBaseSlotSize()))
            .setFactory((slot, key, item, allocId) -> {
                // The factory reuses the analysis left by the extractor and analyses again only
                // when none is pending. It clears the slot afterwards so a later entry cannot pick
                // up this one.
                RenderTypes.Analysis analysis = lastAnalysis[0];
                if (analysis == null) {
                    analysis = this.analyzer.analyze(item);
                }
                boolean animated = analysis.flagged();
                lastAnalysis[0] = null;
                return new ItemEntry(slot, key, item.method_7972(), allocId, animated, scaleRef[0]);
            })
            .setRenderer((entry, page, cmdList) -> {
                // The current shared scale is set on each render, so entries created under an
                // older scale are drawn at the current one.
                entry.setScale(scaleRef[0]);
                this.renderer.render(entry, page, cmdList);
            })
            .build();

        return new ItemAtlas2(this, delegate, scaleRef);
    }
}
