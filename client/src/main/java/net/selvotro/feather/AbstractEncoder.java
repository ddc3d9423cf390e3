package net.selvotro.feather;

/**
 * Abstraction for image encoding with an optional completion callback.
 * <p>
 * The callback is invoked by {@link #updateProgress(int)} when it reports that no bytes
 * are left, i.e. when it returns {@code false}.
 */
public abstract class AbstractEncoder {
    /**
     * Callback invoked when {@link #updateProgress(int)} returns {@code false}.
     */
    protected Runnable completionCallback;

    /**
     * Gets the capacity of this encoder.
     *
     * @return the capacity in bytes
     */
    public abstract int getCapacity();

    /**
     * Writes a chunk of data into this encoder.
     *
     * @param index position to write at
     * @param data source array
     * @param offset starting position in the source array
     * @param length number of bytes to write
     */
    public abstract void writeChunk(int index, byte[] data, int offset, int length);

    /**
     * Fills the encoder from the given byte array.
     *
     * @param data the source byte array
     */
    public abstract void writeAll(byte[] data);

    /**
     * Sets the callback to be invoked when encoding completes.
     *
     * @param callback callback to invoke upon completion (can be null to clear)
     */
    public void setCompletionCallback(Runnable callback) {
        this.completionCallback = callback;
    }


    /**
     * Updates the encoding state.
     * <p>
     * Returns {@code true} while {@code availableBytes} is positive. Otherwise the
     * completion callback (if registered) is invoked and {@code false} is returned.
     *
     * @param availableBytes number of bytes still available
     * @return {@code true} if bytes remain, {@code false} otherwise
     */
    public boolean updateProgress(int availableBytes) {
        // Zero and negative counts both mean nothing is left.
        boolean shouldCopy = availableBytes > 0;

        // The callback runs on every call that finds nothing left, not once; two calls with 0 run
        // it twice.
        if (this.completionCallback != null && !shouldCopy) {
            this.completionCallback.run();
        }

        return shouldCopy;
    }

}
