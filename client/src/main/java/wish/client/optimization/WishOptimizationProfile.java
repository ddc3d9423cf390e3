/*
 * Defines four fixed optimization presets, each holding a display name, a description, two culling
 * distances and a fast-buffer flag, all read through getters. The presets go from the widest
 * distances (QUALITY, 96 and 64) to the narrowest (EXTREME_PERFORMANCE, 32 and 24), and QUALITY is
 * the only one with fast buffers turned off.
 */
package wish.client.optimization;

public enum WishOptimizationProfile {
    QUALITY(
            "Quality",
            "Preserves maximum visual fidelity while reducing CPU driver overhead.",
            96.0,
            64.0,
            false
    ),
    BALANCED(
            "Balanced",
            "Balanced performance with safe distance and frustum culling.",
            64.0,
            48.0,
            true
    ),
    PERFORMANCE(
            "Performance",
            "Aggressive chunk and entity optimization for high framerates.",
            48.0,
            32.0,
            true
    ),
    EXTREME_PERFORMANCE(
            "Extreme Performance",
            "Maximum FPS throughput with ultra-fast culling and reduced particle limits.",
            32.0,
            24.0,
            true
    );

    private final String displayName;
    private final String description;
    /**
     * Block entity cull distance; in every preset it is larger than the decorative distance of
     * that preset, e.g. 64 against 48 for BALANCED.
     */
    private final double blockEntityCullDist;
    private final double decorativeEntityCullDist;
    /**
     * False only for QUALITY; the other three presets turn fast buffers on.
     */
    private final boolean fastBuffers;

    /**
     * The argument order here must match the order of the values in each constant above, because
     * the two doubles have the same type and swapping them would still compile.
     */
    WishOptimizationProfile(String displayName, String description, double blockEntityCullDist, double decorativeEntityCullDist, boolean fastBuffers) {
        this.displayName = displayName;
        this.description = description;
        this.blockEntityCullDist = blockEntityCullDist;
        this.decorativeEntityCullDist = decorativeEntityCullDist;
        this.fastBuffers = fastBuffers;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public double getBlockEntityCullDist() {
        return blockEntityCullDist;
    }

    public double getDecorativeEntityCullDist() {
        return decorativeEntityCullDist;
    }

    public boolean isFastBuffers() {
        return fastBuffers;
    }
}
