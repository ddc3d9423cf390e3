/*
 * For each position reached by the explosion rays, decides whether fire appears there and writes
 * the chosen fire state into the caller's finalStates map. A roll seeded by the explosion and the
 * position's coordinates picks candidates. The position's final state must pass method_26215. The
 * block below must pass method_26216 and must not be a class_2346. The caller's SurvivalCheck
 * makes the last decision.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2680;
import net.minecraft.class_4775;

public final class ExplosionFireSpread {

    private ExplosionFireSpread() {
    }

    public static void spreadFire(
            long explosionSeed,
            Iterable<class_2338> rayAffectedPositions,
            Map<class_2338, class_2680> finalStates,
            Function<class_2338, class_2680> currentAuthoritativeState,
            SurvivalCheck survivalCheck
    ) {
        Objects.requireNonNull(rayAffectedPositions, "rayAffectedPositions");
        Objects.requireNonNull(finalStates, "finalStates");
        Objects.requireNonNull(currentAuthoritativeState, "currentAuthoritativeState");
        Objects.requireNonNull(survivalCheck, "survivalCheck");
        for (class_2338 position : rayAffectedPositions) {
            if (!ExplosionRandom.rollChance(
                    explosionSeed,
                    position.method_10263(),
                    position.method_10264(),
                    position.method_10260()
            )) {
                continue;
            }

            // Positions missing from finalStates are skipped, so fire only goes where the caller
            // already recorded a final state.
            class_2680 finalState = finalStates.get(position);
            if (finalState == null || !finalState.method_26215()) {
                continue;
            }

            class_2338 belowPosition = position.method_10074();
            // The pending final state below wins over the live lookup, so a block this same
            // explosion changes is judged by its post-explosion state.
            class_2680 belowState = finalStates.get(belowPosition);
            if (belowState == null) {
                belowState = currentAuthoritativeState.apply(belowPosition);
            }
            if (belowState == null || !belowState.method_26216() || (Object) belowState.method_26204() instanceof class_2346) {
                continue;
            }

            // class_4775.method_26158 on the block below picks which of the two fire blocks is
            // used.
            class_2680 fireState = class_4775.method_26158(belowState)
                    ? class_2246.field_22089.method_9564()
                    : class_2246.field_10036.method_9564();

            if (!survivalCheck.canSurvive(fireState, position)) {
                continue;
            }

            // The key is method_10062() of the position, not the loop variable itself.
            finalStates.put(position.method_10062(), fireState);
        }
    }

    /**
     * Returning false drops the chosen fire state for that position, leaving finalStates unchanged
     * there.
     */
    @FunctionalInterface
    public interface SurvivalCheck {
        boolean canSurvive(class_2680 state, class_2338 position);
    }
}
