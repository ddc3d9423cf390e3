package net.selvotro.feather;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;

/**
 * Hot reload of UI markup: F5 recompiles the registered markup files whose modification time changed and re-applies
 * the stylesheets to the open screens.
 *
 * <p>A compile error rejects the reload and keeps the previous version; a reload whose named elements are gone or changed
 * type restyles the open screens but asks for a reopen.
 */
final class UiHotReload {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FlowMarkupHotReload");
    private static final long RESCHEDULE_DELAY_MS = 50L;
    /** Retries of the stylesheet refresh while the build thread is busy. */
    private static final int MAX_SCENE_RETRIES = 20;
    /** Error toasts stay longer than other toasts. */
    private static final long FAILURE_HIDE_MS = 10_000L;

    /** Registered markup files by id. */
    private static final Map<String, Path> registeredFiles = new ConcurrentHashMap<>();
    private static final Map<String, Long> loadedTimes = new ConcurrentHashMap<>();
    /**
     * Read and written only inside the synchronized installHotKey.
     */
    private static boolean hotKeyRegistered;

    private UiHotReload() {
    }

    /**
     * Registers the file for change detection and installs the F5 listener on first use. An id that is already
     * registered is ignored.
     */
    static void register(String id, Path file) {
        // The first path registered for an id wins; a later call with another path leaves it and
        // its time unchanged.
        if (registeredFiles.putIfAbsent(id, file) != null) {
            return;
        }
        // A file missing at registration records time 0, so creating it later counts as a change.
        loadedTimes.put(id, lastModifiedMillis(file));
        installHotKey();
    }

    /**
     * Reports markup compile errors after the loader built what it could: the warning always goes to the log, and the
     * in-game toast fires only when the UI services are ready.
     */
    static void reportErrors(List<String> errors) {
        if (errors.isEmpty()) {
            return;
        }
        LOGGER.warn("UI file has errors, using what compiled:\n  {}", String.join("\n  ", errors));
        if (GuiceServices.isReady()) {
            scheduleOnRenderThread(() -> showToast(FlowNotifications.Kind.FAIL,
                "UI file has errors", summarizeErrors(errors)));
        }
    }

    private static synchronized void installHotKey() {
        if (hotKeyRegistered) {
            return;
        }
        hotKeyRegistered = true;
        InputEvents.cancelableKeyEvents.register((key, scanCode, action, mods) -> {
            if (key == GLFW.GLFW_KEY_F5 && action == GLFW.GLFW_PRESS) {
                scheduleOnRenderThread(UiHotReload::reloadChanged);
            }
            return false;
        });
        LOGGER.info("UI hot reload is on: F5 applies saved markup and stylesheets");
    }

    private static void reloadChanged() {
        // Wait until the build thread is idle instead of racing it.
        if (!FlowBuildThread.isIdle()) {
            scheduleOnRenderThread(UiHotReload::reloadChanged);
            return;
        }
        Map<String, Long> changed = collectChangedFiles();
        if (changed.isEmpty()) {
            showToast(FlowNotifications.Kind.REGULAR, "UI unchanged",
                "No markup or stylesheet saved since the last load");
            return;
        }
        UiLoader.Reload reload = UiLoader.reload(changed.keySet());
        List<String> errors = reload.getErrors();
        if (!errors.isEmpty()) {
            LOGGER.warn("UI hot reload kept the previous version of {}, errors:\n  {}", changed.keySet(),
                String.join("\n  ", errors));
            showToast(FlowNotifications.Kind.FAIL, "UI not reloaded", summarizeErrors(errors));
            return;
        }
        // The new sources compiled: remember their modification times.
        loadedTimes.putAll(changed);
        // Re-apply the stylesheets to the open screens, retrying while the build thread is busy.
        retryReload(MAX_SCENE_RETRIES);

        List<String> lostNames = reload.getLostNames();
        if (!lostNames.isEmpty()) {
            // Named elements that are gone or changed type keep the open screens from being rebuilt.
            LOGGER.warn("UI hot reload restyled but did not rebuild the open screens: named elements are gone or changed type: {}. "
                + "Reopen the screen once its code matches.", lostNames);
            showToast(FlowNotifications.Kind.FAIL, "UI not rebuilt",
                "Gone or changed type: " + String.join(", ", lostNames) + ". Reopen once the code matches.");
            return;
        }
        if (reload.needsRebuild()) {
            FlowScreen.reloadFlowScreen("UI hot reload");
        }
        LOGGER.info("UI hot reload: {}", changed.keySet());
        showToast(FlowNotifications.Kind.SUCCESS, "UI reloaded", String.join(", ", changed.keySet()));
    }

    /**
     * Files whose modification time differs from the last loaded one, with their new time. A missing file reads as
     * time 0.
     */
    private static Map<String, Long> collectChangedFiles() {
        Map<String, Long> changed = new HashMap<>();
        registeredFiles.forEach((id, file) -> {
            Long loaded = loadedTimes.get(id);
            long now = lastModifiedMillis(file);
            // Any difference counts, including an older time or a deletion, which reads as 0. Ids
            // without a stored time are skipped.
            if (loaded != null && loaded.longValue() != now) {
                changed.put(id, now);
            }
        });
        return changed;
    }

    private static void retryReload(int tries) {
        if (FlowBuildThread.isIdle() && UiLoader.refreshAllSheets()) {
            return;
        }
        if (tries == 0) {
            LOGGER.warn("UI hot reload: a scene stayed with the build thread and keeps the previous styles");
            return;
        }
        scheduleOnRenderThread(() -> retryReload(tries - 1));
    }

    private static void showToast(FlowNotifications.Kind kind, String title, String body) {
        if (!GuiceServices.isReady()) {
            return;
        }
        // Failures stay up longer than other toasts.
        long hideMs = kind == FlowNotifications.Kind.FAIL ? FAILURE_HIDE_MS : 5000L;
        GuiceServices.getInstance(FlowNotifications.class).show(
            new FlowNotifications.Toast(kind, title, body, null, null, hideMs));
    }

    private static String summarizeErrors(List<String> errors) {
        // Needs a non-empty list; both callers check this first. Example: 3 errors give "first (2
        // more in the log)", with newlines flattened for the toast.
        String first = errors.get(0).replace('\n', ' ');
        return errors.size() == 1 ? first : first + " (" + (errors.size() - 1) + " more in the log)";
    }

    private static void scheduleOnRenderThread(Runnable task) {
        WishMod.getScheduler().mainThread()
            .scheduleDirect(task, RESCHEDULE_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static long lastModifiedMillis(Path file) {
        try {
            return Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : 0L;
        } catch (IOException e) {
            LOGGER.warn("UI hot reload can't read the time of {}", file, e);
            return 0L;
        }
    }
}
