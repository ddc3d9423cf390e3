package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;

/**
 * Handle to a GPU transfer.
 *
 * <p>Use {@link #isCompleted} for a non-blocking poll and {@link #join} to
 * block-wait.</p>
 */
@ApiStatus.NonExtendable
public interface TransferFuture {

    /** True when the transfer has completed. */
    default boolean isCompleted() {
        // A zero timeout polls without blocking.
        return this.waitNanos(0L);
    }

    /** Blocks until the transfer completes. */
    default void join() {
        // Long.MAX_VALUE nanoseconds serves as an unbounded wait; the returned flag is discarded.
        this.waitNanos(Long.MAX_VALUE);
    }

    /**
     * Attempt to wait on the backend transfer object.
     *
     * @param timeout The timeout, or zero to do a non-blocking poll.
     *
     * @return {@code true} if the transfer has completed, or {@code false} if the transfer is still pending.
     */
    boolean waitNanos(long timeout);

    /**
     * An already finished transfer. Every method returns at once without touching any backend
     * object.
     */
    TransferFuture COMPLETED = new TransferFuture() {
        @Override
        public boolean isCompleted() {
            return true;
        }

        @Override
        public void join() {}

        @Override
        public boolean waitNanos(final long timeout) {return true;}

        @Override
        public String toString() {
            return "RhiTransferFuture.COMPLETED";
        }
    };
}
