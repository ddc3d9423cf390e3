/*
 * Keeps one GlSampler per distinct SamplerDescriptor in a static map, creating it through
 * GlRhiDevice on first request and closing all of them on clear.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

public class SamplerCache {
    private static final Map<SamplerDescriptor, GlSampler> cache = new HashMap<>();

    private SamplerCache() {
    }

    /**
     * Closes every cached sampler before emptying the map; later requests create fresh ones.
     */
    public static void clear() {
        for (GlSampler sampler : cache.values()) {
            sampler.close();
        }
        cache.clear();
    }

    public static GlSampler getSampler(SamplerDescriptor descriptor) {
        return cache.computeIfAbsent(descriptor, SamplerCache::createSampler);
    }

    private static GlSampler createSampler(SamplerDescriptor descriptor) {
        return GlRhiDevice.getInstance().createSampler("Sampler[" + descriptor.getFilterAndWrapDescription() + "]", descriptor);
    }
}
