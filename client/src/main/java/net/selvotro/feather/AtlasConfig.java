package net.selvotro.feather;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.experimental.Accessors;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration for the texture atlas.
 * Controls initial page size, growth strategy, and slot allocation parameters.
 *
 * Presets:
 * - DEFAULT: 2048 initial, 4096 max, 4 pages, 64-slot base
 * - SMALL_PAGES: 2048 initial, 4096 max, 2 pages, 16-slot base
 * - LARGE_PAGES: 2048 initial, 4096 max, 4 pages, 64-slot base, 256 padding
 * - WIDE: 2048 initial, 4096 max, 2 pages, 128-slot base, 4 padding
 *
 * Memory Controls:
 * - evictionThreshold: Fraction in (0.0, 1.0] used as eviction threshold
 * - enabled: Feature flag (default: true)
 * - autoTune: Automatic base sizes flag (default: false)
 * - pageSizeMode: FIXED uses initialPageSize for all pages (default), DOUBLING grows each page up to maxPageSize
 * - customPageSizes: For CUSTOM mode, explicit size for each page (last value repeats)
 */
@Getter
@Accessors(fluent = true)
public final class AtlasConfig {
    /**
     * Used by build() to report when page sizes are clamped or near the hardware limit.
     */
    static final Logger LOG = DevLog.getLogger("RdgAtlasConfig");

    /** Initial page size (width=height) for first atlas page. Must be power of 2. */
    private final int initialPageSize;

    /** Maximum page size (width=height). Must be power of 2. Clamped to the hardware limit when built with clamping. */
    private final int maxPageSize;

    /** Maximum number of pages the atlas can grow to */
    private final int maxPages;

    /**
     * Base slot size (default: 64).
     */
    private final int baseSlotSize;

    /**
     * Base padding for tight mode (in pixels).
     */
    private final int basePadding;

    /**
     * Additive padding for all sprites in pixels (loose mode).
     */
    private final int padding;

    /** Feature flag (default: true) */
    private final boolean enabled;

    /** Optional memory budget handler */
    @Nullable
    private final MemoryBudget fallbackHandler;

    /** Eviction threshold fraction in (0.0, 1.0] (default: 0.8) */
    private final float evictionThreshold;

    /** Enable automatic base sizes (default: false) */
    private final boolean autoTune;

    /** Page size growth strategy (default: FIXED) */
    private final PageSizeMode pageSizeMode;

    /** Custom page sizes per page index (used when pageSizeMode is CUSTOM, nullable) */
    @Getter(AccessLevel.NONE)
    private final int @Nullable [] customPageSizes;

    /**
     * Creates a new AtlasConfig instance.
     *
     * @param builder the builder
     */
    AtlasConfig(Builder builder) {
        this.initialPageSize = builder.initialPageSize;
        this.maxPageSize = builder.maxPageSize;
        this.maxPages = builder.maxPages;
        this.baseSlotSize = builder.baseSlotSize;
        this.basePadding = builder.basePadding;
        this.padding = builder.padding;
        this.enabled = builder.enabled;
        this.fallbackHandler = builder.fallbackHandler;
        this.evictionThreshold = builder.evictionThreshold;
        this.autoTune = builder.autoTune;
        this.pageSizeMode = builder.pageSizeMode;
        // The array is copied, so changing the builder's array after build() does not alter this
        // config.
        this.customPageSizes = builder.customPageSizes != null ? builder.customPageSizes.clone() : null;
    }

    /**
     * Default configuration: 2048 initial, 4096 max, 4 pages, 64-slot base
     */
    public static AtlasConfig defaultConfig() {
        // Builder defaults: 2048 initial, 4096 max, 4 pages, 64-slot base, basePadding 2, padding
        // 0, FIXED mode, threshold 0.8.
        return builder().build();
    }

    /**
     * Small pages configuration.
     *
     * Config: 2048 initial, 4096 max, 2 pages, 16-slot base
     */
    public static AtlasConfig smallPagesConfig() {
        // maxPageSize is not set here, so it keeps the builder default of 4096, which build() may
        // then clamp.
        return builder()
                .initialPageSize(2048)
                .baseSlotSize(16)
                .basePadding(2)
                .maxPages(2)
                .build();
    }

    /**
     * Large pages configuration with extra padding.
     *
     * Config: 2048 initial, 4096 max, 4 pages, 64-slot base, 256 padding
     */
    public static AtlasConfig largePagesConfig() {
        // padding is added for every sprite on top of basePadding. Slot size and page count equal
        // the defaults.
        return builder()
                .initialPageSize(2048)
                .baseSlotSize(64)
                .basePadding(4)
                .maxPages(4)
                .padding(256)
                .build();
    }

    /**
     * Wide configuration with a larger base slot size.
     *
     * Config: 2048 initial, 4096 max, 2 pages, 128-slot base, 4 padding
     */
    public static AtlasConfig wideConfig() {
        return builder()
                .initialPageSize(2048)
                .maxPageSize(4096)
                .baseSlotSize(128)
                .basePadding(4)
                .maxPages(2)
                .build();
    }

    /**
     * Creates a new builder for AtlasConfig.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Gets a defensive copy of custom page sizes.
     *
     * @return defensive copy of custom page sizes, or null if not set
     */
    public int @Nullable [] getCustomPageSizes() {
        // Callers get a copy, so writing into the returned array cannot change page sizing.
        return customPageSizes != null ? customPageSizes.clone() : null;
    }

    /**
     * Gets the appropriate page size for a given page index based on the configured growth strategy.
     *
     * @param pageIndex the page index (0-based)
     * @return page size (width=height) in pixels
     */
    public int getPageSize(int pageIndex) {
        return switch (pageSizeMode) {
            case FIXED -> initialPageSize;
            // With 2048 initial and 4096 max, page 0 is 2048 and every later page is 4096 (2048 <<
            // 1 = 4096, and larger shifts are capped).
            case DOUBLING -> Math.min(initialPageSize << pageIndex, maxPageSize);
            case CUSTOM -> {
                // The builder rejects empty arrays, but pageSizeMode(CUSTOM) can be set without
                // any sizes. This falls back to initialPageSize in that case.
                if (customPageSizes == null || customPageSizes.length == 0) {
                    yield initialPageSize;
                }
                // The last entry repeats. With sizes {512, 1024}, page 5 uses index 1 and gets
                // 1024.
                int indexToUse = Math.min(pageIndex, customPageSizes.length - 1);
                // Entries are capped at maxPageSize but are never checked for being a power of
                // two.
                yield Math.min(customPageSizes[indexToUse], maxPageSize);
            }
        };
    }

    /**
     * Gets minimum page size in bytes.
     *
     * @return minimum page bytes
     */
    public long getMinPageBytes() {
        // The casts keep the multiplication in long. For 2048 this is 2048 * 2048 * 4 * 2 =
        // 33,554,432.
        return (long) initialPageSize * (long) initialPageSize * 4L * 2L;
    }

    /**
     * Gets maximum total page size in bytes.
     *
     * @return maximum page bytes
     */
    public long getMaxPageBytes() {
        // Uses maxPageSize for every page whatever the mode, so this is an upper bound. For 4096
        // and 4 pages: 4096 * 4096 * 8 * 4 = 536,870,912, which needs long.
        return (long) maxPageSize * (long) maxPageSize * 4L * 2L * (long) maxPages;
    }

    /**
     * Gets the slot index for a given sprite.
     *
     * @param <T> sprite type
     * @param sprite the sprite (unused)
     * @return the base slot size
     */
    public <T> int getSlotIndex(T sprite) {
        // Returns the same value as getSlotSize for any sprite.
        return baseSlotSize;
    }

    /**
     * Gets the slot size for a given sprite.
     *
     * @param <T> sprite type
     * @param sprite the sprite (unused)
     * @return the base slot size
     */
    public <T> int getSlotSize(T sprite) {
        return baseSlotSize;
    }

    @Override
    public String toString() {
        // Only the page and slot fields are printed. Padding, flags, threshold, handler and mode
        // are left out.
        return "RdgAtlasConfig{" +
                "initialPageSize=" + initialPageSize +
                ", maxPageSize=" + maxPageSize +
                ", maxPages=" + maxPages +
                ", baseSlotSize=" + baseSlotSize +
                ", basePadding=" + basePadding +
                '}';
    }

    /**
     * Page size growth strategy.
     *
     * FIXED: All pages use initialPageSize (default)
     * DOUBLING: Each page doubles size up to maxPageSize
     * CUSTOM: Explicit size for each page from customPageSizes array
     */
    public enum PageSizeMode {
        FIXED,     // All pages use initialPageSize
        DOUBLING,  // Each page doubles size up to maxPageSize
        CUSTOM     // Explicit size for each page from customPageSizes array
    }

    /**
     * Builder for AtlasConfig.
     */
    public static class Builder {
        /**
         * These defaults are the values behind defaultConfig().
         */
        int initialPageSize = 2048;
        int maxPageSize = 4096;
        int maxPages = 4;
        int baseSlotSize = 64;
        int basePadding = 2;
        int padding = 0;
        boolean enabled = true;
        @Nullable MemoryBudget fallbackHandler = null;
        /**
         * The default is assigned directly rather than through the setter's range check, but it
         * lies inside (0.0, 1.0].
         */
        float evictionThreshold = 0.8F;
        boolean autoTune = false;
        PageSizeMode pageSizeMode = PageSizeMode.FIXED;
        int @Nullable [] customPageSizes = null;

        Builder() {}

        /**
         * Sets the initial page size (width=height) for the first atlas page.
         * Must be a positive power of 2 (e.g., 512, 1024, 2048, 4096).
         *
         * @param initialPageSize the initial page size
         * @return this builder
         */
        public Builder initialPageSize(int initialPageSize) {
            this.initialPageSize = initialPageSize;
            return this;
        }

        /**
         * Sets the maximum page size (width=height).
         * Must be a positive power of 2; clamped to the hardware limit when building with clamping.
         *
         * @param maxPageSize the maximum page size
         * @return this builder
         */
        public Builder maxPageSize(int maxPageSize) {
            this.maxPageSize = maxPageSize;
            return this;
        }

        /**
         * Sets the maximum number of pages the atlas can grow to.
         *
         * @param maxPages maximum pages (at least 1)
         * @return this builder
         */
        public Builder maxPages(int maxPages) {
            this.maxPages = maxPages;
            return this;
        }

        /**
         * Sets the base slot size.
         *
         * @param baseSlotSize base slot size
         * @return this builder
         */
        public Builder baseSlotSize(int baseSlotSize) {
            this.baseSlotSize = baseSlotSize;
            return this;
        }

        /**
         * Sets the base padding for tight mode.
         *
         * @param basePadding base padding in pixels
         * @return this builder
         */
        public Builder basePadding(int basePadding) {
            this.basePadding = basePadding;
            return this;
        }

        /**
         * Sets additive padding for all sprites (loose mode).
         *
         * @param padding additive padding in pixels
         * @return this builder
         */
        public Builder padding(int padding) {
            this.padding = padding;
            return this;
        }

        /**
         * Sets the feature flag.
         *
         * @param enabled true to enable
         * @return this builder
         */
        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Sets the optional memory budget handler.
         *
         * @param fallbackHandler the fallback handler, or null to disable
         * @return this builder
         */
        public Builder fallbackHandler(@Nullable MemoryBudget fallbackHandler) {
            this.fallbackHandler = fallbackHandler;
            return this;
        }

        /**
         * Uses the default GPU memory budget handler.
         *
         * @return this builder
         */
        public Builder useDefaultFallbackHandler() {
            this.fallbackHandler = GpuMemoryBudget.createDefault();
            return this;
        }

        /**
         * Uses a GPU memory budget handler with a custom memory cap.
         *
         * @param customMaxBytes custom maximum memory in bytes
         * @return this builder
         */
        public Builder useFallbackHandler(long customMaxBytes) {
            this.fallbackHandler = GpuMemoryBudget.createFixed(customMaxBytes);
            return this;
        }

        /**
         * Sets the eviction threshold for atlas capacity management.
         *
         * @param evictionThreshold fraction in (0.0, 1.0]
         * @return this builder
         * @throws IllegalArgumentException if evictionThreshold is not in (0.0, 1.0]
         */
        public Builder evictionThreshold(float evictionThreshold) {
            if (evictionThreshold <= 0.0f || evictionThreshold > 1.0f) {
                throw new IllegalArgumentException("evictionThreshold must be in (0.0, 1.0], got: " + evictionThreshold);
            }
            this.evictionThreshold = evictionThreshold;
            return this;
        }

        /**
         * Enables or disables automatic base size tuning.
         *
         * @param autoTune true to enable auto-tuning
         * @return this builder
         */
        public Builder autoTune(boolean autoTune) {
            this.autoTune = autoTune;
            return this;
        }

        /**
         * Sets the page size growth strategy.
         *
         * @param mode the page size mode
         * @return this builder
         */
        public Builder pageSizeMode(PageSizeMode mode) {
            // Does not clear customPageSizes, so choosing CUSTOM again later reuses any sizes
            // already set.
            this.pageSizeMode = mode;
            return this;
        }

        /**
         * Sets custom page sizes for each page index.
         * Automatically sets mode to CUSTOM.
         *
         * <p>Examples:
         * <ul>
         *   <li>{@code customPageSizes(512, 512, 1024)} - 512 for pages 0-1, 1024 for page 2+</li>
         *   <li>{@code customPageSizes(256, 512, 1024, 2048)} - gradual ramp</li>
         *   <li>{@code customPageSizes(2048)} - all pages use 2048</li>
         * </ul>
         *
         * <p>Last size repeats for pages beyond array length.
         *
         * @param sizes page sizes for each index
         * @return this builder
         */
        public Builder customPageSizes(int... sizes) {
            // A null varargs array and an empty one are both rejected.
            if (sizes == null || sizes.length == 0) {
                throw new IllegalArgumentException("customPageSizes must have at least one size");
            }
            this.customPageSizes = sizes.clone();
            // Later calls win. A subsequent pageSizeMode() or doublingPageSizes() replaces CUSTOM
            // but keeps the stored sizes.
            this.pageSizeMode = PageSizeMode.CUSTOM;
            return this;
        }

        /**
         * Sets page size mode to DOUBLING, where each page doubles in size up to maxPageSize.
         *
         * @return this builder
         */
        public Builder doublingPageSizes() {
            this.pageSizeMode = PageSizeMode.DOUBLING;
            return this;
        }

        /**
         * Builds the AtlasConfig with validation.
         * Clamps page sizes to hardware limits with warnings.
         *
         * @return the built config
         * @throws IllegalArgumentException if parameters are invalid
         */
        public AtlasConfig build() {
            // The no-argument build always applies hardware clamping.
            return build(true);
        }

        /**
         * Builds the AtlasConfig with optional hardware clamping.
         * Clamps page sizes to hardware limits only when validateParams=true.
         *
         * @param validateParams if false, skips hardware limit clamping
         * @return the built config
         * @throws IllegalArgumentException if parameters are invalid
         */
        public AtlasConfig build(boolean validateParams) {
            // The power-of-two checks run before clamping, so build(false) still rejects values
            // that are not powers of two.
            validatePowerOfTwo(initialPageSize, "initialPageSize");
            validatePowerOfTwo(maxPageSize, "maxPageSize");


            if (validateParams) {
                // Clamp page sizes using GlLimits utility
                int safeTextureSize = GlLimits.getMaxSafeTextureSize();
                int preferredTextureSize = GlLimits.getTextureUploadBudget();
                if (maxPageSize > safeTextureSize) {
                    int clamped = GlLimits.clampToPowerOfTwo(maxPageSize);
                    LOG.warn("Requested maxPageSize {} exceeds hardware limit {}. Clamping to {}.",
                            maxPageSize, safeTextureSize, clamped);
                    this.maxPageSize = clamped;
                } else if (maxPageSize > preferredTextureSize) {
                    // Integer percentage. For example, 4096 against a limit of 8192 logs 50.
                    LOG.info("maxPageSize {} is approaching hardware limit {} ({}% of max)",
                            maxPageSize, safeTextureSize, (100 * maxPageSize / safeTextureSize));
                }

                // Clamp initialPageSize to maxPageSize
                if (initialPageSize > maxPageSize) {
                    int clamped = GlLimits.clampToPowerOfTwo(initialPageSize);
                    // The min guarantees that the clamped initial size never exceeds the possibly
                    // already clamped maxPageSize.
                    clamped = Math.min(clamped, maxPageSize);
                    LOG.warn("Requested initialPageSize {} exceeds maxPageSize {}. Clamping to {}.",
                            initialPageSize, maxPageSize, clamped);
                    this.initialPageSize = clamped;
                }
            }

            // Validate final values (after clamping if enabled)
            if (initialPageSize > maxPageSize) {
                // Without clamping (validateParams false), an initial size larger than the max
                // fails here instead of being reduced.
                throw new IllegalArgumentException(
                        "initialPageSize (" + initialPageSize + ") cannot exceed maxPageSize (" + maxPageSize + ")");
            }

            if (maxPages < 1) {
                throw new IllegalArgumentException("maxPages must be at least 1");
            }

            if (baseSlotSize < 1) {
                throw new IllegalArgumentException("baseSlotSize must be positive");
            }

            // padding can be 0 or positive
            if (basePadding < 0) {
                // padding (loose mode) is not range-checked here. Only basePadding is.
                throw new IllegalArgumentException("basePadding cannot be negative");
            }

            // The constructor copies customPageSizes, so reusing this builder does not affect
            // configs already built.
            return new AtlasConfig(this);
        }

        /**
         * Validates that a value is a power of 2.
         *
         * @param value the value to check
         * @param name the parameter name for error messages
         * @throws IllegalArgumentException if value is not a power of 2
         */
        private void validatePowerOfTwo(int value, String name) {
            // A positive power of two has exactly one bit set, so value & (value - 1) is 0. For
            // example, 2048 & 2047 = 0. The value <= 0 test also rejects Integer.MIN_VALUE, which
            // would otherwise pass the bit test.
            if (value <= 0 || (value & (value - 1)) != 0) {
                throw new IllegalArgumentException(name + " must be a positive power of 2, got: " + value);
            }
        }

        /**
         * Returns the GPU's hardware maximum safe texture size.
         * Delegates to GlLimits.
         *
         * @return hardware max texture size
         */
        public static int getHardwareMaxPageSize() {
            return GlLimits.getMaxSafeTextureSize();
        }
    }
}
