package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.Logger;

/**
 * Replay Mod, reached only through reflection so nothing links against its classes when the mod
 * is absent: whether it is installed, whether a replay is open, and its replay viewer screen.
 */
public final class ScreenState {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ReplayMod");
    private static final String MODULE_CLASS = "com.replaymod.replay.ReplayModReplay";
    private static final String VIEWER_CLASS = "com.replaymod.replay.gui.screen.GuiReplayViewer";

    private static final boolean replayModLoaded = FabricLoader.getInstance().isModLoaded("replaymod");
    /**
     * Set after the first reflection failure; every accessor then returns its default.
     */
    private static volatile boolean integrationDisabled;

    private ScreenState() {
    }

    public static boolean isReplayModLoaded() {
        return replayModLoaded;
    }

    /**
     * While a replay plays, the world on screen is the recording, so the HUD is not drawn.
     */
    public static boolean isTransitioning() {
        return isInReplay();
    }

    /**
     * A replay joins its recorded server without a real connection.
     */
    public static boolean isScreenOpen() {
        return isInReplay();
    }

    /**
     * The replay editor lays out its own GUI, so scaling is not changed under it.
     */
    public static boolean isBlocked() {
        return isInReplay();
    }

    public static void openReplayModScreen() {
        Object module = replayModule();
        if (module == null) return;
        try {
            Object screen = Class.forName(VIEWER_CLASS).getConstructor(module.getClass()).newInstance(module);
            screen.getClass().getMethod("display").invoke(screen);
        } catch (ReflectiveOperationException | LinkageError e) {
            disableOnError(e);
        }
    }

    private static boolean isInReplay() {
        Object module = replayModule();
        if (module == null) return false;
        try {
            return module.getClass().getMethod("getReplayHandler").invoke(module) != null;
        } catch (ReflectiveOperationException | LinkageError e) {
            disableOnError(e);
            return false;
        }
    }

    private static Object replayModule() {
        if (!replayModLoaded || integrationDisabled) return null;
        try {
            return Class.forName(MODULE_CLASS).getField("instance").get(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            disableOnError(e);
            return null;
        }
    }

    private static void disableOnError(Throwable error) {
        // Only the first failure is logged.
        if (!integrationDisabled) {
            integrationDisabled = true;
            LOGGER.error("Replay Mod integration disabled: its classes failed to load", error);
        }
    }
}
