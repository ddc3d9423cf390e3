package net.selvotro.feather;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

/** Utility helpers for correcting predicted block state payloads with authoritative data. */
public final class StateMerger {

    private StateMerger() {
    }

    /**
     * Builds the corrected block states. Every entry of {@code authoritativeStates} is kept;
     * each position of {@code predictedStates} that has no authoritative entry is reverted
     * to its state in {@code originalStates}, if one is present there.
     *
     * @param predictedStates     predicted states; must not be {@code null}
     * @param originalStates      original states of the predicted positions; must not be {@code null}
     * @param authoritativeStates authoritative states; must not be {@code null}
     * @return a new immutable map containing the merged block state overrides
     * @throws NullPointerException if any argument is {@code null}
     */
    public static Map<class_2338, class_2680> mergeStates(
            Map<class_2338, class_2680> predictedStates,
            Map<class_2338, class_2680> originalStates,
            Map<class_2338, class_2680> authoritativeStates) {

        // The checks run before anything is copied, so a null argument fails at once with the
        // parameter name as the message.
        Objects.requireNonNull(predictedStates, "predictedStates");
        Objects.requireNonNull(originalStates, "originalStates");
        Objects.requireNonNull(authoritativeStates, "authoritativeStates");

        // Starting from a copy of the authoritative map gives its entries precedence; the loop
        // below only adds positions that this map lacks.
        Map<class_2338, class_2680> resolved = new LinkedHashMap<>(authoritativeStates);

        for (class_2338 predictedPosition : predictedStates.keySet()) {
            if (authoritativeStates.containsKey(predictedPosition)) {
                continue;
            }
            // A predicted position with no original state is left out of the result instead of
            // being mapped to null.
            class_2680 original = originalStates.get(predictedPosition);
            if (original != null) {
                resolved.put(predictedPosition, original);
            }
        }

        // Map.copyOf returns an unmodifiable map with unspecified iteration order, so the
        // LinkedHashMap insertion order is not kept.
        return Map.copyOf(resolved);
    }
}
