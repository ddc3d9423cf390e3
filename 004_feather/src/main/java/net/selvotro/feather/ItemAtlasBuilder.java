/*
 * Collects settings for an item sprite atlas and turns them, in build, into an AtlasDelegate that
 * maps class_1799 stacks to ModelIdentityKey entries. Each setter stores one value and returns the
 * builder, so calls chain. The constructor supplies a small-pages layout, a simple grid packer
 * sized from it and a size-limited cache. There are no defaults for the entry renderer or the item
 * analyzer, and build fails without them. The lambdas made in build share one-element arrays, so
 * the analysis from key extraction reaches the entry created for the same stack.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_1799;

/**
 * Fluent builder for item sprite atlases.
 */
public class ItemAtlasBuilder {
    
    private static final NamedPreconditions logger = Assertions.assertThat("RdgItemAtlasBuilder");
    
    final String name;
    AtlasConfig layout = AtlasConfig.smallPagesConfig();
    AtlasPacker packer;
    EvictableCache<ModelIdentityKey> cache;
    /**
     * Starts with GUI_START; the LinkedHashSet keeps insertion order and drops duplicate phases.
     */
    final Set<RenderPhase> screens = new LinkedHashSet<>(Collections.singleton(RenderPhase.GUI_START));
    
    AtlasEntries.EntryRenderer entryRenderer;
    AtlasEntries.ItemAnalyzer itemAnalyzer;
    float scale = 1.0f;
    int tileSize = 16;
    
    ItemAtlasBuilder(String name) {
        this.name = name;
        
        // Defaults
        this.packer = PackerFactory.createSimpleGrid(
            layout.getInitialPageSize(), layout.getInitialPageSize(),
            layout.getBaseSlotSize(), layout.getBasePadding());
        this.cache = CacheFactory.sizeLimited(120000L);
    }
    
    /**
     * The default packer was sized from the default layout in the constructor; setting a layout
     * here does not rebuild it.
     */
    public ItemAtlasBuilder setLayout(AtlasConfig layout) {
        this.layout = layout;
        return this;
    }
    
    public ItemAtlasBuilder setPacker(AtlasPacker packer) {
        this.packer = packer;
        return this;
    }
    
    public ItemAtlasBuilder setCache(EvictableCache<ModelIdentityKey> cache) {
        this.cache = cache;
        return this;
    }
    
    /** Single screen mode (clears existing) */
    public ItemAtlasBuilder setScreen(RenderPhase phase) {
        // The set is cleared before the null check, so a null phase throws and leaves no screens
        // at all.
        this.screens.clear();
        this.screens.add(Objects.requireNonNull(phase));
        return this;
    }
    
    /** Multi-screen mode (clears existing) */
    public ItemAtlasBuilder setScreens(RenderPhase... phases) {
        this.screens.clear();
        // No null check here; calling with no phases leaves the set empty.
        Collections.addAll(this.screens, phases);
        return this;
    }

    
    /** Sets how entries are rendered (required) */
    public ItemAtlasBuilder setEntryRenderer(AtlasEntries.EntryRenderer entryRenderer) {
        this.entryRenderer = entryRenderer;
        return this;
    }
    
    /** Sets how items are analyzed (required) */
    public ItemAtlasBuilder setItemAnalyzer(AtlasEntries.ItemAnalyzer itemAnalyzer) {
        this.itemAnalyzer = itemAnalyzer;
        return this;
    }
    
    /**
     * Sets the rendering scale for items.
     * 
     * @param scale Rendering scale multiplier (default: 1.0)
     */
    public ItemAtlasBuilder setScale(float scale) {
        this.scale = scale;
        return this;
    }
    
    /** Item cell size in pixels. Auto-sizes based on scale. Default: 16. */
    public ItemAtlasBuilder setTileSize(int tileSize) {
        this.tileSize = tileSize;
        return this;
    }
    
    public AtlasResult build() {
        // Both are checked before anything is built, so a missing one throws NullPointerException
        // with these messages.
        Objects.requireNonNull(entryRenderer, "entryRenderer required - use renderer()");
        Objects.requireNonNull(itemAnalyzer, "itemAnalyzer required - use itemAnalyzer()");
        
        // The same array goes to AtlasResult, so a scale stored there later is the one slotSizer,
        // entryFactory and entryRenderer read.
        float[] scales = {scale};
        // The tile size is captured once; calling setTileSize after build has no effect on this
        // atlas.
        int size = tileSize;
        
        // Track analysis results for flag detection
        AtlasEntries.AnalysisResult[] analyses = {AtlasEntries.AnalysisResult.EMPTY};
        
        // Slot size is tileSize times the rounded-up scale (at least 1), capped at the layout's
        // base slot size: tile 16 and scale 1.5 give 16 * 2 = 32, then the smaller of 32 and that
        // cap.
        AtlasDelegate atlas = AtlasDelegate.<class_1799, ModelIdentityKey>builder(name)
            .withConfig(layout)
            .withPacker(packer)
            .withCache(cache)
            .withScreens(screens)
            .keyExtractor(stack -> {
                AtlasEntries.AnalysisResult analysis = itemAnalyzer.analyze(stack);
                // The analysis is parked for the entryFactory call that follows for this stack.
                analyses[0] = analysis;
                return analysis.getKey();
            })
            .slotSizer(stack -> Math.min(
                size * Math.max(1, (int) Math.ceil(scales[0])),
                layout.getBaseSlotSize()
            ))
            .entryFactory((key, identity, stack, slot) -> {
                AtlasEntries.AnalysisResult analysis = analyses[0];
                // Pairing holds only when keyExtractor ran for this stack just before; otherwise
                // the slot is still EMPTY and this message is logged.
                if (analysis == AtlasEntries.AnalysisResult.EMPTY) {
                    logger.log("entryFactory called before keyExtractor populated lastAnalysis");
                }
                boolean flagged = analysis.isFlagged();
                // Clearing the slot stops the next entry from reusing this stack's analysis.
                analyses[0] = AtlasEntries.AnalysisResult.EMPTY;
                // The entry keeps stack.method_7972() rather than the stack passed in.
                return new ItemEntry(key, identity, stack.method_7972(), slot, flagged, scales[0]);
            })
            .entryRenderer((entry, page, textures) -> {
                // The scale is reapplied on every render from the shared array.
                entry.setScale(scales[0]);
                entryRenderer.render(entry, page, textures);
            })
            .build();
        
        return new AtlasResult(this, atlas, scales);
    }
}
