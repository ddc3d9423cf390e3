package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

/**
 * Opens the account screen of the IAS mod through reflection when that mod is installed.
 */
public class IasSupport {

  private static ReflectClass accountScreen;
  private static final boolean iasLoaded;

  static {
    iasLoaded = FabricLoader.getInstance().isModLoaded("ias");
    boolean legacy = false;
    if (iasLoaded) {
      FeatherLog.FeatherLogger.info("IasMod", "IAS detected");
      Version iasVer = FabricLoader.getInstance().getModContainer("ias").get().getMetadata().getVersion();
      try {
        // IAS before 9.0.0 uses the the_fireplace.ias screen class, and later versions use
        // ru.vidtu.ias.
        legacy = iasVer.compareTo(Version.parse("9.0.0")) < 0;
      } catch (VersionParsingException ignored) {
      }
      accountScreen = ReflectClass
          .forClass(
              legacy
                  ? "the_fireplace.ias.gui.AccountListScreen"
                  : "ru.vidtu.ias.screen.AccountScreen",
              "none",
              false
          );
    } else {
      // Null only when IAS is absent. openAccountScreen tests iasLoaded first, so it never
      // dereferences this.
      accountScreen = null;
    }
  }

  public static boolean isIasLoaded() {
    return iasLoaded;
  }

  public static void openAccountScreen() {
    // Also returns when the screen class could not be resolved.
    if (!iasLoaded || accountScreen.getType() == null) return;
    try {
      class_442 parent = new class_442();
      // Built through the constructor that takes a class_437 parent. Any failure is printed, not
      // rethrown.
      class_437 screen = (class_437) accountScreen.getType()
          .getConstructor(class_437.class)
          .newInstance(parent);
      class_310.method_1551().method_1507(screen);
    } catch (Exception err) {
      err.printStackTrace();
    }
  }
}
