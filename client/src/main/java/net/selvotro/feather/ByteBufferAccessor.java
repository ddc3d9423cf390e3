/*
 * Adapts a ByteBuffer to AbstractByteSink by delegating indexed copies and whole-array writes at
 * offset zero to BufferUtil.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

public class ByteBufferAccessor extends AbstractByteSink {
    private final ByteBuffer buffer;

    public ByteBufferAccessor(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int getAvailable() {
        // Reports the buffer's total capacity, ignoring its position and limit.
        return this.buffer.capacity();
    }

    @Override
    public void write(int index, byte[] src, int srcIndex, int length) {
        BufferUtil.readBytes(this.buffer, index, src, srcIndex, length);
    }

    @Override
    public void writeBuffer(byte[] buffer) {
        BufferUtil.writeBytes(this.buffer, 0, buffer);
    }
}
