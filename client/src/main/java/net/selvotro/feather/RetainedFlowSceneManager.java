package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps hidden flow scenes alive under a caller-chosen key so that they can
 * be taken back later.
 *
 * <p>Scenes are dropped tiered: once a scene has been hidden for its
 * {@link RetainedScene#freeDelayMs() free delay} its GPU render targets are
 * released ({@link RetainedScene#releaseGpuResources()}); after
 * {@value #EXPIRY_MS} ms the scene is closed and removed. An account switch,
 * resource reload or language change closes every retained scene, and so
 * does heap usage above {@value #MEMORY_PRESSURE_RATIO} of the maximum,
 * checked at most every {@value #CHECK_INTERVAL_MS} ms.
 */
@ProfileClass
@Singleton
public class RetainedFlowSceneManager
{

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("FlowSceneRetention");

    /** Default time a hidden scene keeps its GPU render targets. */
    static final long DEFAULT_FREE_DELAY_MS = 2_000L;

    /** A scene hidden this long is closed entirely. */
    static final long EXPIRY_MS = 300_000L;

    /** Heap usage ratio above which every scene is closed. */
    static final double MEMORY_PRESSURE_RATIO = 0.9;

    private static final long CHECK_INTERVAL_MS = 1_000L;

    /**
     * Insertion order sets the order of closing and freeing, and put on an existing key keeps its
     * original slot. The map is not synchronized; the closing hooks defer through execute on
     * class_310.method_1551() rather than touching it directly.
     */
    private final Map<Object, RetainedEntry> retained = new LinkedHashMap<>();
    /**
     * Starts at 0, so the first tick with a retained scene checks at once.
     */
    private long lastCheckMs;

    /**
     * Registers the tick check and the account switch, resource reload and
     * language change hooks that close every retained scene.
     */
    @Inject
    RetainedFlowSceneManager()
    {
        // Only the END phase runs the check, once per tick.
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase != TickEvents.Phase.END) {
                return;
            }
            this.onTick(Platform2.millis());
        });
        AccountSwitchEvents.EVENT.register(() -> class_310.method_1551().execute(() -> this.closeAll("account switch")));
        ReloadListener.reloadEvent.register(() -> class_310.method_1551().execute(() -> this.closeAll("resource reload")));
        // Skip the initial emission; every later language change closes the scenes.
        FlowTranslator.languageChanges()
                .skip(1L)
                .subscribe(ignored -> class_310.method_1551().execute(
                        () -> this.closeAll("language change")));
    }

    /**
     * Leaves every hook unregistered, so onTick and closeAll run only when called directly.
     */
    RetainedFlowSceneManager(boolean ignored)
    {
        // constructs without registering any listeners
    }

    /**
     * Parks the scene under {@code key}. A different scene already parked
     * there is closed.
     *
     * @param key   caller-chosen identity
     * @param scene the hidden view's scene
     * @param nowMs current time in ms, taken as the moment the scene became hidden
     */
    void retain(Object key, RetainedScene scene, long nowMs)
    {
        // The new entry replaces any old one, so retaining the same scene again restarts its
        // hidden time and clears gpuFreed. One scene under two keys counts as two entries.
        RetainedEntry previous = this.retained.put(key, new RetainedEntry(scene, nowMs));
        if (previous != null && previous.scene != scene) {
            previous.scene.close();
        }
        LOG.info(
                "Retained flow scene {}: {} nodes, {} KB GPU targets (kept: {})",
                key,
                scene.nodeCount(),
                scene.gpuMemoryBytes() / 1024L,
                Integer.valueOf(this.retained.size())
        );
    }

    /**
     * Claims the scene parked under {@code key}, transferring ownership to
     * the caller; the entry is removed.
     *
     * @return the retained scene, or null when nothing is parked under key
     */
    @Nullable
    RetainedScene take(Object key)
    {
        // After take, the manager never closes or frees this scene. releaseGpuResources may
        // already have been called on it, and the caller is not told.
        RetainedEntry entry = this.retained.remove(key);
        return entry == null ? null : entry.scene;
    }

    /**
     * Closes and removes every retained scene; {@code reason} is logged.
     */
    public void closeAll(String reason)
    {
        if (this.retained.isEmpty()) {
            return;
        }
        LOG.info("Closing {} retained flow scenes ({})", Integer.valueOf(this.retained.size()), reason);
        // The entries are copied and the map cleared before closing, so a close() that calls back
        // into this manager sees an empty map and no iteration in progress.
        List<RetainedEntry> closing = new ArrayList<>(this.retained.values());
        this.retained.clear();
        for (RetainedEntry entry : closing) {
            entry.scene.close();
        }
    }

    /**
     * At most once per {@link #CHECK_INTERVAL_MS}: closes every scene under
     * memory pressure, else applies {@link #releaseExpired}.
     *
     * @param nowMs current time in ms
     */
    void onTick(long nowMs)
    {
        // An empty map returns without updating lastCheckMs.
        if (this.retained.isEmpty() || nowMs - this.lastCheckMs < CHECK_INTERVAL_MS) {
            return;
        }
        this.lastCheckMs = nowMs;

        // under memory pressure close everything, including scenes still inside their delay
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Only used heap counts. For example, a maxMemory of 4096 MB puts the threshold near 3686
        // MB.
        if (used > runtime.maxMemory() * MEMORY_PRESSURE_RATIO) {
            this.closeAll("memory pressure");
            return;
        }
        this.releaseExpired(nowMs);
    }

    /**
     * Applies the tiered drop to every retained scene: past its {@link
     * RetainedScene#freeDelayMs() delay} its GPU targets are released, past
     * {@value #EXPIRY_MS} ms the whole scene closes and leaves the map.
     */
    void releaseExpired(long nowMs)
    {
        List<Object> expired = null;
        // Keys are collected here and removed after the loop, because removing during entrySet
        // iteration would throw ConcurrentModificationException.
        for (Map.Entry<Object, RetainedEntry> mapEntry : this.retained.entrySet()) {
            RetainedEntry entry = mapEntry.getValue();
            long hidden = nowMs - entry.hiddenSinceMs;
            // Expiry is tested first, so a scene past EXPIRY_MS closes without a separate
            // releaseGpuResources call, and a freeDelayMs of EXPIRY_MS or more never frees early.
            // With the default 2 s delay and the 1 s check interval, release comes 2 to about 3 s
            // after hiding.
            if (hidden >= EXPIRY_MS) {
                if (expired == null) {
                    expired = new ArrayList<>(1);
                }
                expired.add(mapEntry.getKey());
            } else if (hidden >= entry.scene.freeDelayMs() && !entry.gpuFreed) {
                entry.gpuFreed = true;
                LOG.info(
                        "Freeing the GPU targets of retained flow scene {} ({} KB, hidden {} s)",
                        mapEntry.getKey(),
                        entry.scene.gpuMemoryBytes() / 1024L,
                        hidden / 1_000L
                );
                entry.scene.releaseGpuResources();
            }
        }
        if (expired == null) {
            return;
        }
        for (Object key : expired) {
            RetainedEntry entry = this.retained.remove(key);
            // The logged time is EXPIRY_MS, not the actual hidden time.
            LOG.info("Closing retained flow scene {} (unused for {} s)", key, Long.valueOf(EXPIRY_MS / 1_000L));
            entry.scene.close();
        }
    }

    int size()
    {
        return this.retained.size();
    }

    /**
     * A hidden scene as the manager sees it: its GPU footprint and node
     * count for logging, when to free its GPU targets, and its teardown.
     */
    interface RetainedScene
    {

        /** Bytes of GPU render targets held by this scene; logged in KB. */
        long gpuMemoryBytes();

        /** Node count of the scene; logged. */
        int nodeCount();

        /**
         * How long, in ms, the scene keeps its GPU targets after it became
         * hidden: {@value RetainedFlowSceneManager#DEFAULT_FREE_DELAY_MS}
         * by default.
         */
        default long freeDelayMs()
        {
            return DEFAULT_FREE_DELAY_MS;
        }

        /** Releases the scene's GPU render targets while it stays retained. */
        void releaseGpuResources();

        /** Closes the scene. */
        void close();
    }

    /**
     * gpuFreed is the only mutable field; scene and hidden time are fixed per entry.
     */
    static final class RetainedEntry
    {

        final RetainedScene scene;
        final long hiddenSinceMs;
        boolean gpuFreed;

        RetainedEntry(RetainedScene scene, long hiddenSinceMs)
        {
            this.scene = scene;
            this.hiddenSinceMs = hiddenSinceMs;
        }
    }
}
