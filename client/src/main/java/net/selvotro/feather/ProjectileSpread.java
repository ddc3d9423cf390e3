package net.selvotro.feather;

/**
 * Even firing spread for a burst of projectiles.
 */
public final class ProjectileSpread {
    private ProjectileSpread() {
    }

    /**
     * Computes the absolute firing angle of each projectile in a fan.
     * <p>
     * The angle increases by {@code maximumSpreadDegrees * 2 / (projectileCount - 1)} per slot. A single projectile
     * fires straight, and the offset {@code (projectileCount - 1) % 2 * step / 2} keeps an even count symmetric
     * about straight ahead.
     *
     * @param projectileCount       number of projectiles; must be positive
     * @param maximumSpreadDegrees  largest angle in degrees either side of straight ahead; must be finite and
     *                              non-negative
     * @return one absolute angle in degrees per projectile
     */
    public static float[] computeSpreadAngles(int projectileCount, float maximumSpreadDegrees) {
        if (projectileCount <= 0) {
            throw new IllegalArgumentException("projectileCount must be positive");
        }

        if (!Float.isFinite(maximumSpreadDegrees) || maximumSpreadDegrees < 0) {
            throw new IllegalArgumentException("maximumSpreadDegrees must be finite and non-negative");
        }

        float[] result = new float[projectileCount];

        // A single projectile fires straight at 0, which also avoids dividing by zero below.
        if (projectileCount == 1) {
            return result;
        }
        // Example: count 4 with max 30 gives step 20 and center offset 10, so the angles are 10,
        // -10, 30, -30.
        float step = (maximumSpreadDegrees * 2) / (float) (projectileCount - 1);
        float centerOffset = (float) ((projectileCount - 1) % 2) * step / 2;

        float side = 1;
        for (int index = 0; index < projectileCount; index++) {
            // (index + 1) / 2 runs 0, 1, 1, 2, 2, and side alternates, so slots fill outward on
            // both sides. Count 3 with max 30 gives 0, -30, 30.
            result[index] = centerOffset + side * (float) ((index + 1) / 2) * step;
            side = -side;
        }

        return result;
    }
}
