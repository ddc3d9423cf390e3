package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1291;
import net.minecraft.class_2783;
import net.minecraft.class_7923;

/**
 * Counts expected status effect packets per effect and amplifier.
 * Ambient payloads add one expected packet; other payloads and matching
 * effect packets consume one.
 */
public final class EffectTracker {
    /**
     * Count per effect key.
     */
    private static final Map<EffectKey, Integer> effectCounts = new HashMap<>();

    private EffectTracker() {
    }

    /**
     * Track an effect announced by the payload.
     */
    public static synchronized void track(SplashEffectSyncPayload payload) {
        // The key is the pair of effect id and amplifier, so one effect at two different
        // amplifiers is counted separately.
        EffectKey key = new EffectKey(payload.effectId(), payload.amplifier());
        if (payload.ambient()) {
            // An ambient payload announces one more matching effect packet to expect.
            effectCounts.merge(key, 1, Integer::sum);
        } else {
            // A non-ambient payload cancels one expected packet. It does nothing when the key is
            // not tracked.
            decrement(key);
        }
    }

    /**
     * Try to consume a tracked effect for this effect packet.
     *
     * @return true if the effect was tracked and one count was consumed, false otherwise.
     */
    public static synchronized boolean tryConsume(class_2783 packet) {
        int effectId = class_7923.field_41174.method_10206(packet.method_11946().comp_349());
        EffectKey key = new EffectKey(effectId, packet.method_11945());
        Integer count = effectCounts.get(key);
        // Stored counts never drop below 1 because decrement removes the key at 1. A missing key
        // therefore means untracked.
        if (count != null && count >= 1) {
            decrement(key);
            return true;
        }
        return false;
    }

    /**
     * Clear all tracked effects.
     */
    public static synchronized void clear() {
        effectCounts.clear();
    }

    /**
     * Lowers a count by one and removes the key when the count reaches 1, so the map only ever
     * holds positive counts. A key that is absent is ignored. Callers already hold the class lock.
     */
    private static void decrement(EffectKey key) {
        Integer count = effectCounts.get(key);
        if (count != null) {
            if (count > 1) {
                effectCounts.put(key, count - 1);
            } else {
                effectCounts.remove(key);
            }
        }
    }

    /**
     * Key for tracking effects by effect type and level.
     */
    record EffectKey(int effectId, int amplifier) {
    }
}
