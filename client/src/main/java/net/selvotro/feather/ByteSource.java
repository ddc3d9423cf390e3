/*
 * Abstract positional byte source whose subclasses implement reads, writes and availability;
 * handleBytesRead runs the optional end callback when a read count is zero or less.
 */
package net.selvotro.feather;

public abstract class ByteSource {
    protected Runnable onEnd;

    public abstract void readInto(int pos, byte[] buffer, int offset, int count);

    public abstract int available();

    public abstract void writeBytes(byte[] bytes);

    public void setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    public boolean handleBytesRead(int i) {
        boolean available = i > 0;

        if(onEnd != null && !available) {
            onEnd.run();
        }

        return available;
    }
}
