/*
 * Base for byte sinks that can hold a close callback. handleReadResult treats any read count of
 * zero or below as the end of data, runs the callback if one is set, and returns whether bytes
 * arrived.
 */
package net.selvotro.feather;

public abstract class AbstractByteSink {
    protected Runnable closeCallback;

    public abstract int getAvailable();

    public abstract void write(int code, byte[] buffer, int offset, int length);

    public abstract void writeBuffer(byte[] buffer);

    public void setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
    }

    public boolean handleReadResult(int bytesRead) {
        boolean hasData = bytesRead > 0;
        if (this.closeCallback != null && !hasData) {
            this.closeCallback.run();
        }
        return hasData;
    }
}
