package net.selvotro.feather;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;

/**
 * A sampler created by the device from a SamplerDesc. Closing it releases the backend object
 * through its resource reference.
 */
@NotNullByDefault
public abstract class GpuSampler implements AutoCloseable {
    protected final String name;
    protected final SamplerDesc samplerDescriptor;
    protected final Switchable reference;

    protected GpuSampler(String name, SamplerDesc samplerDescriptor, Switchable reference) {
        this.name = name;
        this.samplerDescriptor = samplerDescriptor;
        this.reference = reference;
    }

    public String getName() {
        return this.name;
    }

    public SamplerDesc getDescriptor() {
        return this.samplerDescriptor;
    }

    public boolean isValid() {
        return this.reference.isActive();
    }

    @Override
    @Contract(mutates = "this")
    public void close() {
        if (this.reference.isActive()) {
            this.reference.toggle();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name='" + this.name + "', desc=" + this.samplerDescriptor + ", valid=" + isValid() + '}';
    }
}
