/*
 * Keeps one process-wide map from SamplerDescriptor to GlSampler. A sampler is created on first
 * request, and clearAll closes every sampler and empties the map.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one sampler per sampler descriptor.
 */
public class SamplerCache {

    private static final Map<SamplerDescriptor, GlSampler> samplers = new HashMap<>();


    private SamplerCache() {
    }

    public static void clearAll() {
        for (GlSampler sampler : samplers.values()) {
            sampler.close();
        }
        samplers.clear();
    }

    public static GlSampler getSampler(SamplerDescriptor descriptor) {
        // Descriptors that are equal by value share one sampler. The descriptor is handed to the
        // GlSampler constructor only when nothing is cached for it yet.
        return samplers.computeIfAbsent(descriptor, GlSampler::new);
    }

}
