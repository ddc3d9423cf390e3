package net.selvotro.feather;

import java.nio.ByteBuffer;

/**
 * Capacity is the wrapped buffer's full capacity, not its remaining bytes. Writes are delegated to
 * BufferUtil.writeBytes.
 */
public class ByteBufferSource extends AbstractEncoder {

    private final ByteBuffer buffer;

    public ByteBufferSource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int getCapacity() {
        return buffer.capacity();
    }

    @Override
    public void writeChunk(int offset, byte[] data, int start, int length) {
        BufferUtil.writeBytes(buffer, offset, data, start, length);
    }

    @Override
    public void writeAll(byte[] buffer) {
        // writeAll always starts at offset 0 of the wrapped buffer.
        BufferUtil.writeBytes(this.buffer, 0, buffer);
    }
}
