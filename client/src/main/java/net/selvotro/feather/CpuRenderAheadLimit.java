/*
 * Reaches Sodium's CPU render-ahead limit through reflection, walking from the mod class's CONFIG
 * field to its advanced settings object and then to the int field inside it. forceLimit saves the
 * current value on a stack before writing a new one, and restoreLimit pops the saved value back,
 * so calls must pair up in last-in-first-out order. With nested forces of 2 then 5, the restores
 * give back 2 and then the value from before both. All state is static and shared by every caller,
 * and isLimitAvailable gates both operations.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntStack;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.Logger;

/**
 * Temporarily forces Sodium's CPU render ahead limit to a specific value.
 * Works with backup/restore semantics: push before modifying, pop after.
 * Gracefully no-ops if Sodium is absent or its settings can't be accessed.
 */
public class CpuRenderAheadLimit {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("SodiumMod");

    /**
     * Read once, when the class is initialised; every later check uses this cached flag.
     */
    private static final boolean sodiumInstalled = FabricLoader.getInstance().isModLoaded("sodium");

    static {
        LOGGER.info("Wish: Sodium detected? " + sodiumInstalled);
    }

    /**
     * One entry is pushed per forceLimit call and one is popped per restoreLimit call, so the
     * depth equals the number of forces not yet restored.
     */
    private static final IntStack savedLimits = new IntArrayList();
    /**
     * A null value means no probe has finished yet; true or false is the cached probe result.
     */
    private static Boolean cpuLimitAvailable = null;

    public static class SodiumRefs {
        public static final ReflectionClass modRef = ReflectionClass.find(
                "net.caffeinemc.mods.sodium.client.SodiumClientMod",
                "none", CpuRenderAheadLimit.isSodiumLoaded()
        );
        public static final GameOptionsRef configRef = new GameOptionsRef(modRef, "CONFIG");
    }

    public static class GameOptionsRef extends FieldAccessor {
        public static final ReflectionClass gameOptionsClass = ReflectionClass.find(
                "net.caffeinemc.mods.sodium.client.gui.SodiumGameOptions",
                "none", CpuRenderAheadLimit.isSodiumLoaded()
        );
        private final AdvancedSettingsRef advancedSettings = new AdvancedSettingsRef(gameOptionsClass, "advanced");

        public GameOptionsRef(ReflectionClass parentRef, String fieldName) {
            super(null, parentRef, gameOptionsClass, fieldName, "none", CpuRenderAheadLimit.isSodiumLoaded());
        }

        /**
         * Re-points the shared advancedSettings accessor at whatever CONFIG holds right now before
         * returning it, so each call reads the current config object.
         */
        public AdvancedSettingsRef getAdvancedSettings() {
            advancedSettings.set(get());
            return advancedSettings;
        }
    }

    public static class AdvancedSettingsRef extends FieldAccessor {
        public static final ReflectionClass advancedSettingsClass = ReflectionClass.find(
                "net.caffeinemc.mods.sodium.client.gui.SodiumGameOptions$AdvancedSettings",
                "none", CpuRenderAheadLimit.isSodiumLoaded()
        );
        public AdvancedSettingsRef(ReflectionClass parentRef, String fieldName) {
            super(null, parentRef, advancedSettingsClass, fieldName, "none", CpuRenderAheadLimit.isSodiumLoaded());
        }
        private final IntFieldAccessor cpuRenderAheadLimitField = new IntFieldAccessor(
                null, advancedSettingsClass.getJavaClass(), "cpuRenderAheadLimit", "none", CpuRenderAheadLimit.isSodiumLoaded()
        );

        public int getCpuRenderAheadLimit() {
            return cpuRenderAheadLimitField.getIntFrom(get());
        }

        public void setCpuRenderAheadLimit(int value) {
            cpuRenderAheadLimitField.setIntOn(get(), value);
        }
    }

    public static boolean isSodiumLoaded() {
        return sodiumInstalled;
    }

    public static boolean isLimitAvailable() {
        if (!sodiumInstalled) {
            return false;
        }

        if (cpuLimitAvailable == null) {
            try {
                // Reads the limit only to prove that the whole reflective chain resolves; the
                // value is discarded.
                SodiumRefs.configRef.getAdvancedSettings().getCpuRenderAheadLimit();
                cpuLimitAvailable = true;
            } catch (NullPointerException e) {
                // Returns without caching, so a NullPointerException leaves the flag null and the
                // next call probes again.
                return false;
            } catch (Throwable e) {
                LOGGER.error("Failed to access CPU render ahead limit: {}", LoggerFactory2.getStackTrace(e));
                // Caching false means any other failure is logged once, and later calls return
                // false straight away.
                cpuLimitAvailable = false;
            }
        }

        return cpuLimitAvailable;
    }

    public static void forceLimit(int value) {
        if (!isLimitAvailable()) {
            return;
        }
        if (WishFlags.isDebug()) {
            LOGGER.debug("Forcing CPU render ahead limit to {}", value);
        }
        // The old value is pushed before the new one is written, so the matching restore has
        // something to pop.
        savedLimits.push(SodiumRefs.configRef.getAdvancedSettings().getCpuRenderAheadLimit());
        SodiumRefs.configRef.getAdvancedSettings().setCpuRenderAheadLimit(value);
    }

    public static void restoreLimit() {
        if (!isLimitAvailable()) {
            return;
        }
        // A restore with no matching force leaves the setting unchanged and only logs a warning.
        if (savedLimits.isEmpty()) {
            LOGGER.warn("No value to restore for CPU render ahead limit.");
            return;
        }
        if (WishFlags.isDebug()) {
            // peekInt(0) reads the top of the stack without removing it, which is the same value
            // popInt returns next.
            LOGGER.debug("Restoring CPU render ahead limit to {}", savedLimits.peekInt(0));
        }
        SodiumRefs.configRef.getAdvancedSettings().setCpuRenderAheadLimit(savedLimits.popInt());
    }
}
