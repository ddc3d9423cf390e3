package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Spawns client-side XP orbs in the shape described by an {@link XpOrbAnimationPayload} and rotates them
 * around its center point. The rotation is recomputed from the elapsed world ticks on every
 * {@link #tick} call instead of being accumulated.
 */
public final class OrbAnimations { private OrbAnimations() {}

    /** Degrees the shape turns per world tick. */
    private static final double ROTATION_DEGREES_PER_TICK = 3.0;

    /** Ids for the client-side orbs, counting up from a large negative start. */
    private static final AtomicInteger nextEntityId = new AtomicInteger(-0x6b49_d200);

    /**
     * Keyed by owner entity id, so each owner has at most one running animation; start replaces
     * any earlier one.
     */
    private static final Map<Integer, Animation> animations = new HashMap<>();

    /**
     * Does nothing without a loaded world. No orbs are spawned here: the animation starts with an
     * empty orb list and tick spawns them on its first pass.
     */
    public static void start(class_310 client, XpOrbAnimationPayload config) {
        // Returning here leaves any animation already running for this owner untouched.
        if (client.field_1687 == null) return;
        removeAnimation(config.ownerEntityId()); // restarting replaces the running animation
        animations.put(config.ownerEntityId(), new Animation(client.field_1687, config,
            config.shape() == SymbolType.TEXT
                ? PixelTextLayout.layout(config.text())
                : XpOrbBitmapLoader.loadShapeBitmap(client, config.shape()),
            List.of()));
    }

    /** Drives all running animations. Invoke once per client tick. */
    public static void tick(class_310 client) {
        class_638 world = client.field_1687;
        if (world == null) {
            // Leaving the world drops every animation and despawns its orbs.
            clear();
            return;
        }
        var iterator = animations.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            Animation animation = entry.getValue();
            if (animation.world() != world) { // the world changed under the animation
                despawnOrbs(animation);
                iterator.remove();
                continue;
            }
            // Recomputed from world time and the payload's start tick, so a late first tick still
            // gives the right angle. This is negative while the start tick lies ahead.
            long elapsedTicks = world.method_75260() - animation.config().ownerTickOffset();
            // A duration of 0 or less ends the animation on its first tick, before any orb is
            // spawned.
            if (elapsedTicks >= animation.config().durationTicks()) {
                despawnOrbs(animation);
                iterator.remove();
                continue;
            }
            List<class_1303> orbs = animation.orbs();
            if (orbs.isEmpty()) { // first tick of the animation — the orbs do not exist yet
                // A shape with no points yields an empty list again, so this branch repeats every
                // tick to no effect.
                orbs = spawnOrbs(world, animation.localPoints().size());
                // Records are immutable, so the animation is rebuilt and written back through the
                // entry, which is allowed during iteration.
                animation = new Animation(world, animation.config(), animation.localPoints(), orbs);
                entry.setValue(animation);
            }
            // A negative elapsed time is clamped, so the shape holds its starting angle until the
            // start tick. Example: 30 ticks × 3° = 90°, π/2 radians.
            double rotationRadians = Math.toRadians(Math.max(0, elapsedTicks) * ROTATION_DEGREES_PER_TICK);
            applyRotation(orbs, animation.localPoints(), animation.config().centerX(), animation.config().centerY(),
                animation.config().centerZ(), rotationRadians);
        }
    }

    // client-only orbs without gravity or motion
    private static List<class_1303> spawnOrbs(class_638 world, int count) {
        List<class_1303> orbs = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            class_1303 orb = new class_1303(world, 0.0, 0.0, 0.0, 1);
            // Each orb takes the next value of the shared counter, so ids stay distinct across
            // animations.
            orb.method_5838(nextEntityId.getAndIncrement());
            orb.method_5875(true);
            orb.method_18799(class_243.field_1353);
            orb.method_22862();
            world.method_53875(orb);
            orbs.add(orb);
        }
        // The list is unmodifiable. Its size equals the number of local points, which
        // applyRotation relies on to index both lists together.
        return List.copyOf(orbs);
    }

    // heights (y) stay fixed — only the horizontal positions rotate around the Y axis
    private static void applyRotation(List<class_1303> orbs, List<class_243> localPoints,
                                      double centerX, double centerY, double centerZ, double rotationRadians) {
        double cosine = Math.cos(rotationRadians);
        double sine = Math.sin(rotationRadians);
        for (int index = 0; index < orbs.size(); index++) {
            class_243 point = localPoints.get(index);
            // Example at 90° (cos 0, sin 1): local point (1, y, 0) ends up at x 0, z −1 relative
            // to the center.
            double rotatedX = point.field_1352 * cosine + point.field_1350 * sine;
            double rotatedZ = -point.field_1352 * sine + point.field_1350 * cosine;
            class_1303 orb = orbs.get(index);
            orb.method_5814(centerX + rotatedX, centerY + point.field_1351, centerZ + rotatedZ);
            orb.method_18799(class_243.field_1353);
        }
    }

    private static void removeAnimation(int ownerEntityId) {
        // Only an animation that has been ticked has orbs. One removed before its first tick
        // despawns nothing.
        Animation previous = animations.remove(ownerEntityId);
        if (previous != null) despawnOrbs(previous);
    }

    private static void clear() {
        // Orbs are reachable only through the map, so they must be despawned before it is cleared.
        for (Animation animation : animations.values()) despawnOrbs(animation);
        animations.clear();
    }

    private static void despawnOrbs(Animation animation) {
        for (class_1303 orb : animation.orbs()) {
            // Removal goes through the animation's own world, not the current one, because the
            // world may have changed since the orbs were spawned.
            if (!orb.method_31481()) animation.world().method_2945(orb.method_5628(), class_1297.class_5529.field_26999);
        }
    }

    /**
     * @param world       The world the orbs were spawned in
     * @param config      The animation configuration
     * @param localPoints The orb positions relative to the center point
     * @param orbs        The currently spawned orbs; empty before the first tick
     */
    record Animation(class_638 world, XpOrbAnimationPayload config,
                     List<class_243> localPoints, List<class_1303> orbs) {}
}
