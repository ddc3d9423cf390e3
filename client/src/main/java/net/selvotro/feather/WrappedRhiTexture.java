package net.selvotro.feather;

import net.minecraft.class_10859;

import org.jetbrains.annotations.ApiStatus;

/**
 * Exposes a {@link GlRhiBuffer} to vanilla as a {@link class_10859}, reusing the
 * buffer's name, size and native id.
 */
@ApiStatus.Internal
public final class WrappedRhiTexture extends class_10859 implements RhiWrapper {
    private final GlRhiBuffer rhiBuffer;

    /**
     * Wraps {@code rhiBuffer} for vanilla use.
     *
     * @param rhiBuffer the RHI buffer to wrap
     */
    public WrappedRhiTexture(GlRhiBuffer rhiBuffer) {
        // The name is passed as a method reference, so it is read from the buffer on each call and
        // not captured here.
        super(
                rhiBuffer::getName,
                GlState.getGlBackend().method_68401(),
                RhiBridge.toBufferUsageFlags(rhiBuffer.getDescriptor().getUsage()),
                rhiBuffer.getSize(),
                rhiBuffer.getId(),
                null
        );

        this.rhiBuffer = rhiBuffer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GpuBuffer2 rhiWrap() {
        return rhiBuffer;
    }

    /**
     * Closed once this wrapper was closed or the wrapped buffer is no longer valid.
     */
    @Override
    public boolean isClosed() {
        // Also reports closed when the wrapped buffer became invalid, even if close() was never
        // called.
        return field_57839 || !rhiBuffer.isValid();
    }

    /**
     * Marks this wrapper as closed; the wrapped buffer is left untouched.
     */
    @Override
    public void close() {
        // Repeated calls only set the flag once and never touch rhiBuffer.
        if (field_57839) return;
        field_57839 = true;
    }
}
