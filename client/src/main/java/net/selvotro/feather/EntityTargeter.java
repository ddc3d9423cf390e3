/*
 * Tracks the living entity the client player looks at, for several registered users, each with its
 * own activity condition and maximum distance. register appends to three index-aligned lists. At
 * the end phase of a tick, when any condition holds, one ray is cast out to the largest registered
 * distance, skipping entities that are not class_1309 or are class_1657. Each slot then gets the
 * hit entity if it lies within that slot's distance, otherwise null. entityAtDistance reads a slot
 * back by its distance value.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import net.selvotro.vendor.javax.annotation.Nullable;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;

@Singleton
public class EntityTargeter {
    private final List<BooleanSupplier> activeConditions = new ArrayList<>();
    private final List<DoubleSupplier> distanceSuppliers = new ArrayList<>();

    private final List<class_1309> targets = new ArrayList<>();
    private class_1309 target;

    public EntityTargeter() {
        TickEvents.TICK_LISTENERS.register(phase -> {
            // When every condition is false the tick changes nothing, so target and targets keep
            // their last values.
            if (!anyConditionMet()) return;
            if (phase == TickEvents.Phase.END) {
                var clientPlayer = class_310.method_1551().field_1724;
                if (clientPlayer == null) return;

                var maxDistance = maxDistance();
                this.target = null;
                var lookVector = new class_243(
                        clientPlayer.method_5720().field_1352 * maxDistance,
                        clientPlayer.method_5720().field_1351 * maxDistance,
                        clientPlayer.method_5720().field_1350 * maxDistance
                );
                var raycastOuter = Raycasts.raycastEntities(
                        clientPlayer,
                        clientPlayer.method_5836(1.0f),
                        clientPlayer.method_5836(1.0f).method_1019(lookVector),
                        this::isTargetable
                );
                // Only when the hit type equals class_239.class_240.field_1331 is the result cast
                // to class_3966 and its entity taken; otherwise target stays null.
                if (raycastOuter.method_17783() == class_239.class_240.field_1331) {
                    this.target = (class_1309) ((class_3966) (Object) raycastOuter).method_17782();
                }
                updateTargets(clientPlayer);
            }
        });
    }

    public class_1309 entityAtDistance(double distance) {
        for (int i = 0; i < distanceSuppliers.size(); i++) {
            // Compares by exact double equality against each supplier's current value and returns
            // the first equal slot; any other distance returns null.
            if (distance == distanceSuppliers.get(i).getAsDouble())
                return targets.get(i);
        }
        return null;
    }

    public void register(BooleanSupplier activeCond, DoubleSupplier maxDistance) {
        activeConditions.add(activeCond);
        distanceSuppliers.add(maxDistance);
        // The null placeholder keeps targets the same length and order as the supplier list.
        targets.add(null);
    }

    private void updateTargets(class_1657 clientPlayer) {
        if (!RenderMatrices.isOnRenderThread()) return;
        if (this.target == null) {
            targets.replaceAll(t -> null);
            return;
        }

        // Slots are inclusive: with distances 3 and 6 and a target 4.5 away, slot 0 gets null and
        // slot 1 the entity.
        double playerToTargetDist = clientPlayer.method_5836(1.0f).method_1022(target.method_5836(1.0f));
        for (int i = 0; i < distanceSuppliers.size(); i++) {
            if (playerToTargetDist <= distanceSuppliers.get(i).getAsDouble())
                targets.set(i, this.target);
            else
                targets.set(i, null);
        }
    }

    private boolean anyConditionMet() {
        boolean flag = false;
        for (BooleanSupplier condition : activeConditions) {
            // Once flag is true, || short-circuits, so later conditions are not evaluated.
            flag = flag || condition.getAsBoolean();
        }
        return flag;
    }

    private double maxDistance() {
        // -1 survives only with no suppliers, and the tick handler never reaches this call then,
        // since no condition can be met.
        double maxDist = -1;
        for (DoubleSupplier supplier : distanceSuppliers) {
            double dist = supplier.getAsDouble();
            maxDist = dist > maxDist ? dist : maxDist;
        }
        return maxDist;
    }

    private boolean isTargetable(@Nullable class_1297 entity) {
        return entity instanceof class_1309 && !(entity instanceof class_1657);
    }
}
