/*
 * AbstractEncoder backed by a plain byte array: the capacity is the array length.
 */
package net.selvotro.feather;

public class ByteArrayDataSource extends AbstractEncoder {

    private byte[] data;

    public ByteArrayDataSource(byte[] data) {
        this.data = data;
    }

    @Override
    public int getCapacity() {
        return data.length;
    }

    @Override
    public void writeChunk(int sourceOffset, byte[] destination, int destOffset, int length) {
        // arraycopy throws IndexOutOfBoundsException if the offsets or length reach past either
        // array.
        System.arraycopy(data, sourceOffset, destination, destOffset, length);
    }

    @Override
    public void writeAll(byte[] bytes) {
        // replaces the backing array instead of copying
        data = bytes;
    }
}
