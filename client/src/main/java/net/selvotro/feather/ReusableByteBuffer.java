package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One direct byte buffer that is kept between uses and only grows: acquire hands it out sized to
 * the request and marks it in use until release.
 */
class ReusableByteBuffer {
    private ByteBuffer buffer;
    private boolean inUse;

    public ByteBuffer acquire(int requiredSize) {
        if (this.buffer == null || this.buffer.capacity() < requiredSize) {
            this.buffer = ByteBuffer.allocateDirect(requiredSize).order(ByteOrder.nativeOrder());
        }
        this.inUse = true;
        this.buffer.clear().limit(requiredSize);
        return this.buffer;
    }

    public void release() {
        this.inUse = false;
    }

    public boolean isInUse() {
        return this.inUse;
    }
}
