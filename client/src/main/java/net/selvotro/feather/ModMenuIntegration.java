package net.selvotro.feather;

import java.lang.reflect.Method;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Bridges to Mod Menu's {@code ModMenuApi.createModsScreen(Screen)} without a compile-time dependency.
 */
public class ModMenuIntegration {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ModMenu");

    @Nullable
    private static final Class<?> MOD_MENU_API_CLASS;
    /**
     * This is null whenever MOD_MENU_API_CLASS is null. Both fields are always null together or
     * set together.
     */
    private static final Method CREATE_MODS_SCREEN_METHOD;

    static {
        Class<?> modMenuApiClazz;
        Method createModsScreenMethod;

        try {
            // The false argument loads the class without running its static initializer. The
            // lookup uses this class's loader.
            modMenuApiClazz = Class.forName(
                "com.terraformersmc.modmenu.api.ModMenuApi",
                false,
                ModMenuIntegration.class.getClassLoader());
            createModsScreenMethod = modMenuApiClazz.getDeclaredMethod("createModsScreen", class_437.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            modMenuApiClazz = null;
            createModsScreenMethod = null;
        } catch (LinkageError e) {
            // The API exists but can't be linked; treat it as absent rather than letting the error escape
            // the static initializer.
            LOGGER.warn("Mod Menu's API can't be linked; the Mod Menu button is disabled", e);
            modMenuApiClazz = null;
            createModsScreenMethod = null;
        }

        MOD_MENU_API_CLASS = modMenuApiClazz;
        CREATE_MODS_SCREEN_METHOD = createModsScreenMethod;
    }

    public static boolean isAvailable() {
        return MOD_MENU_API_CLASS != null;
    }

    /**
     * Opens Mod Menu's mod list, parented to a new title screen when on the main menu or without a world,
     * otherwise to none.
     */
    public static void openModsScreen() {
        // This is a no-op when Mod Menu's API wasn't found.
        if (CREATE_MODS_SCREEN_METHOD == null) {
            return;
        }

        try {
            // The title screen is used as the parent on the interactive holder or when field_1687
            // is null.
            boolean isMainMenu = Bootstrapper.getInjector().getInstance(ScreenHolder2.class).isInteractive()
                || class_310.method_1551().field_1687 == null;
            var parent = isMainMenu ? new class_442() : null;
            // The method is static, so the receiver is null. The result is cast to class_437
            // before opening.
            var modMenuScreen = (class_437) CREATE_MODS_SCREEN_METHOD.invoke(null, parent);
            MinecraftHelper.openScreen(modMenuScreen);
        } catch (Exception e) {
            LOGGER.error("Failed to open Mod Menu's mods screen", e);
            return;
        }
    }
}
