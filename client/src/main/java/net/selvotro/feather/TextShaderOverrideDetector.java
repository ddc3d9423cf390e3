/*
 * Reports whether any text shader under shaders/core comes from a pack other than "vanilla". The
 * result is cached against the identity of the resource manager's raw resources object, so a scan
 * runs only when that object changes. Missing client state or any runtime exception gives false.
 */
package net.selvotro.feather;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import net.selvotro.feather.mixin.core.ResourcesAccessor;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * Detects resource packs that replace the core text shaders.
 */
public final class TextShaderOverrideDetector {

    private static final String SHADERS_CORE_PATH = "shaders/core";
    private static final String SHADERS_CORE_PREFIX = SHADERS_CORE_PATH + "/";
    private static final String VANILLA_PACK_ID = "vanilla";

    /**
     * A single cache entry, volatile so a new entry is visible across threads; it is replaced
     * whole and never updated in place.
     */
    private static volatile ScanCacheEntry scanCache = null;

    private TextShaderOverrideDetector() {
    }

    /**
     * Holds the packs weakly, so the cache does not keep a replaced resource set alive; once that
     * set is collected the entry no longer matches.
     */
    static final class ScanCacheEntry {
        final WeakReference<Object> packsRef;
        final boolean replaced;

        ScanCacheEntry(Object packs, boolean replaced) {
            this.packsRef = new WeakReference<>(packs);
            this.replaced = replaced;
        }
    }

    /**
     * Returns false when there is no client or resource manager, or when any step throws a
     * RuntimeException.
     */
    public static boolean hasReplacedTextShaders() {
        try {
            class_310 minecraft = class_310.method_1551();
            if (minecraft == null || minecraft.method_1478() == null)
                return false;

            class_3300 resourceManager = minecraft.method_1478();
            Object rawResources = unwrapResources(resourceManager);

            return checkCached(rawResources, () -> scanShaderPacks(resourceManager));
        } catch (RuntimeException ignored) {
        }

        return false;
    }

    /**
     * Compares packs by identity with the cached reference. A null packs object is never cached,
     * so each call with it scans again.
     */
    static boolean checkCached(Object packs, BooleanSupplier scan) {
        ScanCacheEntry cache = scanCache;
        if (packs != null && cache != null && cache.packsRef.get() == packs) {
            return cache.replaced;
        }

        boolean result = scan.getAsBoolean();

        if (packs != null) {
            scanCache = new ScanCacheEntry(packs, result);
        }

        return result;
    }

    /**
     * Returns null when the manager does not implement ResourcesAccessor, which turns caching off
     * in checkCached.
     */
    private static Object unwrapResources(class_3300 resourceManager) {
        if (resourceManager instanceof ResourcesAccessor) {
            return ((ResourcesAccessor) resourceManager).getResources();
        }
        return null;
    }

    private static boolean scanShaderPacks(class_3300 resourceManager) {
        // Lists only resources under shaders/core whose path passes isTextShader, and stops at the
        // first one from a non-vanilla pack.
        Collection<class_3298> resources = resourceManager.method_14488(SHADERS_CORE_PATH, id -> isTextShader(id.method_12832())).values();
        for (class_3298 resource : resources) {
            String sourcePackId = resource.method_14480();
            if (isNonVanillaPack(sourcePackId)) {
                return true;
            }
        }
        return false;
    }

    static void clearCache() {
        scanCache = null;
    }

    /**
     * "shaders/core/rendertype_text.json" and "shaders/core/text_x" match, but
     * "shaders/core/textured.vsh" does not, because "text" must be followed by a dot or an
     * underscore.
     */
    static boolean isTextShader(String resourcePath) {
        if (!resourcePath.startsWith(SHADERS_CORE_PREFIX))
            return false;
        String filename = resourcePath.substring(SHADERS_CORE_PREFIX.length());
        return filename.startsWith("rendertype_text")
                || filename.startsWith("text.")
                || filename.startsWith("text_");
    }

    /**
     * A null pack id counts as non-vanilla, because "vanilla".equals(null) is false.
     */
    static boolean isNonVanillaPack(String sourcePackId) {
        return !VANILLA_PACK_ID.equals(sourcePackId);
    }
}
