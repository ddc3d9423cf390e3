/*
 * Serves bytes from an in-memory array that readInto copies ranges from, while writeBytes replaces
 * the array instead of appending.
 */
package net.selvotro.feather;

public class ByteArrayInput extends ByteSource {

    private byte[] data;

    public ByteArrayInput(byte[] data) {
        this.data = data;
    }

    @Override
    public int available() {
        // Reports the whole array length and ignores any reads already made.
        return this.data.length;
    }

    @Override
    public void readInto(int srcPos, byte[] destination, int destPos, int readLength) {
        System.arraycopy(this.data, srcPos, destination, destPos, readLength);
    }

    @Override
    public void writeBytes(byte[] data) {
        this.data = data;
    }
}
