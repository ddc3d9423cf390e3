/*
 * Starts GeckoLib and holds the shared cache of cosmetic models. It also resolves where cosmetic
 * assets live: under feather/assets/game/cosmetics inside a directory taken from the client
 * instance, with one subfolder per cosmetic type.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.Locale;

import net.selvotro.geckolib.geckolib.GeckoLib;
import net.selvotro.geckolib.geckolib.cache.GeckoLibCache;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

@Singleton
public class CosmeticsInitializer {
   private static final Logger LOGGER = DevLog.getLogger("CosmeticsInitializer");
   public static final GeckoLibCache<ModelMeta> cosmeticCache = new GeckoLibCache<>();
   private static final Path cosmeticsDir = class_310.method_1551().field_1697.toPath().resolve("feather").resolve("assets/game/cosmetics");

   public void initialize() {
      LOGGER.info("[GeckoLib] Initializing...");
      GeckoLib.initialize();
   }

   public static Path resolvePath(CosmeticInfo.CosmeticType type) {
      // The subfolder is the type's enum name lower-cased with the root locale, so a constant
      // FOO_BAR maps to cosmetics/foo_bar whatever the system locale is.
      return cosmeticsDir.resolve(type.name().toLowerCase(Locale.ROOT));
   }
}
