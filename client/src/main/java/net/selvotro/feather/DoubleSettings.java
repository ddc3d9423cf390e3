/*
 * Process-wide registry of named double settings, each holding a live value with its default and a
 * min/max range. The first getOrCreate call for a key registers it with the given default, and
 * later calls return the stored value. Keys are kept in first-registration order for listing, and
 * values can be overwritten or reset.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central storage for double-typed settings, keyed by name.
 */
public final class DoubleSettings {

    public static final class DoubleSettingEntry {
        public volatile double value;
        public final double defaultValue;
        public final double min;
        public final double max;

        DoubleSettingEntry(double defaultValue, double min, double max) {
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        /** Resets this setting to its default value. */
        public void reset() {
            this.value = defaultValue;
        }
    }

    private static final Map<String, DoubleSettingEntry> entries = new ConcurrentHashMap<>();
    private static final List<String> keyOrder = new CopyOnWriteArrayList<>();

    private DoubleSettings() {}

    /** Overload that derives a symmetric range from the default value. */
    public static double getOrCreate(String key, double def) {
        // The span is twice the default's magnitude but at least 1: a default of 5 gives [-10,
        // 10], and a default of 0.2 gives [-1, 1].
        double span = Math.max(1.0, Math.abs(def) * 2.0);
        return getOrCreateWithRange(key, def, -span, span);
    }

    public static double getOrCreateWithRange(String key, double def, double min, double max) {
        DoubleSettingEntry entry = entries.get(key);
        if (entry == null) {
            // Only the thread whose putIfAbsent wins appends the key, so keyOrder holds each key
            // once; for an existing key the given default and range are ignored.
            DoubleSettingEntry prev = entries.putIfAbsent(key, new DoubleSettingEntry(def, min, max));
            if (prev == null) {
                keyOrder.add(key);
            }
            entry = entries.get(key);
        }
        return entry.value;
    }

    public static List<String> keys() {
        return Collections.unmodifiableList(keyOrder);
    }

    public static DoubleSettingEntry getEntry(String key) {
        return entries.get(key);
    }

    /**
     * Unknown keys are ignored, and the value is stored as given, with no clamping to min or max.
     */
    public static void setValue(String key, double value) {
        DoubleSettingEntry entry = entries.get(key);
        if (entry != null) {
            entry.value = value;
        }
    }

    /** Resets all double settings to their default values. */
    public static void resetAll() {
        for (DoubleSettingEntry entry : entries.values()) {
            entry.reset();
        }
    }
}
