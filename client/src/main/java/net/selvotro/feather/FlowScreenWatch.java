/*
 * Finds FlowHost instances that are still registered but are no longer the open screen, and
 * releases their scenes. install attaches onScreenChange to a per-frame hook (the
 * FlowRenderFeature when present, otherwise the global frame-start event) and attaches listeners
 * to the screen open and close events. Each time the hook fires it bumps the screen epoch and
 * releases every registered host other than the current screen. Open and close events are written
 * into a ring of recent screen changes, recording the class, time and world state, and this
 * history is quoted in the first orphan report. All state is static; the counters exist for
 * inspection and reset clears them.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

final class FlowScreenWatch {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("FlowScreenWatch");

    /**
     * Only the latest 12 screen changes are kept; older ones are overwritten.
     */
    static final int HISTORY_SIZE = 12;

    private static final List<FlowHost> hosts = new ArrayList<>(2);
    /**
     * The three arrays are parallel: one slot index addresses the class, the time and the world
     * flag of the same change.
     */
    private static final Class<?>[] screens = new Class[HISTORY_SIZE];
    private static final long[] screenTimes = new long[HISTORY_SIZE];
    private static final boolean[] screenInWorld = new boolean[HISTORY_SIZE];
    /**
     * Total changes recorded, masked to stay non-negative. The slot for the next write is
     * screenCount % HISTORY_SIZE.
     */
    private static int screenCount = 0;
    /** Screen-change counter; see {@link #getScreenEpoch()}. {@code -1} until {@link #install()} runs. */
    private static int screenEpoch = -1;
    private static boolean installed;
    /**
     * Only the first orphan is reported. Later orphans are still released and counted.
     */
    private static boolean orphanReported;
    private static boolean ignoredInitReported;
    private static int ignoredInitCount;
    private static int releasedCount;

    /** Whether a world is loaded. */
    static BooleanSupplier worldLoadedCheck = () -> class_310.method_1551().field_1687 != null;
    /** Receives orphan reports; replaceable. */
    static Consumer<String> orphanReporter = message -> SentryReporter.captureTagged(
            new IllegalStateException(message), "flow screen orphan");

    private FlowScreenWatch() {
    }

    static void register(FlowHost host) {
        // A host already in the list, compared by equals, is not added twice.
        if (!hosts.contains(host)) {
            hosts.add(host);
        }
    }

    static void unregister(FlowHost host) {
        hosts.remove(host);
    }

    /** Logged only once. */
    static void warnIgnoredInit(FlowHost host) {
        // The count rises on every call; only the log line is limited to once.
        ignoredInitCount++;
        if (ignoredInitReported) {
            return;
        }
        ignoredInitReported = true;
        logger.info("Ignored init() of {}, which is no longer the open screen (logged once)", host.describe());
    }

    /** Hooks the screen-change tracking once, as soon as the services are ready. */
    static void install() {
        // Returns without marking itself installed while services are not ready, so a later call
        // can still complete. The epoch moves from -1 to 0 only here.
        if (installed || !GuiceServices.isReady()) {
            return;
        }
        installed = true;
        screenEpoch = 0;
        FlowRenderFeature feature = FlowRenderFeature.getInstance();
        if (feature != null) {
            // The epoch is bumped each time this hook fires, not from the open or close events.
            feature.addFrameHook(FlowScreenWatch::onScreenChange);
        } else {
            // Without the feature, listen to the global event instead.
            FrameRenderCallback.startEvent.register((FrameRenderCallback) FlowScreenWatch::onScreenChange);
        }
        ScreenEvents2.OPEN_SCREEN_EVENT.register((ScreenEvents2.ScreenOpenListener) FlowScreenWatch::onScreenOpened);
        ScreenEvents2.CLOSE_SCREEN_EVENT.register((ScreenEvents2.ScreenCloseListener) () -> recordScreen(null));
    }

    /**
     * Returns the same screen unchanged, after recording it and clearing a FlowScreen's open
     * frame.
     */
    private static class_437 onScreenOpened(class_437 screen) {
        recordScreen(screen.getClass());
        if (screen instanceof FlowScreen flowScreen) {
            flowScreen.clearOpenFrame();
        }
        return screen;
    }

    static void recordScreen(@Nullable Class<?> screenClass) {
        // A null class records a close, which is printed as "none". Example: the 13th call
        // (screenCount 12) writes slot 0, overwriting the oldest entry.
        int slot = screenCount % HISTORY_SIZE;
        screenCount = (screenCount + 1) & Integer.MAX_VALUE;
        screens[slot] = screenClass;
        screenTimes[slot] = System.currentTimeMillis();
        screenInWorld[slot] = worldLoadedCheck.getAsBoolean();
    }

    /** Bumps on every screen change since {@link #install()}; {@code -1} before. */
    static int getScreenEpoch() {
        return screenEpoch;
    }

    private static void onScreenChange() {
        // The mask wraps Integer.MAX_VALUE + 1 to 0 instead of going negative.
        screenEpoch = (screenEpoch + 1) & Integer.MAX_VALUE;
        if (hosts.isEmpty()) {
            return;
        }
        releaseOrphans(MinecraftHelper.getCurrentScreen());
    }

    /** Unregisters and releases every host that isn't the current screen. */
    static void releaseOrphans(@Nullable Object currentScreen) {
        // Iterating backwards lets remove(i) run without shifting entries not yet visited. Hosts
        // are compared to the current screen by identity.
        for (int i = hosts.size() - 1; i >= 0; i--) {
            FlowHost host = hosts.get(i);
            if (host == currentScreen) {
                continue;
            }
            // The host is removed before releaseScene, so it stays unregistered even if releasing
            // throws. The exception is logged and the loop continues.
            hosts.remove(i);
            releasedCount++;
            reportOrphan(host, currentScreen);
            try {
                host.releaseScene();
            } catch (RuntimeException ex) {
                logger.error("Couldn't release the scene of {}", host.describe(), ex);
            }
        }
    }

    private static void reportOrphan(FlowHost orphan, @Nullable Object currentScreen) {
        if (orphanReported) {
            return;
        }
        orphanReported = true;
        String message = "Flow screen " + orphan.describe() + " still showed its scene while the current screen was "
                + (currentScreen == null ? "none" : currentScreen.getClass().getName())
                + " (world loaded: " + worldLoadedCheck.getAsBoolean()
                + "); released. Screen changes, oldest first: " + describeHistory();
        logger.error(message);
        orphanReporter.accept(message);
    }

    static String describeHistory() {
        StringBuilder sb = new StringBuilder();
        long now = System.currentTimeMillis();
        // Example: screenCount 14 gives size 12 and slots 2, 3, ... 11, 0, 1, oldest first. An
        // empty string is returned when nothing has been recorded.
        int size = Math.min(screenCount, HISTORY_SIZE);
        for (int i = 0; i < size; i++) {
            int slot = (screenCount - size + i) % HISTORY_SIZE;
            Class<?> screen = screens[slot];
            if (i > 0) {
                sb.append(" > ");
            }
            sb.append(screen == null ? "none" : screen.getName())
                    .append(screenInWorld[slot] ? " [world]" : "")
                    .append(" -").append(now - screenTimes[slot]).append("ms");
        }
        return sb.toString();
    }

    /** Clears the hosts, the history and the report flags. */
    static void reset() {
        // The installed flag and the epoch are left alone, so the registered hooks keep running.
        hosts.clear();
        screenCount = 0;
        orphanReported = false;
        ignoredInitReported = false;
        ignoredInitCount = 0;
        releasedCount = 0;
    }

    static int getReleasedCount() {
        return releasedCount;
    }

    static int getIgnoredInitCount() {
        return ignoredInitCount;
    }

    static int getHostCount() {
        return hosts.size();
    }

    /**
     * releaseScene is called when a host is found orphaned; describe supplies its text for log and
     * report messages.
     */
    interface FlowHost {

        void releaseScene();

        String describe();
    }
}
