package net.selvotro.feather;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * A render pipeline created by the device from a PipelineDesc. Closing it releases the backend
 * object through its resource reference.
 */
@NotNullByDefault
public abstract class ManagedResource2 implements AutoCloseable {
    protected final PipelineDesc descriptor;
    protected final Switchable resourceReference;

    protected ManagedResource2(PipelineDesc descriptor, Switchable resourceReference) {
        this.descriptor = descriptor;
        this.resourceReference = resourceReference;
    }

    /**
     * Both arguments must be non-null, and the result may still be null.
     */
    @Contract("null,_->fail;_,null->fail")
    public static @Nullable ManagedResource2 create(@UnknownNullability String name, @UnknownNullability PipelineDesc desc) {
        return DebugFlags.getInstance().createPipelineDeclaration(name, desc);
    }

    /**
     * Whether everything the pipeline was built from is still alive, so it can be bound.
     */
    public abstract boolean isAvailable();

    public String getName() {
        return this.descriptor.getName();
    }

    public PipelineDesc getDescriptor() {
        return this.descriptor;
    }

    @Override
    @Contract(mutates = "this")
    public void close() {
        if (this.resourceReference.isActive()) {
            this.resourceReference.toggle();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name='" + getName() + "', valid=" + this.resourceReference.isActive() + '}';
    }
}
