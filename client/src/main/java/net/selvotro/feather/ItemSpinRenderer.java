/*
 * Animates a set of named items circling an owner entity, one spin per owner entity id, using
 * class_8113.class_8122 objects created per item. show stores a spin with an empty display list,
 * and tick creates the displays on the first tick the spin survives, then repositions them every
 * tick until the level changes, the duration runs out, or the owner is missing or removed. show
 * and tick share one static HashMap without locking.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4590;
import net.minecraft.class_638;
import net.minecraft.class_811;
import net.minecraft.class_8113;
import net.minecraft.class_9064;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ItemSpinRenderer {
    private static final float baseScale = 0.4F;
    private static final float scalePerExtraItem = 0.04F;
    private static final double heightOffset = 0.75D;
    private static final double radiusBase = 0.4D;
    private static final double radiusPerExtraItem = 0.05D;
    private static final float degreesPerTick = 4.5F;
    /**
     * Ids for created displays come from this counter, which starts far below zero.
     */
    private static final AtomicInteger nextEntityId = new AtomicInteger(-1900000000);
    /**
     * Keyed by owner entity id, so a second spin for the same owner replaces the first.
     */
    private static final Map<Integer, SpinEntry> activeSpins = new HashMap<>();

    private ItemSpinRenderer() {
    }

    public static void show(ItemSpinPacket payload) {
        class_310 client = class_310.method_1551();

        if (client.field_1687 == null) {
            return;
        }

        // Removing first also takes the old spin's displays out of the level, which a plain put
        // would leave behind.
        removeSpin(payload.ownerEntityId());

        // The displays are created on a later tick, once the owner has been found.
        activeSpins.put(payload.ownerEntityId(), new SpinEntry(client.field_1687, payload, List.of()));
    }

    public static void tick(class_310 client) {
        class_638 level = client.field_1687;

        if (level == null) {
            // With no level loaded, every spin is dropped.
            clear();
            return;
        }

        Iterator<Map.Entry<Integer, SpinEntry>> iterator = activeSpins.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, SpinEntry> entry = iterator.next();
            SpinEntry spin = entry.getValue();

            // A spin from a previous level is dropped after its displays are removed from that
            // level.
            if (spin.level() != level) {
                removeDisplays(spin);
                iterator.remove();
                continue;
            }

            // elapsed is the level's tick value minus the start tick; it can be negative, and it
            // is clamped to zero only for the rotation below.
            long elapsed = level.method_75260() - spin.payload().startTick();

            // For example, a duration of 100 ticks ends the spin once elapsed reaches 100.
            if (elapsed >= spin.payload().durationTicks()) {
                removeDisplays(spin);
                iterator.remove();
                continue;
            }

            class_1297 owner = level.method_8469(spin.payload().ownerEntityId());

            if (owner == null || owner.method_31481()) {
                removeDisplays(spin);
                iterator.remove();
                continue;
            }

            List<class_8113.class_8122> displays = spin.displays();

            // An empty list marks a spin whose displays are not yet created, and the record is
            // replaced to hold the new list; with no item names the list stays empty and this runs
            // again every tick.
            if (displays.isEmpty()) {
                displays = createDisplays(level, spin.payload());
                entry.setValue(new SpinEntry(level, spin.payload(), displays));
            }

            long clampedElapsed = Math.max(0L, elapsed);
            // Example: 100 elapsed ticks give 450 degrees, which wraps to 90.
            float rotation = ((float) clampedElapsed * 4.5F) % 360.0F;

            class_243 eyeOffset = owner.method_56072().method_55678(class_9064.field_47745, 0, owner.method_36454());
            double centerX = owner.method_23317() + eyeOffset.field_1352;
            // The centre is the owner's position plus the offset, raised by a further 0.75.
            double centerY = owner.method_23318() + eyeOffset.field_1351 + 0.75D;
            double centerZ = owner.method_23321() + eyeOffset.field_1350;

            positionDisplays(displays, centerX, centerY, centerZ, rotation);
        }
    }

    private static List<class_8113.class_8122> createDisplays(class_638 level, ItemSpinPacket payload) {
        // Each item past the first shrinks the scale by 0.04; one item gives 0.4 and three items
        // give 0.4 - 0.08 = 0.32.
        float scale = 0.4F - 0.04F * (payload.itemNames().size() - 1);
        List<class_8113.class_8122> displays = new ArrayList<>(payload.itemNames().size());

        for (String itemName : payload.itemNames()) {
            class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, level);
            display.method_5838(nextEntityId.getAndIncrement());
            display.method_48897(ItemUtils.getItemStack(itemName));
            display.method_48896(class_811.field_4319);
            display.method_48849(new class_4590(new Vector3f(), new Quaternionf(), new Vector3f(scale), new Quaternionf()));
            display.method_36456(0.0F);
            display.method_22862();

            level.method_53875(display);
            displays.add(display);
        }

        // Returned as an unmodifiable copy, so tick replaces the spin's list rather than changing
        // it.
        return List.copyOf(displays);
    }

    private static void positionDisplays(List<class_8113.class_8122> displays, double x, double y, double z, float rotationDegrees) {
        // A single display sits at the centre and only turns in place.
        if (displays.size() == 1) {
            class_8113.class_8122 display = displays.getFirst();
            display.method_5814(x, y, z);
            display.method_36456(rotationDegrees);
            return;
        }

        // The radius grows by 0.05 per item beyond two; four items give 0.4 + 0.1 = 0.5, spaced 90
        // degrees apart.
        double radius = 0.4D + 0.05D * (double) (displays.size() - 2);
        double baseAngle = Math.toRadians(rotationDegrees);
        double angleStep = 6.283185307179586D / (double) displays.size();

        for (int index = 0; index < displays.size(); index++) {
            double angle = baseAngle + angleStep * (double) index;
            class_8113.class_8122 display = displays.get(index);
            display.method_5814(x + Math.cos(angle) * radius, y, z + Math.sin(angle) * radius);
            // Each display is given its angle on the circle in degrees plus 90.
            display.method_36456((float) Math.toDegrees(angle) + 90.0F);
        }
    }

    private static void removeSpin(int ownerEntityId) {
        SpinEntry previous = activeSpins.remove(ownerEntityId);

        if (previous != null) {
            removeDisplays(previous);
        }
    }

    private static void clear() {
        for (SpinEntry spin : activeSpins.values()) {
            removeDisplays(spin);
        }

        activeSpins.clear();
    }

    private static void removeDisplays(SpinEntry spin) {
        for (class_8113.class_8122 display : spin.displays()) {
            // Displays already removed are skipped, and the rest are removed through the spin's
            // own level, not the current one.
            if (!display.method_31481()) {
                spin.level().method_2945(display.method_5628(), class_1297.class_5529.field_26999);
            }
        }
    }

    /**
     * displays stays empty until the first tick that finds the owner creates them.
     */
    record SpinEntry(class_638 level, ItemSpinPacket payload, List<class_8113.class_8122> displays) {
    }
}
