/*
 * Tracks the living, non-player entity that the local player is aiming at and hands it out per
 * registered range. Each addRule call appends to three parallel lists at the same index. At the
 * END tick, if any rule's condition holds, the code raycasts out to the largest range and stores
 * any entity hit as aimedTarget. It then fills each target slot with that entity when the entity
 * is within the slot's range, and findTarget reads a slot by matching its range value.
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
public class EntityTargeting {

    /**
     * These three lists stay index-aligned: slot i pairs conditions[i], ranges[i] and targets[i].
     */
    private final List<BooleanSupplier> conditions = new ArrayList<>();
    private final List<DoubleSupplier> ranges = new ArrayList<>();
    private final List<class_1309> targets = new ArrayList<>();
    private class_1309 aimedTarget;

    public EntityTargeting() {
        TickEvents.TICK_LISTENERS.register((TickEvents.TickListener) phase -> {
            if (!shouldScan()) return;

            if (phase == TickEvents.Phase.END) {
                class_1657 player = class_310.method_1551().field_1724;
                if (player == null) return;

                // With no rules, shouldScan is false, so maxRange's -1 default never reaches this
                // point.
                double rayCastRange = maxRange();

                this.aimedTarget = null;

                class_243 look = player.method_5720();
                // The ray's end point is the eye position plus the look vector scaled by the
                // largest range.
                class_243 lookDistance = new class_243(look.field_1352 * rayCastRange, look.field_1351 * rayCastRange, look.field_1350 * rayCastRange);
                class_243 eye = player.method_5836(1.0F);

                class_239 hitResult = EntityRaycast.raycastEntitiesAndBlocks(
                    player,
                    eye,
                    eye.method_1019(lookDistance),
                    this::isValidTarget
                );

                // Only an entity hit sets aimedTarget; a block hit or a miss leaves it null, which
                // clears every slot. The cast relies on isValidTarget admitting only class_1309
                // entities.
                if (hitResult.method_17783() == class_239.class_240.field_1331) {
                    this.aimedTarget = (class_1309) ((class_3966) hitResult).method_17782();
                }

                updateTargets(player);
            }
        });
    }

    /**
     * Compares by exact double equality with each supplier's current value, and the first equal
     * slot wins. Returns null when no range matches or when that slot holds no target.
     */
    public class_1309 findTarget(double range) {
        for (int i = 0; i < ranges.size(); i++) {
            if (range == ranges.get(i).getAsDouble()) return targets.get(i);
        }

        return null;
    }

    public void addRule(BooleanSupplier condition, DoubleSupplier range) {
        this.conditions.add(condition);
        this.ranges.add(range);
        this.targets.add(null);
    }

    private void updateTargets(class_1657 player) {
        // Off the render thread the slots keep their previous values, even though aimedTarget was
        // already updated.
        if (!RenderTask.isRenderThread()) return;

        if (aimedTarget == null) {
            targets.replaceAll(ignored -> null);
            return;
        }

        // The distance is measured eye to eye. For example, with ranges 3.0 and 6.0 and a target
        // 4.5 away, slot 0 becomes null and slot 1 holds the target.
        double distance = player.method_5836(1.0F).method_1022(aimedTarget.method_5836(1.0F));

        for (int i = 0; i < ranges.size(); i++) {
            if (distance <= ranges.get(i).getAsDouble()) {
                targets.set(i, aimedTarget);
            } else {
                targets.set(i, null);
            }
        }
    }

    /**
     * Logical OR over all rules: once one condition is true, the rest are not evaluated, and an
     * empty list gives false.
     */
    private boolean shouldScan() {
        boolean result = false;

        for (BooleanSupplier condition : conditions) {
            result = result || condition.getAsBoolean();
        }

        return result;
    }

    private double maxRange() {
        double max = -1.0;

        for (DoubleSupplier range : ranges) {
            double value = range.getAsDouble();
            if (value > max) max = value;
        }

        return max;
    }

    /**
     * Null fails the instanceof test, and players, including the local one, are excluded.
     */
    private boolean isValidTarget(@Nullable class_1297 entity) {
        return entity instanceof class_1309 && !(entity instanceof class_1657);
    }
}
