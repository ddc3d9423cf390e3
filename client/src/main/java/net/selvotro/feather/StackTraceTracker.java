/*
 * Keeps, per scene-data instance, the stack trace captured when record is called, but only when
 * development mode and renderer debug are both on at class load. The identity map is guarded by
 * synchronizing on itself and emptied by clear, which the static block subscribes to
 * FrameRenderCallback.preEvent at priority Integer.MAX_VALUE. When disabled the map is null and
 * every method returns before touching it.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class StackTraceTracker {

    private static final boolean ENABLED = FeatherFlags.isDevelopmentModeEnabled() && FeatherFlags.isRendererDebug();

    private static final Map<SceneData, StackTraceElement[]> traces =
        ENABLED ? new IdentityHashMap<>() : null;

    static {
        if (ENABLED) {
            FrameRenderCallback.preEvent.subscribeWithPriority(Integer.MAX_VALUE, (FrameRenderCallback) StackTraceTracker::clear);
        }
    }

    private StackTraceTracker() {}

    public static void record(SceneData data) {
        if (!ENABLED) return;
        StackTraceElement[] stack = new Throwable().getStackTrace();
        synchronized (traces) {
            traces.put(data, stack);
        }
    }

    @Nullable
    public static StackTraceElement[] getTrace(SceneData data) {
        if (!ENABLED) return null;
        synchronized (traces) {
            return traces.get(data);
        }
    }

    public static int traceCount() {
        if (!ENABLED) return 0;
        synchronized (traces) {
            return traces.size();
        }
    }

    public static Map<SceneData, StackTraceElement[]> snapshot() {
        if (!ENABLED) return Collections.emptyMap();
        synchronized (traces) {
            // Returns an unmodifiable copy taken under the lock, so callers can iterate it while
            // recording continues.
            return Map.copyOf(traces);
        }
    }

    public static void clear() {
        if (!ENABLED) return;
        synchronized (traces) {
            traces.clear();
        }
    }

    public static boolean isEnabled() {
        return ENABLED;
    }
}
