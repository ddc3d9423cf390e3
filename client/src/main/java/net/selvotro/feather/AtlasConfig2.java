package net.selvotro.feather;

/**
 * Configuration for an atlas: page count, slot grid and eviction policy.
 * <p>
 * Each setter returns this config so calls can be chained.
 */
public final class AtlasConfig2 {

    private static final NamedPreconditions LOG = Assertions.assertThat("AtlasConfig");

    /**
     * Defaults sit inside each setter's range. Fields are only checked in the setters, so any
     * change to a default must stay in that range.
     */
    private int maxPages = 4;
    private int baseSlotSize = 16;
    private int basePadding = 2;
    private int evictionThreshold = 90;
    private long staleTime = 30_000L;
    private boolean enabled = true;

    // ========== Setters ==========

    /**
     * Sets maximum number of atlas pages.
     *
     * @param maxPages Maximum pages (1-16). Default: 4
     * @return this config
     */
    public AtlasConfig2 withMaxPages(int maxPages) {
        // The check runs before the assignment, so a rejected value leaves the previous one in
        // place. Range is 1 to 16 inclusive.
        if (maxPages <= 0 || maxPages > 16) {
            LOG.throwIllegalArgument("maxPages must be between 1 and 16: {}", maxPages);
        }
        this.maxPages = maxPages;
        return this;
    }

    /**
     * Sets base slot size.
     *
     * @param baseSlotSize Slot size (1-256). Default: 16
     * @return this config
     */
    public AtlasConfig2 withBaseSlotSize(int baseSlotSize) {
        // Inclusive range of 1 to 256. Zero is rejected along with negatives.
        if (baseSlotSize <= 0 || baseSlotSize > 256) {
            LOG.throwIllegalArgument("baseSlotSize must be between 1 and 256: {}", baseSlotSize);
        }
        this.baseSlotSize = baseSlotSize;
        return this;
    }

    /**
     * Sets base padding.
     *
     * @param basePadding Padding units (0-32). Default: 2
     * @return this config
     */
    public AtlasConfig2 withBasePadding(int basePadding) {
        // Zero is allowed here, unlike the slot size; 32 is the inclusive upper bound.
        if (basePadding < 0 || basePadding > 32) {
            LOG.throwIllegalArgument("basePadding must be between 0 and 32: {}", basePadding);
        }
        this.basePadding = basePadding;
        return this;
    }

    /**
     * Sets the occupancy threshold for eviction.
     *
     * @param evictionThreshold Percentage (50-100). Default: 90
     * @return this config
     */
    public AtlasConfig2 withEvictionThreshold(int evictionThreshold) {
        // The value is a percentage from 50 to 100 inclusive. At 100, eviction is only reached at
        // full occupancy.
        if (evictionThreshold < 50 || evictionThreshold > 100) {
            LOG.throwIllegalArgument("evictionThreshold must be between 50 and 100: {}", evictionThreshold);
        }
        this.evictionThreshold = evictionThreshold;
        return this;
    }

    /**
     * Sets the stale time.
     *
     * @param staleTime Milliseconds (minimum 1000). Default: 30000
     * @return this config
     */
    public AtlasConfig2 withStaleTime(long staleTime) {
        // Milliseconds, with a floor of 1000 and no upper bound.
        if (staleTime < 1000) {
            LOG.throwIllegalArgument("staleTime must be at least 1000ms: {}", staleTime);
        }
        this.staleTime = staleTime;
        return this;
    }

    /**
     * Sets whether the atlas is enabled.
     *
     * @param enabled true to enable atlas. Default: true
     * @return this config
     */
    public AtlasConfig2 withEnabled(boolean enabled) {
        // No range to check, so the value is always accepted.
        this.enabled = enabled;
        return this;
    }

    // ========== Getters ==========

    public int getMaxPages() { return maxPages; }

    public int getBaseSlotSize() { return baseSlotSize; }

    public int getBasePadding() { return basePadding; }

    public int getEvictionThreshold() { return evictionThreshold; }

    public long getStaleTime() { return staleTime; }

    public boolean isEnabled() { return enabled; }

}
