/*
 * Every field is fixed during class initialization by asking VulkanModDetector. With VulkanMod
 * loaded, motion blur and six graphics and screenshot settings are disabled and overlays and
 * screenshots are refused; otherwise every set is empty and everything is allowed. The public
 * methods only read that state, except isVulkanModInstalled, which asks the detector on each call.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * Which mods, settings and capabilities are turned off while VulkanMod is installed.
 * Whole mods are checked first, then individual settings.
 */
public final class ModFallbacks {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("VulkanModFallbacks");

    private static final boolean overlayAllowed = !VulkanModDetector.isVulkanModLoaded();
    private static final boolean screenshotAllowed = !VulkanModDetector.isVulkanModLoaded();

    private static final Set<ModuleType> DISABLED_MODS = VulkanModDetector.isVulkanModLoaded()
            ? Collections.unmodifiableSet(EnumSet.of(ModuleType.MOTION_BLUR))
            : Collections.emptySet();

    /** Keys of the form {@code ModuleType#name() + '/' + setting key}. */
    private static final Set<String> DISABLED_SETTINGS = VulkanModDetector.isVulkanModLoaded()
            ? Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                    settingKey(ModuleType.GRAPHICS_OPTIONS, "blurWidgetStrength1"),
                    settingKey(ModuleType.GRAPHICS_OPTIONS, "blurWidgets3"),
                    settingKey(ModuleType.GRAPHICS_OPTIONS, "blurWishMenus"),
                    settingKey(ModuleType.SCREENSHOT, "screenshotResolution"),
                    settingKey(ModuleType.SCREENSHOT, "resolutionWidth"),
                    settingKey(ModuleType.SCREENSHOT, "resolutionHeight")
                    )))
            : Collections.emptySet();

    static {
        // Logs once, when the class is first initialized, and only if VulkanMod is loaded.
        if (VulkanModDetector.isVulkanModLoaded()) {
            LOGGER.info("VulkanMod installed: off until supported: mods {}, settings {}; screenshots via Minecraft's capture",
                    DISABLED_MODS, DISABLED_SETTINGS);
        }
    }

    private ModFallbacks() {
    }

    /** Whether a module is not disabled. */
    public static boolean isModSupported(final ModuleType module) {
        return !DISABLED_MODS.contains(module);
    }

    /** The modules disabled while VulkanMod is installed. */
    public static Set<ModuleType> getDisabledMods() {
        return DISABLED_MODS;
    }

    /** The disabled modules together with {@code blocked}. */
    public static Set<ModuleType> withDisabledMods(final Set<ModuleType> blocked) {
        // With nothing disabled, the caller's own set is returned; otherwise a new EnumSet is
        // built. EnumSet.copyOf of a collection that is not an EnumSet throws when that collection
        // is empty, and this guard keeps it from being called then.
        if (DISABLED_MODS.isEmpty()) {
            return blocked;
        }
        final Set<ModuleType> all = EnumSet.copyOf(DISABLED_MODS);
        all.addAll(blocked);
        return all;
    }

    public static boolean isSettingSupported(final ModuleType module, final String settingKey) {
        // Keys are compared as module name, slash, setting, e.g. SCREENSHOT/resolutionWidth; with
        // an empty set the key is never built.
        return DISABLED_SETTINGS.isEmpty() || !DISABLED_SETTINGS.contains(settingKey(module, settingKey));
    }

    /** Whether overlays may be presented on the current backend. */
    public static boolean isOverlayAllowed() {
        return overlayAllowed;
    }

    /**
     * Fixed at class load like overlayAllowed; false exactly when VulkanMod was detected at that
     * point.
     */
    public static boolean isScreenshotAllowed() {
        return screenshotAllowed;
    }

    public static boolean isVulkanModInstalled() {
        return VulkanModDetector.isVulkanModLoaded();
    }

    private static String settingKey(final ModuleType module, final String settingKey) {
        return module.name() + "/" + settingKey;
    }
}
