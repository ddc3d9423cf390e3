/*
 * Immutable settings for a texture atlas built from square pages: page sizes and count, slot size
 * and padding, usage tracking, an optional memory budget, an eviction threshold and stats. The
 * package-private constructor copies a Builder. build and buildChecked first check that the page
 * sizes are powers of two and can clamp them against TextureSizeLimits. pageSizeFor picks the edge
 * length of each page from the size policy. initialPageBytes and maxTotalBytes estimate memory at
 * 8 bytes per texel. The custom size array is cloned both on the way in and on the way out, so a
 * built config cannot be changed through it.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class RdgAtlasConfig {

    /**
     * Package-visible so the Builder can log warnings when it clamps sizes or nears the limit.
     */
    static final Logger LOG = LoggerFactory2.createAllLevelLogger("RdgAtlasConfig");

    private final int initialPageSize;
    private final int maxPageSize;
    private final int maxPages;
    private final int baseSlotSize;
    private final int basePadding;
    private final int maxSlotPadding;
    private final boolean trackUsage;
    private final @Nullable MemoryBudget memoryBudget;
    private final float evictionThreshold;
    private final boolean enableStats;
    private final PageSizePolicy pageSizePolicy;
    private final int @Nullable [] customPageSizes;

    RdgAtlasConfig(Builder builder) {
        this.initialPageSize = builder.initialPageSize;
        this.maxPageSize = builder.maxPageSize;
        this.maxPages = builder.maxPages;
        this.baseSlotSize = builder.baseSlotSize;
        this.basePadding = builder.basePadding;
        this.maxSlotPadding = builder.maxSlotPadding;
        this.trackUsage = builder.trackUsage;
        this.memoryBudget = builder.memoryBudget;
        this.evictionThreshold = builder.evictionThreshold;
        this.enableStats = builder.enableStats;
        this.pageSizePolicy = builder.pageSizePolicy;
        // Cloned so that later use of the Builder's array cannot change this config.
        this.customPageSizes = builder.customPageSizes != null
                ? builder.customPageSizes.clone()
                : null;
    }

    /**
     * Builder defaults: 2048 initial and 4096 maximum page size, 4 pages, slot size 64, padding 2,
     * FIXED policy. build() still checks these against the hardware limits and may clamp them.
     */
    public static RdgAtlasConfig defaultConfig() {
        return builder().build();
    }

    /**
     * Smaller slots and padding and only two pages, for a lower memory ceiling.
     */
    public static RdgAtlasConfig compactConfig() {
        return builder()
                .initialPageSize(2048)
                .baseSlotSize(16)
                .basePadding(2)
                .maxPages(2)
                .build();
    }

    public static RdgAtlasConfig largeConfig() {
        return builder()
                .initialPageSize(2048)
                .baseSlotSize(64)
                .basePadding(4)
                .maxPages(4)
                .maxSlotPadding(256)
                .build();
    }

    /**
     * Largest slot size (128) but only two pages. The 4096 maximum is set explicitly and equals
     * the default.
     */
    public static RdgAtlasConfig hugeConfig() {
        return builder()
                .initialPageSize(2048)
                .maxPageSize(4096)
                .baseSlotSize(128)
                .basePadding(4)
                .maxPages(2)
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a copy, so callers can change the array without affecting this config.
     */
    public int @Nullable [] getCustomPageSizes() {
        return customPageSizes != null ? customPageSizes.clone() : null;
    }

    /**
     * Edge length in texels for the page at pageIndex: FIXED always uses initialPageSize, DOUBLING
     * grows it, and CUSTOM reads the configured list. Each result except FIXED is capped by
     * maxPageSize.
     */
    public int pageSizeFor(int pageIndex) {
        switch (pageSizePolicy) {
            case FIXED:
                return initialPageSize;

            case DOUBLING:
                // Each index doubles the size: with 2048 and 4096, index 0 gives 2048, 1 gives
                // 4096, and 2 asks for 8192 but is capped to 4096.
                int size = initialPageSize << pageIndex;
                return Math.min(size, maxPageSize);

            case CUSTOM:
                // Reached when CUSTOM was set through pageSizePolicy without any sizes; it falls
                // back to the initial size.
                if (customPageSizes == null || customPageSizes.length == 0) {
                    return initialPageSize;
                }
                // Indices past the end reuse the last entry: with sizes {1024, 2048}, index 5
                // gives 2048, which is then capped by maxPageSize.
                int index = Math.min(pageIndex, customPageSizes.length - 1);
                return Math.min(customPageSizes[index], maxPageSize);

            default:
                return initialPageSize;
        }
    }

    public long initialPageBytes() {
        // Casting to long before multiplying keeps large sizes from overflowing int. 2048 × 2048 ×
        // 8 = 33,554,432 bytes.
        return (long) initialPageSize * initialPageSize * 8L;
    }

    public long maxTotalBytes() {
        // Upper bound assuming every page is at its maximum size: 4096 × 4096 × 8 × 4 =
        // 536,870,912 bytes with the defaults.
        return (long) maxPageSize * maxPageSize * 8L * maxPages;
    }

    /**
     * The target is ignored; every target gets baseSlotSize, and the same holds for
     * slotSizeForKey.
     */
    public <T> int slotSizeFor(T target) {
        return baseSlotSize;
    }

    public <T> int slotSizeForKey(T target) {
        return baseSlotSize;
    }

    @Override
    public String toString() {
        // Lists only the size and padding fields; the policy, budget and flags are left out.
        return "RdgAtlasConfig{" +
                "initialPageSize=" + initialPageSize +
                ", maxPageSize=" + maxPageSize +
                ", maxPages=" + maxPages +
                ", baseSlotSize=" + baseSlotSize +
                ", basePadding=" + basePadding +
                '}';
    }

    public int getInitialPageSize() { return initialPageSize; }

    public int getMaxPageSize() { return maxPageSize; }

    public int getMaxPages() { return maxPages; }

    public int getBaseSlotSize() { return baseSlotSize; }

    public int getBasePadding() { return basePadding; }

    public int getMaxSlotPadding() { return maxSlotPadding; }

    public boolean isTrackUsage() { return trackUsage; }

    public @Nullable MemoryBudget getMemoryBudget() { return memoryBudget; }

    public float getEvictionThreshold() { return evictionThreshold; }

    public boolean isEnableStats() { return enableStats; }

    public PageSizePolicy getPageSizePolicy() { return pageSizePolicy; }

    public enum PageSizePolicy {
        FIXED,
        DOUBLING,
        CUSTOM
    }

    /**
     * Mutable defaults that the setters overwrite. Apart from evictionThreshold and
     * customPageSizes, values are validated only in buildChecked.
     */
    public static class Builder {
        int initialPageSize = 2048;
        int maxPageSize = 4096;
        int maxPages = 4;
        int baseSlotSize = 64;
        int basePadding = 2;
        int maxSlotPadding = 0;
        boolean trackUsage = true;
        @Nullable
        MemoryBudget memoryBudget = null;
        float evictionThreshold = 0.8f;
        boolean enableStats = false;
        PageSizePolicy pageSizePolicy = PageSizePolicy.FIXED;
        int @Nullable [] customPageSizes = null;

        Builder() {
        }

        public Builder initialPageSize(int size) {
            this.initialPageSize = size;
            return this;
        }

        public Builder maxPageSize(int size) {
            this.maxPageSize = size;
            return this;
        }

        public Builder maxPages(int max) {
            this.maxPages = max;
            return this;
        }

        public Builder baseSlotSize(int size) {
            this.baseSlotSize = size;
            return this;
        }

        public Builder basePadding(int padding) {
            this.basePadding = padding;
            return this;
        }

        public Builder maxSlotPadding(int max) {
            this.maxSlotPadding = max;
            return this;
        }

        public Builder trackUsage(boolean enable) {
            this.trackUsage = enable;
            return this;
        }

        public Builder memoryBudget(@Nullable MemoryBudget budget) {
            this.memoryBudget = budget;
            return this;
        }

        /**
         * Replaces any budget set earlier with the one from GpuMemoryBudget.createDefault().
         */
        public Builder defaultMemoryBudget() {
            this.memoryBudget = GpuMemoryBudget.createDefault();
            return this;
        }

        public Builder memoryBudgetBytes(long budgetBytes) {
            this.memoryBudget = GpuMemoryBudget.createFixed(budgetBytes);
            return this;
        }

        public Builder evictionThreshold(float threshold) {
            // The range excludes 0 and includes 1, so 0.0 throws and 1.0 is accepted.
            if (threshold <= 0.0f || threshold > 1.0f) {
                throw new IllegalArgumentException("evictionThreshold must be in (0.0, 1.0], got: " + threshold);
            }
            this.evictionThreshold = threshold;
            return this;
        }

        public Builder enableStats(boolean enable) {
            this.enableStats = enable;
            return this;
        }

        public Builder pageSizePolicy(PageSizePolicy policy) {
            this.pageSizePolicy = policy;
            return this;
        }

        /**
         * Also switches the policy to CUSTOM. A later pageSizePolicy call can still override that
         * while keeping the stored sizes.
         */
        public Builder customPageSizes(int... sizes) {
            if (sizes == null || sizes.length == 0) {
                throw new IllegalArgumentException("customPageSizes must have at least one size");
            }
            this.customPageSizes = sizes.clone();
            this.pageSizePolicy = PageSizePolicy.CUSTOM;
            return this;
        }

        public Builder doublingPageSizes() {
            this.pageSizePolicy = PageSizePolicy.DOUBLING;
            return this;
        }

        public RdgAtlasConfig build() {
            return buildChecked(true);
        }

        /**
         * Order matters: the power-of-two checks run first, then the optional hardware clamp, then
         * the cross-field checks. Clamping writes back into the Builder's fields, so building
         * again from the same Builder sees the clamped values.
         */
        public RdgAtlasConfig buildChecked(boolean validateHardwareLimits) {
            requirePowerOfTwo(initialPageSize, "initialPageSize");
            requirePowerOfTwo(maxPageSize, "maxPageSize");

            if (validateHardwareLimits) {
                int hardwareMax = TextureSizeLimits.getLimit();
                int warningThreshold = TextureSizeLimits.getSafeSize();

                // Example: with a limit of 8192, a requested 16384 becomes 8192. A limit of 10000
                // would give min 10000, and highestOneBit rounds that down to 8192.
                if (maxPageSize > hardwareMax) {
                    int clampedMax = clampToPowerOfTwo(maxPageSize, hardwareMax);
                    LOG.warn("Requested maxPageSize {} exceeds hardware limit {}. Clamping to {}.",
                            maxPageSize, hardwareMax, clampedMax);
                    this.maxPageSize = clampedMax;
                } else if (maxPageSize > warningThreshold) {
                    // Integer percentage, for example 4096 × 100 / 8192 = 50.
                    LOG.info("maxPageSize {} is approaching hardware limit {} ({}% of max)",
                            maxPageSize, hardwareMax, (maxPageSize * 100) / hardwareMax);
                }

                // Runs after maxPageSize may have been lowered: initial 8192 with max 4096 is
                // clamped to 4096 instead of failing below.
                if (initialPageSize > maxPageSize) {
                    int clampedInitial = clampToPowerOfTwo(initialPageSize, maxPageSize);
                    LOG.warn("Requested initialPageSize {} exceeds maxPageSize {}. Clamping to {}.",
                            initialPageSize, maxPageSize, clampedInitial);
                    this.initialPageSize = clampedInitial;
                }
            }

            // With validation on, the clamp above already keeps initial at or below max, so this
            // throws only when validateHardwareLimits is false.
            if (initialPageSize > maxPageSize) {
                throw new IllegalArgumentException(
                        "initialPageSize (" + initialPageSize + ") cannot exceed maxPageSize (" + maxPageSize + ")");
            }
            if (maxPages < 1) {
                throw new IllegalArgumentException("maxPages must be at least 1");
            }
            if (baseSlotSize < 1) {
                throw new IllegalArgumentException("baseSlotSize must be positive");
            }
            if (basePadding < 0) {
                throw new IllegalArgumentException("basePadding cannot be negative");
            }

            return new RdgAtlasConfig(this);
        }

        private void requirePowerOfTwo(int value, String name) {
            // value - 1 clears the lowest set bit and sets the bits below it, so the AND is zero
            // only for powers of two: 2048 & 2047 = 0, but 3000 & 2999 ≠ 0. Checking <= 0 first
            // rejects zero and negatives, including Integer.MIN_VALUE, whose AND would also be
            // zero.
            if (value <= 0 || (value & (value - 1)) != 0) {
                throw new IllegalArgumentException(name + " must be a positive power of 2, got: " + value);
            }
        }

        private static int clampToPowerOfTwo(int requested, int hardwareMax) {
            int clamped = Math.min(requested, hardwareMax);
            // A zero or negative limit would make highestOneBit return 0, so the result is held at
            // 1 instead.
            if (clamped <= 0) return 1;
            return Integer.highestOneBit(clamped);
        }

        public static int hardwareMaxPageSize() {
            return TextureSizeLimits.getLimit();
        }
    }
}
