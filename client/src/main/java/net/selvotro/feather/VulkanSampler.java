package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;

/**
 * RHI sampler backed by a VkSampler handle.
 */
@ApiStatus.Internal
@NotNullByDefault
public final class VulkanSampler extends GpuSampler {
    private final long handle;

    public VulkanSampler(String name, SamplerDesc desc, Switchable reference, long handle) {
        super(name, desc, reference);
        this.handle = handle;
    }

    public long getHandle() {
        if (this.reference.isInactive()) {
            throw new IllegalStateException("Trying to access a destroyed sampler: " + this);
        }
        return this.handle;
    }
}
