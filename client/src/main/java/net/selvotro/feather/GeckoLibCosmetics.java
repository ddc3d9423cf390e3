/*
 * Starts GeckoLib and holds the static model cache and the on-disk cosmetics root. Per-category
 * model folders are resolved from that root.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.Locale;

import net.selvotro.geckolib.geckolib.GeckoLib;
import net.selvotro.geckolib.geckolib.cache.GeckoLibCache;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
public class GeckoLibCosmetics {

    public static final GeckoLibCache<HeldItemConfig> modelCache = new GeckoLibCache<>();

    /**
     * Resolved once when the class loads, as "feather/assets/game/cosmetics" under the path taken
     * from class_310.
     */
    private static final Path cosmeticsDirectory = class_310.method_1551().field_1697.toPath().resolve("feather").resolve("assets/game/cosmetics");

    public void initializeGeckoLib() {
        Loggers.LOGGER.info("[GeckoLib] Initializing...");
        GeckoLib.initialize();
    }

    public static Path getCategoryDirectory(CosmeticItem.CosmeticType type) {
        // Locale.ROOT keeps the lower-cased folder name the same whatever the default locale is.
        // The folder is the enum constant's name in lower case.
        return cosmeticsDirectory.resolve(type.name().toLowerCase(Locale.ROOT));
    }

}
