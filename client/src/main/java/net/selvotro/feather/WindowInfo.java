/*
 * Static accessors for the game window's sizes, GUI scale and fullscreen state, plus a UI scale
 * taken from the core module's config. The client and its window are fetched once, when the class
 * initializes, and every accessor reads that same window object.
 */
package net.selvotro.feather;

import net.minecraft.class_1041;
import net.minecraft.class_310;

public final class WindowInfo {
    private static final class_310 MINECRAFT_CLIENT = class_310.method_1551();
    private static final ValueHolder<CoreModule> coreModule = ModuleRegistry2.lazy(CoreModule.class);
    private static final ValueHolder<UiScalingModule> secondaryModule = ModuleRegistry2.lazy(UiScalingModule.class);
    private static final class_1041 window = MINECRAFT_CLIENT.method_22683();

    /**
     * Throwing here blocks instantiation even through reflection, so the class is used only
     * through its static methods.
     */
    private WindowInfo() {
        throw new AssertionError();
    }

    public static int getScaledWidth() {
        return window.method_4480();
    }

    public static int getScaledHeight() {
        return window.method_4507();
    }

    public static int getWidth() {
        return window.method_4489();
    }

    public static int getHeight() {
        return window.method_4506();
    }

    public static int getFramebufferWidth() {
        return window.method_4486();
    }

    public static int getFramebufferHeight() {
        return window.method_4502();
    }

    public static double getGuiScale() {
        return window.method_4495();
    }

    /**
     * @return the configured ui scale, or 1 when the core module is unavailable
     */
    public static float getUiScale() {
        CoreModule core = coreModule.getValue();
        // The config is read on every call, so a change to uiQuality takes effect right away
        // without caching.
        return core != null ? core.getConfig().uiQuality.getScale() : 1F;
    }
    
    /**
     * The cast truncates toward zero. For example, width 1921 at scale 0.5 gives 960.5, which
     * becomes 960.
     */
    public static int getUiWidth() {
        int width = getWidth();
        return (int)(width * getUiScale());
    }

    public static int getUiHeight() {
        int height = getHeight();
        return (int)(height * getUiScale());
    }

    public static boolean isFullscreen() {
        return window.method_65966();
    }
}
