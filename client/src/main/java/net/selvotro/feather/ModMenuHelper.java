/*
 * Optional bridge to the Mod Menu API found by reflection. The class and its createModsScreen
 * method are looked up once at class load, and isModMenuPresent reports whether that succeeded.
 * openModsScreen invokes the method and shows the returned screen.
 */
package net.selvotro.feather;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.jetbrains.annotations.Nullable;

public class ModMenuHelper {

    private static @Nullable final Class<?> modMenuApiClass;
    private static final Method createModsScreenMethod;

    static {
        Class<?> modMenuApiClassTemp = null;
        Method createModsScreenMethodTemp = null;
        try {
            // Passing false loads the class without initializing it. Either lookup failing leaves
            // both fields null, so a class without the method counts as absent.
            modMenuApiClassTemp = Class.forName("com.terraformersmc.modmenu.api.ModMenuApi", false, ModMenuHelper.class.getClassLoader());
            createModsScreenMethodTemp = modMenuApiClassTemp.getDeclaredMethod("createModsScreen", class_437.class);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            // Mod Menu is absent or does not offer the expected API
            modMenuApiClassTemp = null;
            createModsScreenMethodTemp = null;
        }
        modMenuApiClass = modMenuApiClassTemp;
        createModsScreenMethod = createModsScreenMethodTemp;
    }

    public static boolean isModMenuPresent() {
        return modMenuApiClass != null;
    }

    public static void openModsScreen() {
        if (createModsScreenMethod == null) {
            return;
        }

        try {
            // A new class_442 is passed as the parent only when ScreenHolder2 reports interactive;
            // otherwise the parent is null.
            boolean hasUpdates = Bootstrapper.getInjector().getInstance(ScreenHolder2.class).isInteractive();

            class_442 parent = null;
            if (hasUpdates) {
                parent = new class_442();
            }

            // The null receiver means the method is called without an instance. Reflection
            // failures are swallowed, and then no screen is shown.
            Object screen = createModsScreenMethod.invoke(null, parent);
            class_310.method_1551().method_1507((class_437) screen);
        } catch (InvocationTargetException | IllegalAccessException ignored) {
        }
    }

}
