/*
 * Detects Sodium once at class load through FabricLoader and, through reflection accessors, reads
 * and writes Sodium's cpuRenderAheadLimit advanced option. setRenderAheadLimit pushes the current
 * value on a stack before writing the new one, and restoreRenderAheadLimit pops it back, so calls
 * pair up in last-in, first-out order. The nested classes chain the lookups: SodiumModRefs locates
 * the mod class and its CONFIG field, SodiumConfigRef reads that and points AdvancedConfigRef at
 * its advanced field, and AdvancedConfigRef reads and writes the int.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntStack;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.Logger;

public class SodiumCompat {
    private static final Logger LOGGER = DevLog.getLogger("SodiumMod");
    private static final boolean sodiumLoaded;
    private static final IntStack savedRenderAheadLimits = new IntArrayList();
    /**
     * Null until the first probe; after that it caches whether the option could be read.
     */
    private static Boolean accessible = null;

    static {
        boolean modLoaded = FabricLoader.getInstance().isModLoaded("sodium");
        sodiumLoaded = modLoaded;
        LOGGER.info("Feather: Sodium dectected? " + modLoaded);
    }

    public static boolean isSodiumLoaded() {
        return sodiumLoaded;
    }

    public static boolean canAccessRenderAhead() {
        if (!sodiumLoaded) {
            return false;
        }
        if (accessible == null) {
            try {
                SodiumModRefs.configOptions.getAdvanced().getRenderAheadLimit();
                accessible = true;
            } catch (NullPointerException e) {
                return false;
            } catch (Throwable e) {
                LOGGER.error("Failed to access CPU render ahead limit: {}", DevLog.stackTraceOf(e));
                accessible = false;
            }
        }
        return accessible;
    }

    public static void setRenderAheadLimit(int limit) {
        if (!SodiumCompat.canAccessRenderAhead()) {
            return;
        }
        if (FeatherFlags.isDebugMode()) {
            LOGGER.debug("Forcing CPU render ahead limit to {}", Integer.valueOf(limit));
        }
        AdvancedConfigRef advanced = SodiumModRefs.configOptions.getAdvanced();
        // Example: with the limit at 3, set(1) pushes 3 and set(0) pushes 1; the first restore
        // writes 1 back and the second writes 3.
        savedRenderAheadLimits.push(advanced.getRenderAheadLimit());
        SodiumModRefs.configOptions.getAdvanced().setRenderAheadLimit(limit);
    }

    public static void restoreRenderAheadLimit() {
        if (!SodiumCompat.canAccessRenderAhead()) {
            return;
        }
        // Restoring with nothing saved logs a warning and leaves the option as it is.
        if (savedRenderAheadLimits.isEmpty()) {
            LOGGER.warn("No value to restore for CPU render ahead limit.");
            return;
        }
        if (FeatherFlags.isDebugMode()) {
            // peekInt(0) reads the top without removing it, so the logged value is the one popped
            // below.
            LOGGER.debug("Restoring CPU render ahead limit to {}", Integer.valueOf(savedRenderAheadLimits.peekInt(0)));
        }
        SodiumModRefs.configOptions.getAdvanced().setRenderAheadLimit(savedRenderAheadLimits.popInt());
    }

    public static class SodiumModRefs {
        public static final ReflectionClass sodiumMod = ReflectionClass.find("net.caffeinemc.mods.sodium.client.SodiumClientMod", "none", SodiumCompat.isSodiumLoaded());
        public static final SodiumConfigRef configOptions = new SodiumConfigRef(SodiumModRefs.sodiumMod, "CONFIG");
    }

    public static class SodiumConfigRef
    extends FieldAccessor {
        public static final ReflectionClass gameOptionsId = ReflectionClass.find("net.caffeinemc.mods.sodium.client.gui.SodiumGameOptions", "none", SodiumCompat.isSodiumLoaded());
        private final AdvancedConfigRef advancedSettings = new AdvancedConfigRef(gameOptionsId, "advanced");

        public SodiumConfigRef(ReflectionClass configurationId, String fieldName) {
            super(null, configurationId, gameOptionsId, fieldName, "none", SodiumCompat.isSodiumLoaded());
        }

        public AdvancedConfigRef getAdvanced() {
            // Each call refreshes the shared advancedSettings accessor with the value this
            // accessor currently reads, then returns that same instance.
            this.advancedSettings.set(this.get());
            return this.advancedSettings;
        }
    }

    public static class AdvancedConfigRef
    extends FieldAccessor {
        public static final ReflectionClass advancedOptionId = ReflectionClass.find("net.caffeinemc.mods.sodium.client.gui.SodiumGameOptions$AdvancedSettings", "none", SodiumCompat.isSodiumLoaded());

        public AdvancedConfigRef(ReflectionClass configurationId, String fieldName) {
            super(null, configurationId, advancedOptionId, fieldName, "none", SodiumCompat.isSodiumLoaded());
        }

        /**
         * This initializer runs during construction, right after the superclass constructor, even
         * though it appears after the constructor in the source; it calls
         * advancedOptionId.getJavaClass() at that point.
         */
        private final IntFieldAccessor renderAheadLimitOption = new IntFieldAccessor(null, advancedOptionId.getJavaClass(), "cpuRenderAheadLimit", "none", SodiumCompat.isSodiumLoaded());

        public int getRenderAheadLimit() {
            return this.renderAheadLimitOption.getIntFrom(this.get());
        }

        public void setRenderAheadLimit(int limit) {
            this.renderAheadLimitOption.setIntOn(this.get(), limit);
        }
    }
}
