/*
 * Wraps a byte array as an AbstractByteSink: write copies bytes out of the array into the caller's
 * buffer, and writeBuffer swaps in a new array by reference.
 */
package net.selvotro.feather;

public class ByteArrayDataSource extends AbstractByteSink {

  private byte[] data;

  public ByteArrayDataSource(byte[] data) {
    this.data = data;
  }

  @Override
  public int getAvailable() {
    return data.length;
  }

  @Override
  public void write(int offset, byte[] buffer, int start, int length) {
    System.arraycopy(data, offset, buffer, start, length);
  }

  @Override
  public void writeBuffer(byte[] buffer) {
    data = buffer;
  }
}
