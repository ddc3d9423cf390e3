/*
 * Collects atlas settings through chained setters that each return the same builder, and exposes
 * them through matching getters. Fields start at their defaults, so any setter left uncalled keeps
 * its default. Nothing is copied or frozen, so a later setter call changes what the getters
 * return.
 */
package net.selvotro.feather;

/**
 * Limits are advisory: each setter logs a warning for an out-of-range value but stores it anyway.
 * Callers that need the ranges must check them themselves.
 */
public final class AtlasConfigBuilder {
    private static final FeatherAssert logger = Assertions.forName("AtlasConfig");

    /**
     * Defaults: 4 pages, 16-unit slots, padding 2, threshold 90, stale after 30000 ms, fallback
     * allowed.
     */
    private int maxPages = 4;
    private int baseSlotSize = 16;
    private int basePadding = 2;
    private int evictionThreshold = 90;
    private long staleTimeMillis = 30000;
    private boolean allowFallback = true;

    /**
     * Warns for 0, negatives or anything above 16, yet setMaxPages(0) still leaves getMaxPages()
     * returning 0.
     */
    public AtlasConfigBuilder setMaxPages(final int maxPages) {
        if (maxPages <= 0 || maxPages > 16) {
            logger.warn("maxPages must be between 1 and 16: {}", maxPages);
        }
        this.maxPages = maxPages;
        return this;
    }

    /**
     * Same pattern with bounds 1..256: 256 passes silently, while 257 warns and is kept.
     */
    public AtlasConfigBuilder setBaseSlotSize(final int baseSlotSize) {
        if (baseSlotSize <= 0 || baseSlotSize > 256) {
            logger.warn("baseSlotSize must be between 1 and 256: {}", baseSlotSize);
        }
        this.baseSlotSize = baseSlotSize;
        return this;
    }

    /**
     * Unlike the other size settings, zero padding is in range and logs nothing.
     */
    public AtlasConfigBuilder setBasePadding(final int basePadding) {
        if (basePadding < 0 || basePadding > 32) {
            logger.warn("basePadding must be between 0 and 32: {}", basePadding);
        }
        this.basePadding = basePadding;
        return this;
    }

    /**
     * Accepted range is 50..100.
     */
    public AtlasConfigBuilder setEvictionThreshold(final int evictionThreshold) {
        if (evictionThreshold < 50 || evictionThreshold > 100) {
            logger.warn("evictionThreshold must be between 50 and 100: {}", evictionThreshold);
        }
        this.evictionThreshold = evictionThreshold;
        return this;
    }

    /**
     * Value is in milliseconds; anything under 1000 only triggers a warning.
     */
    public AtlasConfigBuilder setStaleTime(final long staleTimeMillis) {
        // No upper bound is checked, and negative values fall into the same warning case.
        if (staleTimeMillis < 1000) {
            logger.warn("staleTime must be at least 1000ms: {}", staleTimeMillis);
        }
        this.staleTimeMillis = staleTimeMillis;
        return this;
    }

    /**
     * Takes any value without a check.
     */
    public AtlasConfigBuilder setAllowFallback(final boolean allowFallback) {
        this.allowFallback = allowFallback;
        return this;
    }

    /**
     * Getters return the stored field as is, so they can yield values the setters warned about.
     */
    public int getMaxPages() {
        return maxPages;
    }

    public int getBaseSlotSize() {
        return baseSlotSize;
    }

    public int getBasePadding() {
        return basePadding;
    }

    public int getEvictionThreshold() {
        return evictionThreshold;
    }

    public long getStaleTime() {
        return staleTimeMillis;
    }

    public boolean isAllowFallback() {
        return allowFallback;
    }
}
