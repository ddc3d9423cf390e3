package net.selvotro.feather;

/**
 * Deterministic randomness for explosion animations: the same inputs always
 * produce the same seeds, ray lengths and rolls.
 */
public final class ExplosionRandom {

    /** Fixed base seed for {@link #hashSeed}. */
    private static final long SEED_BASE = 7882267426639343724L;

    private ExplosionRandom() {}

    /**
     * Deterministic ray length for {@code (seed, rayIndex)}.
     *
     * <p>Range is {@code [0.7r, 1.3r]}, centred on the nominal radius {@code r}.
     */
    public static float rayLength(float explosionRange, long explosionSeed, int rayIndex) {
        // For example, r = 4 gives a length from 2.8 up to, but not including, 5.2.
        return explosionRange * (0.7f + unitFloat(explosionSeed, rayIndex) * 0.6f);
    }

    /** Uniform float in {@code [0, 1)} derived from {@code (seed, salt)}. */
    public static float unitFloat(long seed, int salt) {
        long v = mix(seed ^ salt);
        // 24 bits -> [0, 1)
        return (v >>> 40) / (float) (1 << 24);
    }

    /**
     * Deterministic 1-in-3 roll from the explosion seed plus the block
     * coordinates.
     */
    public static boolean rollChance(long explosionSeed, int x, int y, int z) {
        // Multiplication binds tighter than ^; int overflow wraps silently, which is fine for a
        // salt.
        int salt = x * 73428767 ^ y * 912931 ^ z * 438289;
        // Returns true for about one roll in three.
        return unitFloat(explosionSeed, salt) < (1f / 3f);
    }

    /**
     * Derive an explosion seed from the explosion type, its position and a salt
     * that tells apart explosions of the same type at the same position.
     */
    public static long hashSeed(String explosionType, double x, double y, double z, int salt) {
        long hash = SEED_BASE;
        // A null explosionType throws NullPointerException.
        hash = mix(hash ^ explosionType.hashCode());
        // Raw bit patterns are hashed, so 0.0 and -0.0 give different seeds.
        hash = mix(hash ^ Double.doubleToLongBits(x));
        hash = mix(hash ^ Double.doubleToLongBits(y));
        hash = mix(hash ^ Double.doubleToLongBits(z));
        hash = mix(hash ^ salt);
        return hash;
    }

    /**
     * Respawn anchor seed, salted with the anchor's block coordinates.
     */
    public static long anchorSeed(double x, double y, double z, int blockX, int blockY, int blockZ) {
        int salt = blockX * 73428767 ^ blockY * 912931 ^ blockZ * 438289;
        return hashSeed("respawn_anchor", x, y, z, salt);
    }

    /**
     * End crystal seed, salted with the server virtual entity id.
     */
    public static long crystalSeed(double x, double y, double z, int serverVirtualEntityId) {
        return hashSeed("end_crystal", x, y, z, serverVirtualEntityId);
    }

    /**
     * Fold the triggering interaction's vanilla sequence number into an
     * explosion seed.
     */
    public static long mixInteraction(long explosionSeed, int vanillaInteractionSequence) {
        // Zero-extends the int so that negative sequence numbers do not set the high 32 bits.
        return mix(explosionSeed ^ Integer.toUnsignedLong(vanillaInteractionSequence));
    }

    /** 64-bit finaliser (MurmurHash3 fmix64). */
    private static long mix(long z) {
        z ^= z >>> 33;
        z *= 0xFF51AFD7ED558CCDL;
        z ^= z >>> 33;
        z *= 0xC4CEB9FE1A85EC53L;
        z ^= z >>> 33;
        return z;
    }
}
