/*
 * Keeps a set of widget ids, one per line, in config/wish_used_widgets.txt under the client's run
 * directory. The file is loaded on the first mark call. Each id added for the first time starts a
 * background daemon thread that rewrites the whole set, sorted. markIfFirstUse also reports
 * whether the id was new.
 */
package wish.client.hud;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

public final class WishHudFirstSpawnManager {
    /**
     * A concurrent set, because save threads copy it while mark calls may still be adding.
     */
    private static final Set<String> USED_WIDGETS = ConcurrentHashMap.newKeySet();
    private static volatile boolean loaded = false;
    private static volatile File storageFile = null;

    private WishHudFirstSpawnManager() {}

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        // Set before loading, so a failed load is not retried. After a failure storageFile is
        // null, so ids are kept only in memory and never saved.
        loaded = true;
        try {
            final class_310 client = class_310.method_1551();
            // Falls back to the working directory when the client or its field_1697 is null.
            File runDir = client != null && client.field_1697 != null ? client.field_1697 : new File(".");
            File configDir = new File(runDir, "config");
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            storageFile = new File(configDir, "wish_used_widgets.txt");
            if (storageFile.isFile()) {
                List<String> lines = Files.readAllLines(storageFile.toPath(), StandardCharsets.UTF_8);
                for (final String line : lines) {
                    // Lines are trimmed and blank ones skipped, so padding or empty lines in the
                    // file are harmless.
                    final String trimmed = line.trim();
                    if (!trimmed.isEmpty()) {
                        USED_WIDGETS.add(trimmed);
                    }
                }
            }
        } catch (Throwable ignored) {
            storageFile = null;
        }
    }

    /**
     * Returns true only the first time an id is added after the saved ids are loaded. Null or
     * empty ids give false without touching the file.
     */
    public static boolean markIfFirstUse(final String widgetId) {
        if (widgetId == null || widgetId.isEmpty()) {
            return false;
        }
        ensureLoaded();
        if (USED_WIDGETS.add(widgetId)) {
            saveAsync();
            return true;
        }
        return false;
    }

    public static void markUsed(final String widgetId) {
        if (widgetId == null || widgetId.isEmpty()) {
            return;
        }
        ensureLoaded();
        if (USED_WIDGETS.add(widgetId)) {
            saveAsync();
        }
    }

    /**
     * Synchronized, so save threads write one at a time, each writing a full snapshot of the set.
     */
    private static synchronized void saveNow() {
        if (storageFile == null) {
            return;
        }
        try {
            List<String> outList = new ArrayList<String>(USED_WIDGETS);
            Collections.sort(outList);
            Files.write(storageFile.toPath(), outList, StandardCharsets.UTF_8);
        } catch (Throwable ignored) {
        }
    }

    private static void saveAsync() {
        // Starts a new thread for every newly added id.
        Thread t = new Thread(WishHudFirstSpawnManager::saveNow, "WishUsedWidgetsSave");
        t.setDaemon(true);
        t.start();
    }
}
