package net.selvotro.feather;

public final class ProximityFade {

    /** The distance at which the fade reaches zero. */
    public static final double MAX_DISTANCE = 4.0;

    // Squared form of MAX_DISTANCE, compared against squared distances
    public static final double MAX_DISTANCE_SQUARED = MAX_DISTANCE * MAX_DISTANCE;

    private ProximityFade() {}

    /**
     * Linear fade: 1.0 at zero distance, 0.0 at or beyond {@link #MAX_DISTANCE}.
     */
    public static float fadeForDistanceSquared(double distanceSquared) {
        // Rejects NaN, infinities and negative values.
        if (!Double.isFinite(distanceSquared) || distanceSquared < 0.0) {
            throw new IllegalArgumentException("distanceSquared must be finite and non-negative");
        }
        if (distanceSquared >= MAX_DISTANCE_SQUARED) {
            return 0.0f;
        }
        // For example, a squared distance of 4 is a distance of 2, which gives 1 - 2/4 = 0.5.
        return (float) (1.0 - Math.sqrt(distanceSquared) / MAX_DISTANCE);
    }
}
