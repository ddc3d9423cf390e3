/*
 * Immutable flight parameters whose constructor throws IllegalArgumentException before storing
 * anything invalid. Gravity must be finite and at least 0, inertia finite within (0, 1], and the
 * tick limit within 1..20000, so NaN always fails, inertia 1.0 passes and 0 does not.
 */
package net.selvotro.feather;

public record FlightSettings(double gravity, double inertia, int maxFlightTicks) {

    public FlightSettings(double gravity, double inertia, int maxFlightTicks) {
        if (!Double.isFinite(gravity) || gravity < 0.0d) {
            throw new IllegalArgumentException("gravity must be finite and non-negative");
        }
        if (!Double.isFinite(inertia) || inertia <= 0.0d || inertia > 1.0d) {
            throw new IllegalArgumentException("inertia must be in (0, 1]");
        }
        if (maxFlightTicks < 1 || maxFlightTicks > 20000) {
            throw new IllegalArgumentException("maximumFlightTicks must be between 1 and 20000");
        }
        this.gravity = gravity;
        this.inertia = inertia;
        this.maxFlightTicks = maxFlightTicks;
    }

    public double getGravity() {
        return gravity;
    }

    public double getInertia() {
        return inertia;
    }

    public int getMaxFlightTicks() {
        return maxFlightTicks;
    }

}
