/*
 * Decides whether a cosmetic has a GeoModel file on disk and supplies one renderer per cosmetic
 * slug, caching the yes/no answers in flags and the renderers in renderers.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Provides support check and model access for cosmetic GeoModels.
 * Manages a cache of support status and loaded models.
 */
public class CosmeticModelProvider extends ModelRendererCache<CosmeticGeoRenderer, GeoCosmeticsModel> {

    @Override
    public boolean canRender(Cosmetic cosmetic) {
        if (cosmetic == null) {
            return false;
        }

        // The answer is cached per slug after the first call, including false, so later calls skip
        // the disk check.
        final boolean isSupported = flags.containsKey(cosmetic.getSlug());

        if (isSupported) {
            return flags.get(cosmetic.getSlug());
        }

        if (!cosmetic.getIcon().hasModel()) {
            flags.put(cosmetic.getSlug(), false);
            return false;
        }

        final Path base = CosmeticsInitializer.cosmeticsPath(cosmetic.getIcon());

        // The file name prefers the title, but the cache key stays the slug; a title of Wings
        // looks for Wings.geo.json under the icon's cosmetics path.
        final String slug = cosmetic.getTitle() != null ? cosmetic.getTitle() : cosmetic.getSlug();
        final Path modelPath = base.resolve(slug + ".geo.json");

        boolean isModelSupported = modelPath.toFile().exists();
        flags.put(cosmetic.getSlug(), isModelSupported);

        return isModelSupported;
    }

    public @Nullable CosmeticGeoRenderer getOrCreateModel(Cosmetic cosmetic) {
        if (!cosmetic.getIcon().hasModel()) {
            return null;
        }

        return renderers.computeIfAbsent(cosmetic.getSlug(), c -> new CosmeticGeoRenderer(cosmetic));
    }

    @Override
    public @Nullable CosmeticGeoRenderer getRenderer(Cosmetic cosmetic) {
        return getOrCreateModel(cosmetic);
    }
}
