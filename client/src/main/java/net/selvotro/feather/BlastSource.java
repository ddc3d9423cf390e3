package net.selvotro.feather;

/**
 * Each constant has a fixed radius set at declaration that never changes.
 */
public enum BlastSource {

    /** An end crystal, radius 6. */
    END_CRYSTAL(6.0f),
    /** A respawn anchor, radius 5. */
    RESPAWN_ANCHOR(5.0f);

    private final float radius;

    BlastSource(float radius) {
        this.radius = radius;
    }

    /** Blast radius. */
    public float radius() {
        return this.radius;
    }
}
