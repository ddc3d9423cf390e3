/*
 * Lends out one native ByteBuffer at a time and reuses it across calls. The buffer is reallocated
 * only when a request exceeds its capacity, and it never shrinks. take and release must alternate,
 * which the inUse flag enforces.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class GrowableByteBuffer {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("GrowableByteBuffer");

    private ByteBuffer buffer;
    private final AtomicBoolean inUse = new AtomicBoolean(false);

    public ByteBuffer take(final int size) {
        LOGGER.checkArgument(!this.inUse.get(), "The buffer was not released");
        // Example: take(100) allocates 100 bytes. After release, take(50) reuses that buffer with
        // limit 50. A later take(200) allocates a new 200-byte buffer.
        if (buffer == null || size > buffer.capacity()) {
            this.allocate(size);
        }

        // Resetting position to 0 and the limit to the requested size hides bytes left over from a
        // larger earlier use.
        buffer.rewind();
        buffer.limit(size);
        this.inUse.set(true);
        return buffer;
    }

    public void release() {
        LOGGER.checkArgument(this.inUse.getAndSet(false), "The buffer is not taken");
    }

    public boolean isInUse() {
        return inUse.get();
    }

    private void allocate(final int size) {
        this.buffer = BufferUtil.allocateNative(size);
    }
}
