/*
 * Precomputes a projectile's flight as a list of MotionSample values, one per tick from 0 to the
 * profile's maximum flight ticks, so later lookups only index into it. create checks its inputs,
 * runs the fixed-step update and stores an immutable copy, and stateAt clamps any tick into range.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;

public final class ProjectileTrajectory {
    private final List<MotionSample> states;

    private ProjectileTrajectory(List<MotionSample> states) {
        this.states = List.copyOf(states);
    }

    public static ProjectileTrajectory create(class_243 initialPosition, class_243 initialVelocity, FlightSettings profile) {
        if (initialPosition == null || initialVelocity == null || profile == null) {
            throw new NullPointerException("initialPosition, initialVelocity, and profile");
        }
        if (!isFiniteVector(initialPosition) || !isFiniteVector(initialVelocity)) {
            throw new IllegalArgumentException("Projectile vectors must be finite");
        }
        // There is one sample per tick plus the initial one at tick 0.
        List<MotionSample> states = new ArrayList<>(profile.getMaxFlightTicks() + 1);
        class_243 position = initialPosition, velocity = initialVelocity;
        states.add(new MotionSample(0, position, velocity));
        for (int tick = 1; tick <= profile.getMaxFlightTicks(); tick++) {
            // Position is advanced with the velocity from the previous tick, before that velocity
            // is updated.
            position = position.method_1019(velocity);
            // Velocity goes through method_1021 with the inertia and then method_1031 with
            // negative gravity in the second component.
            velocity = velocity.method_1021(profile.getInertia()).method_1031(0.0, -profile.getGravity(), 0.0);
            states.add(new MotionSample(tick, position, velocity));
        }
        return new ProjectileTrajectory(states);
    }

    public MotionSample stateAt(int elapsedTicks) {
        // Ticks out of range are clamped; with 20 max flight ticks there are 21 samples, so
        // stateAt(-3) gives sample 0 and stateAt(50) gives sample 20.
        int index = Math.max(0, Math.min(elapsedTicks, states.size() - 1));
        return states.get(index);
    }

    public int maxTick() { return states.size() - 1; }

    private static boolean isFiniteVector(class_243 vector) {
        return Double.isFinite(vector.field_1352)
                && Double.isFinite(vector.field_1351)
                && Double.isFinite(vector.field_1350);
    }
}
