/*
 * Finds the renderer for each cosmetic by asking the registered renderer caches in turn, and
 * remembers a successful match by the cosmetic's slug. The constructor registers two caches up
 * front. getModelRenderer fills three slug-keyed maps together, and usesModelManagerRenderer reads
 * back which cache won. Visibility combines the cosmetic type's own check with the player's
 * remaining ticks from the recent-attack tracker.
 */
package net.selvotro.feather;

import com.google.common.collect.Maps;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;

@Singleton
public class CosmeticRenderManager {
    private final TextureManager textureManager;
    private final CosmeticModule cosmeticOptions;

    @Inject
    public CosmeticRenderManager(TextureManager textureManager, CosmeticModule cosmeticOptions) {
        this.textureManager = textureManager;
        this.cosmeticOptions = cosmeticOptions;

        // Field initializers run before the constructor body, so renderersByClass already exists
        // when these registrations happen.
        this.registerRenderer(CosmeticModelProvider.class, new CosmeticModelProvider());
        this.registerRenderer(CosmeticModelManager.class, new CosmeticModelManager());
    }

    private final Map<String, EmoteRenderer> modelRenderers = new Object2ObjectArrayMap<>();
    /**
     * Records which cache produced each slug's renderer, so the owning cache can be found without
     * scanning again.
     */
    private final Map<String, ModelRendererCache<?, ?>> renderersBySlug = new Object2ObjectArrayMap<>();
    private final Map<String, Cosmetic> cosmeticsBySlug = new Object2ObjectArrayMap<>();
    /**
     * Keyed by class, so registering a second cache under the same class replaces the first.
     */
    private final Map<Class<? extends ModelRendererCache<?, ?>>, ModelRendererCache<?, ?>> renderersByClass = Maps.newHashMap();

    @Nullable
    public EmoteRenderer getModelRenderer(Cosmetic cosmetic) {
        // A null cosmetic returns null before any map is read or written.
        if (cosmetic == null) return null;

        // Only non-null renderers are cached, so an unsupported cosmetic scans every renderer on
        // each call.
        if (this.modelRenderers.containsKey(cosmetic.getSlug())) {
            return this.modelRenderers.get(cosmetic.getSlug());
        }

        // The first cache that accepts the cosmetic and returns a renderer wins. HashMap iteration
        // order is not registration order.
        for (ModelRendererCache<?, ?> renderer : this.renderersByClass.values()) {
            if (renderer.canRender(cosmetic)) {
                EmoteRenderer modelRenderer = renderer.getRenderer(cosmetic);
                if (modelRenderer != null) {
                    // All three maps are filled together under the same slug.
                    this.modelRenderers.put(cosmetic.getSlug(), modelRenderer);
                    this.renderersBySlug.put(cosmetic.getSlug(), renderer);
                    this.cosmeticsBySlug.put(cosmetic.getSlug(), cosmetic);
                    return modelRenderer;
                }
            }
        }

        return null;
    }

    private <TModelRenderer extends EmoteRenderer, TModel extends ModelAsset> void registerRenderer(Class<? extends ModelRendererCache<TModelRenderer, TModel>> rendererClass, ModelRendererCache<TModelRenderer, TModel> renderer) {
        this.renderersByClass.put(rendererClass, renderer);
    }

    /**
     * The type-level check runs first and stops early, so the attack tracker is queried only for
     * types that can render at all.
     */
    private boolean isVisible(CosmeticRenderMetadata metadata, class_742 player, Cosmetic.CosmeticType type) {
        if (!type.shouldRender(player)) return false;

        int disabledTicks = RecentAttackTracker.INSTANCE.getRemainingTicks(player);

        // Null metadata falls back to the type's own tick-based check.
        return metadata == null ? type.shouldRender(player, disabledTicks) : CosmeticRenderMetadata.shouldRender(metadata, player, disabledTicks, type);
    }

    /**
     * Returns the live cache, not a copy.
     */
    public Map<String, EmoteRenderer> getModelRenderers() {
        return modelRenderers;
    }

    /**
     * Live map that holds only cosmetics that have already been given a renderer.
     */
    public Map<String, Cosmetic> getCosmetics() {
        return cosmeticsBySlug;
    }

    public boolean usesModelManagerRenderer(Cosmetic cosmetic) {
        if (cosmetic == null) return false;

        // Called only to fill renderersBySlug for this slug.
        this.getModelRenderer(cosmetic);
        
        // When no cache produced a renderer, this lookup is null, and instanceof then yields
        // false.
        ModelRendererCache<?, ?> renderer = this.renderersBySlug.get(cosmetic.getSlug());
        return renderer instanceof CosmeticModelManager;
    }

}
