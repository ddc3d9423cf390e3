/*
 * Wraps one existing OpenGL buffer object and maps, flushes and releases ranges of it through a
 * GlBufferOperations bridge. Each GL call first binds the buffer to its target through the state
 * snapshot and unbinds it in a finally block, so the binding is undone even if the call throws.
 * The mapped flag ties the calls together: mapRange sets it, invalidateRange requires it, and
 * releaseHandle clears it.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Collection;

import net.selvotro.feather.rhi.environment.RhiAssert;
import net.selvotro.feather.rhi.environment.RhiDevConsole;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * OpenGL RHI Buffer.
 * <p>
 * Wrapper around an OpenGL buffer object.
 */
@ApiStatus.Internal
@NotNullByDefault
public final class GlRhiBuffer extends GpuBuffer2 {

    private static final RhiAssert assertions = RhiAssert.forName("FGlRhiBuffer");

    private final GlStateSnapshot stateManager;
    private final GlBufferOperations glBridge;

    /** OpenGL buffer object ID. */
    private final int glId;

    /**
     * Derived once from the descriptor's usage in the constructor; every bind, map and flush in
     * this class uses it.
     */
    private final int glTarget;

    /**
     * Kept after releaseHandle and passed back into the next mapRange call.
     */
    private @Nullable ByteBuffer mappedBuffer;
    private boolean mapped;

    /**
     * Creates a new GpuBuffer2 wrapping an existing OpenGL buffer.
     *
     * @param name              Debug name for this buffer
     * @param desc              Complete buffer descriptor
     * @param resourceReference Switchable reference for lifecycle management
     * @param glId              Pre-created OpenGL buffer object ID
     */
    public GlRhiBuffer(
            String name,
            BufferDesc desc,
            Switchable resourceReference,
            GlStateSnapshot stateManager,
            GlBufferOperations glBridge,
            int glId
    ) {
        super(name, desc, resourceReference);

        this.stateManager = stateManager;
        this.glBridge = glBridge;
        this.glId = glId;
        this.glTarget = GlBufferOperations.toGlTarget(desc.getUsage());
        this.mappedBuffer = null;
        this.mapped = false;
    }

    /**
     * Gets the OpenGL buffer object ID.
     *
     * @return The OpenGL buffer ID
     * @throws IllegalStateException if the buffer has been destroyed
     */
    public int getId() {
        // Checks the lifecycle reference rather than isValid, so a destroyed buffer fails at once
        // instead of returning its old id.
        if (resourceReference.isInactive()) {
            throw new IllegalStateException("Trying to access a destroyed buffer: " + this);
        }
        return this.glId;
    }

    @Override
    public @Nullable ByteBuffer mapRange(long offset, long size, @UnknownNullability Collection<BufferMapFlags> access) {
        if (!this.isValid()) {
            assertions.throwIllegalState("Cannot map disposed buffer");
        }
        if (this.isMapped()) {
            assertions.throwIllegalState("Buffer is already mapped");
        }
        if (access == null || access.isEmpty()) {
            assertions.throwIllegalArgument("access flags cannot be null or empty");
        }
        if (offset < 0) {
            assertions.throwIllegalArgument("offset must be non-negative: {}", offset);
        }
        if (size <= 0) {
            assertions.throwIllegalArgument("size must be positive: {}", size);
        }
        // Written so that offset plus size is never computed and cannot overflow. With a buffer of
        // size 256, offset 192 and size 64 pass because 64 is not above 256 - 192. Offset 200 and
        // size 64 fail because 64 is above 56.
        if (offset > this.getSize() || size > this.getSize() - offset) {
            assertions.throwIllegalArgument("Map range exceeds buffer size: offset={}, size={}, bufferSize={}", offset, size, this.getSize());
        }

        int glFlags = GlEnums.mapFlagsToGl(access);

        this.glBridge.bindIndexed(this.stateManager, this.glTarget, this.glId);
        try {
            // The previous mapped buffer, possibly null, is handed to the bridge along with the
            // range and the converted access flags.
            this.mappedBuffer = this.glBridge.mapRange(this.glTarget, this.glId, offset, size, glFlags, this.mappedBuffer);
        } finally {
            this.glBridge.unbindIndexed(this.stateManager, this.glTarget);
        }

        // A null result leaves the buffer unmapped; the warning is logged and null is returned, so
        // callers must check the result.
        this.mapped = this.mappedBuffer != null;

        if (!this.mapped) {
            RhiDevConsole.instance.logWarnArgs(
                    "FGlRhiBuffer",
                    "glMapBufferRange returned null for buffer '{}': offset={}, size={}, flags=0x{}",
                    this.name, offset, size, Integer.toHexString(glFlags)
            );
        }

        return this.mappedBuffer;
    }

    @Override
    public void invalidateRange(long offset, long size) {
        if (!this.isValid()) {
            assertions.throwIllegalState("Cannot flush disposed buffer");
            return;
        } else if (!this.isMapped()) {
            assertions.throwIllegalState("Buffer is not mapped");
            return;
        }

        // The range is not checked against the buffer size here; it goes straight to the bridge's
        // flushRange for the bound target.
        int target = this.getTarget();

        this.glBridge.bindIndexed(this.stateManager, target, this.glId);
        try {
            this.glBridge.flushRange(target, this.glId, offset, size);
        } finally {
            this.glBridge.unbindIndexed(this.stateManager, target);
        }
    }

    @Override
    public void releaseHandle() {
        if (!this.isValid()) {
            assertions.throwIllegalState("Cannot unmap disposed buffer");
            return;
        } else if (!this.isMapped()) {
            // Releasing a buffer that is not mapped is a no-op rather than an error.
            return;
        }

        int target = this.getTarget();

        this.glBridge.bindIndexed(this.stateManager, target, this.glId);
        try {
            this.glBridge.invalidateRange(target, this.glId);
        } finally {
            // Cleared in the finally block so the buffer counts as unmapped even when the bridge
            // call throws.
            this.mapped = false;
            this.glBridge.unbindIndexed(this.stateManager, target);
        }
    }

    @Override
    public boolean isMapped() {
        return this.mapped;
    }

    @Override
    public boolean copyFrom(GpuBuffer2 other) {
        // This only compares GL ids. Passing any other GpuBuffer2 subtype throws
        // ClassCastException.
        return this.glId == ((GlRhiBuffer) other).glId;
    }

    @Override
    public String toString() {
        // The GL id is printed only while the buffer is valid; otherwise the text "invalid"
        // appears in its place.
        return "FGlRhiBuffer{" +
                "name='" + this.name + '\'' +
                ", id=" + (this.isValid() ? this.glId : "invalid") +
                ", size=" + this.getSize() +
                ", valid=" + this.isValid() +
                '}';
    }

    public int getTarget() {
        return this.glTarget;
    }
}
