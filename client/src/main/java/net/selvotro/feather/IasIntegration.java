/*
 * Looks up, once at class load, the account screen class of the mod with id "ias" and opens it on
 * request. The static block compares that mod's version with 9.0.0 to choose between two class
 * names, then resolves the chosen class through ReflectionClass.find. openIasScreen builds the
 * screen reflectively with a fresh class_442 as its one class_437 argument.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.apache.logging.log4j.Logger;

public class IasIntegration {
   private static final Logger logger = LoggerFactory2.createAllLevelLogger("IasMod");
   private static ReflectionClass iasScreenFactory;
   private static final boolean iasLoaded = FabricLoader.getInstance().isModLoaded("ias");

   public static boolean isIasLoaded() {
      return iasLoaded;
   }

   public static void openIasScreen() {
      if (iasLoaded && iasScreenFactory.getJavaClass() != null) {
         // Any exception from the lookup or the constructor is printed, and no screen opens.
         try {
            class_437 titleScreen = new class_442();
            class_437 iasScreen = (class_437)iasScreenFactory.getJavaClass().getConstructor(class_437.class).newInstance(titleScreen);
            MinecraftHelper.openScreen(iasScreen);
         } catch (Exception exception) {
            exception.printStackTrace();
         }

      }
   }

   static {
      // If the version cannot be parsed, oldVersion stays false and the newer class name is
      // chosen. iasLoaded is already set here because its initializer appears above this block.
      boolean oldVersion = false;
      if (iasLoaded) {
         logger.info("IAS detected");
         Version iasVersion = FabricLoader.getInstance().getModContainer("ias").get().getMetadata().getVersion();

         try {
            Version newVersion = Version.parse("9.0.0");
            oldVersion = iasVersion.compareTo(newVersion) < 0;
         } catch (VersionParsingException e) {
         }

         // Versions before 9.0.0 ship the account screen under a different class
         String screenClass = oldVersion ? "the_fireplace.ias.gui.AccountListScreen" : "ru.vidtu.ias.screen.AccountScreen";
         iasScreenFactory = ReflectionClass.find(screenClass, "none", false);
      } else {
         iasScreenFactory = null;
      }

   }
}
