package net.selvotro.feather;

import java.nio.file.Path;
import java.util.Locale;

import net.selvotro.geckolib.geckolib.GeckoLib;
import net.selvotro.geckolib.geckolib.cache.GeckoLibCache;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;

@Singleton
public class CosmeticsInitializer {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("CosmeticsInitializer");
    /**
     * This one cache is shared process-wide through the static field, independent of the singleton
     * instance.
     */
    public static final GeckoLibCache<CosmeticRenderMetadata> CACHE = new GeckoLibCache<>();

    public void initialize() {
        logger.info("[GeckoLib] Initializing...");
        GeckoLib.initialize();
    }

    /**
     * The folder holding the assets of the given cosmetic type.
     */
    public static Path cosmeticsPath(Cosmetic.CosmeticType cosmetic) {
        // Locale.ROOT keeps the folder name independent of the default locale; a constant named
        // FOO_BAR resolves to game/cosmetics/foo_bar.
        return WishMod.getAssetFolder().resolve("game/cosmetics").resolve(cosmetic.name().toLowerCase(Locale.ROOT));
    }
}
