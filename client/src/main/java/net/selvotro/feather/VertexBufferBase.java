/*
 * Common base for vertex buffers that ties a name and a VertexDeclaration to a Switchable lifetime
 * handle. isValid reads the handle's active state and close toggles it, while the draw methods are
 * left to subclasses. Instances come from create, which delegates to DebugFlags and may return
 * null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

@ApiStatus.Internal
@NotNullByDefault
public abstract class VertexBufferBase implements AutoCloseable {
    protected final String name;
    protected final VertexDeclaration format;
    protected final Switchable resource;

    protected VertexBufferBase(String name, VertexDeclaration format, Switchable resource) {
        this.name = name;
        this.format = format;
        this.resource = resource;
    }

    @Deprecated
    public abstract void drawElements(int elementCount, GpuBuffer2 buffer, long topology);

    @Deprecated
    public abstract void drawBuffer(GpuBuffer2 buffer, IndexType type, long topology);

    public final boolean hasInstanceData() {
        return format.hasInstanceData();
    }

    public final boolean isValid() {
        return resource.isActive();
    }

    /**
     * Final so every subclass releases through the same handle; closing does nothing else here.
     */
    @Override
    public final void close() {
        resource.toggle();
    }

    @Override
    public String toString() {
        // Reports the stream count from the declaration and the current valid flag, e.g.
        // MyBuffer{name='x', streams=2, hasInstanceData=false, valid=true}.
        return getClass().getSimpleName()
           + "{name='" + name + '\''
           + ", streams=" + format.getStreamCount()
           + ", hasInstanceData=" + hasInstanceData()
           + ", valid=" + isValid()
           + '}';
    }

    @Nullable
    public static VertexBufferBase create(@UnknownNullability String name, @UnknownNullability VertexDeclaration desc) {
        return DebugFlags.getInstance().createVertexDeclaration(name, desc);
    }

    public String getName() {
        return name;
    }

    public VertexDeclaration getFormat() {
        return format;
    }
}
