/*
 * Computes which block positions an explosion breaks by marching 1352 fixed direction rays outward
 * from the center, reading each block through a caller-supplied BlockAccess callback. The ray
 * directions are built once, when the class loads, from the surface cells of a 16x16x16 grid. Each
 * ray's starting power comes from ExplosionRandom.rayLength, keyed by radius, seed and ray index.
 * Power then drains per step and per solid block until it falls to MIN_POWER or the callback
 * returns null. Positions hit by any ray are merged into one unmodifiable set.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2338;

/**
 * Deterministic explosion block calculation.
 */
public final class ExplosionCalculator {

    public static final int SIDE = 16;
    /**
     * Equals 16^3 - 14^3 = 4096 - 2744, the number of cells on the surface of the SIDE cube;
     * buildRays fails at class load if the two disagree.
     */
    public static final int RAY_COUNT = 1352;
    /**
     * Used twice: as the length of each ray step in buildRays, and as both the additive bias and
     * the multiplier in the per-block resistance cost.
     */
    public static final float RESISTANCE_BIAS = 0.3f;

    /**
     * Subtracted from a ray's power after every step, whether the sampled block is air or solid.
     */
    public static final float STEP = 0.22500001f;

    /**
     * A ray keeps marching only while its power is strictly above this value.
     */
    public static final float MIN_POWER = 0.09f;

    /**
     * The array order matters, because the index of each ray is passed to rayLength; reordering
     * the rays would change the result for a given seed.
     */
    private static final Ray[] RAYS = buildRays();

    private ExplosionCalculator() {
    }

    public static Set<class_2338> affectedBlocks(
            double centerX,
            double centerY,
            double centerZ,
            float radius,
            long seed,
            BlockAccess blockAccess
    ) {
        // NaN or infinite coordinates fail isFinite, and a zero or negative radius is rejected
        // before any block is sampled.
        if (!Double.isFinite(centerX)
                || !Double.isFinite(centerY)
                || !Double.isFinite(centerZ)
                || !Float.isFinite(radius)
                || radius <= 0.0f) {
            throw new IllegalArgumentException("explosion center and radius must be finite and positive");
        }
        Objects.requireNonNull(blockAccess, "blockAccess");

        // A HashSet, because neighbouring rays often cross the same block, and each position
        // should appear once.
        Set<class_2338> affected = new HashSet<class_2338>();
        for (int rayIndex = 0; rayIndex < RAYS.length; rayIndex++) {
            Ray ray = RAYS[rayIndex];
            float power = ExplosionRandom.rayLength(radius, seed, rayIndex);
            double x = centerX;
            double y = centerY;
            double z = centerZ;

            // Example: with a starting power of 1.0 and only air ahead, the power goes 1.0, 0.775,
            // 0.55, 0.325, 0.1, so five blocks are sampled before 0.1 - 0.225 ends the loop.
            while (power > MIN_POWER) {
                // The position built from the current ray point supplies the integer coordinates
                // handed to the callback.
                class_2338 position = class_2338.method_49637(x, y, z);
                BlockSample sample = blockAccess.sample(position.method_10263(), position.method_10264(), position.method_10260());
                // A null sample ends this ray at once; blocks it already collected stay in the
                // result.
                if (sample == null) {
                    break;
                }

                if (!sample.isAir()) {
                    // Example: a block with resistance 1.0 costs (1.0 + 0.3) * 0.3 = 0.39 power,
                    // charged before the step cost.
                    power -= (sample.getResistance() + RESISTANCE_BIAS) * RESISTANCE_BIAS;
                }
                // A block counts only if the ray still has positive power after paying its
                // resistance. Non-destroyable blocks still drain power but are never collected.
                if (power > 0.0f && !sample.isAir() && sample.isDestroyable()) {
                    affected.add(position.method_10062());
                }

                x += ray.getDx();
                y += ray.getDy();
                z += ray.getDz();
                power -= STEP;
            }
        }

        // Set.copyOf returns an unmodifiable set, so callers cannot change the result.
        return Set.copyOf(affected);
    }

    @FunctionalInterface
    public interface BlockAccess {
        /**
         * Returning null from sample stops the current ray at that position.
         */
        BlockSample sample(int x, int y, int z);
    }

    /**
     * Immutable sampled block values used by the deterministic explosion calculator.
     */
    public record BlockSample(
            float resistance,
            boolean air,
            boolean destroyable
    ) {

        /**
         * Rejecting destroyable air keeps the loop's air and destroyable checks consistent; a
         * negative resistance would otherwise add power to a ray.
         */
        public BlockSample {
            if (!Float.isFinite(resistance) || resistance < 0.0f) {
                throw new IllegalArgumentException("explosion resistance must be finite and non-negative");
            }
            if (air && destroyable) {
                throw new IllegalArgumentException("air cannot be destroyable");
            }
        }

        public float getResistance() {
            return resistance;
        }

        public boolean isAir() {
            return air;
        }

        public boolean isDestroyable() {
            return destroyable;
        }
    }

    /**
     * Per-step displacement of one ray; buildRays scales every direction to a length of 0.3.
     */
    record Ray(double dx, double dy, double dz) {
        public double getDx() {
            return dx;
        }

        public double getDy() {
            return dy;
        }

        public double getDz() {
            return dz;
        }
    }

    /**
     * Scans the grid in x, y, z order, skips interior cells, and maps each coordinate from 0..15
     * onto -1..1. For example, corner (0,0,0) gives (-1,-1,-1), with length sqrt(3). A surface
     * cell always has one coordinate at ±1, so the length is never zero.
     */
    private static Ray[] buildRays() {
        Ray[] rays = new Ray[RAY_COUNT];
        int rayIndex = 0;
        for (int x = 0; x < SIDE; x++) {
            for (int y = 0; y < SIDE; y++) {
                for (int z = 0; z < SIDE; z++) {
                    boolean perimeter = x == 0 || x == SIDE - 1 || y == 0 || y == SIDE - 1 || z == 0 || z == SIDE - 1;
                    if (!perimeter) {
                        continue;
                    }

                    double directionX = x / (SIDE - 1.0) * 2.0 - 1.0;
                    double directionY = y / (SIDE - 1.0) * 2.0 - 1.0;
                    double directionZ = z / (SIDE - 1.0) * 2.0 - 1.0;
                    double length = Math.sqrt(directionX * directionX + directionY * directionY + directionZ * directionZ);
                    // each ray step is 0.3 blocks long (float 0.3 widened to double)
                    rays[rayIndex++] = new Ray(
                            directionX / length * RESISTANCE_BIAS,
                            directionY / length * RESISTANCE_BIAS,
                            directionZ / length * RESISTANCE_BIAS
                    );
                }
            }
        }
        if (rayIndex != RAY_COUNT) {
            throw new IllegalStateException("deterministic explosion ray count changed");
        }
        return rays;
    }
}
