package net.selvotro.feather;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Provides support check and model access for cosmetic GeoModels.
 * Manages a cache of support status and loaded models.
 */
public class CosmeticModelProvider extends ModelRendererCache {

    @Override
    public boolean canRender(Cosmetic cosmetic) {
        if (cosmetic == null) {
            return false;
        }

        // containsKey is used so that a cached false is told apart from an absent entry.
        final boolean isSupported = supportCache.containsKey(cosmetic.getSlug());

        if (isSupported) {
            return supportCache.get(cosmetic.getSlug());
        }

        if (!cosmetic.getIcon().hasModel()) {
            supportCache.put(cosmetic.getSlug(), false);
            return false;
        }

        final Path base = CosmeticsInitializer.cosmeticsPath(cosmetic.getIcon());

        // The model file is named by title when present, but the cache stays keyed by slug.
        final String slug = cosmetic.getTitle() != null ? cosmetic.getTitle() : cosmetic.getSlug();
        final Path modelPath = base.resolve(slug + ".geo.json");

        // The result is cached for good, so a model file that appears later is not seen while this
        // entry stays.
        boolean isModelSupported = modelPath.toFile().exists();
        supportCache.put(cosmetic.getSlug(), isModelSupported);

        return isModelSupported;
    }

    public @Nullable CosmeticGeoRenderer getOrCreateModel(Cosmetic cosmetic) {
        // Unlike canRender, this does not accept a null cosmetic and does not check that the model
        // file exists.
        if (!cosmetic.getIcon().hasModel()) {
            return null;
        }

        // At most one renderer is created per slug; later calls return the cached one.
        return modelCache.computeIfAbsent(cosmetic.getSlug(), c -> new CosmeticGeoRenderer(cosmetic));
    }

    @Override
    public @Nullable EmoteRenderer getRenderer(Cosmetic cosmetic) {
        return getOrCreateModel(cosmetic);
    }
}
