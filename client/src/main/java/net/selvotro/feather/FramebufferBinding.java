package net.selvotro.feather;

import java.util.Locale;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class FramebufferBinding {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FramebufferBinding");

    /** Set to {@code "false"} to bind framebuffer 0 after every render pass, as vanilla does. */
    private static final String KEEP_BOUND_PROPERTY = "wish.keepFramebufferBound";

    // 0 = not decided yet, 1 = keep bound, 2 = rebind after every pass.
    private static int cachedMode;

    private FramebufferBinding() {}

    /**
     * Decided once, on first use, from the GPU vendor and renderer strings; Intel GPUs always rebind.
     */
    public static boolean isKeepBound() {
        // Decided once per process; later changes to the property are ignored.
        if (cachedMode == 0) {
            String vendor = GraphicsInfo.getVendor();
            String renderer = GraphicsInfo.getRenderer();

            // The property can only turn keeping off; it cannot turn it on for Intel.
            boolean keepBound = isSupportedGpu(vendor, renderer)
                    && !"false".equals(System.getProperty(KEEP_BOUND_PROPERTY));
            cachedMode = keepBound ? 1 : 2;

            if (!keepBound) {
                LOGGER.info("{} / {}: framebuffer 0 is bound after every render pass, as in vanilla", vendor, renderer);
            }
        }

        return cachedMode == 1;
    }

    static boolean isSupportedGpu(@Nullable String vendor, @Nullable String renderer) {
        return !isIntelVendor(vendor) && !isIntelVendor(renderer);
    }

    private static boolean isIntelVendor(@Nullable String value) {
        // Matches "intel" anywhere, in any case, and Locale.ROOT keeps the lowercasing independent
        // of the default locale. Null counts as not Intel.
        return value != null && value.toLowerCase(Locale.ROOT).contains("intel");
    }
}
