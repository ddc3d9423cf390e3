/*
 * Static byte and nanosecond budget tracker shared by all callers: tryConsume and addNanos
 * accumulate usage, the setters can only lower a budget, and reset zeroes usage and restores the
 * defaults.
 */
package net.selvotro.feather;

public final class TransferLimiter {

    /**
     * 2,097,152 bytes is 2 MiB; the nanosecond default of 2,000,000 is 2 ms.
     */
    public static final long DEFAULT_BYTE_BUDGET = 2_097_152;
    public static final long DEFAULT_NANO_BUDGET = 2_000_000;

    private static long byteBudget = DEFAULT_BYTE_BUDGET;
    private static long bytesUsed;
    private static boolean exceeded;
    private static long nanoBudget = DEFAULT_NANO_BUDGET;
    private static long nanosUsed;

    private TransferLimiter() {}

    /**
     * exceeded is not cleared here; only consumeExceeded clears it.
     */
    public static void reset() {
        bytesUsed = 0;
        byteBudget = DEFAULT_BYTE_BUDGET;
        nanosUsed = 0;
        nanoBudget = DEFAULT_NANO_BUDGET;
    }

    public static void setByteBudget(long bytes) {
        byteBudget = Math.min(byteBudget, bytes);
    }

    public static boolean tryConsume(long bytes) {
        // The first consume after a reset always succeeds: with the default budget a
        // 3,000,000-byte request passes because bytesUsed is 0, and the next request of any
        // non-negative size then fails and sets exceeded.
        if (bytesUsed > 0 && bytesUsed + bytes > byteBudget) {
            exceeded = true;
            return false;
        }
        bytesUsed += bytes;
        return true;
    }

    public static boolean hasNanoBudget() {
        return nanosUsed < nanoBudget;
    }

    public static void addNanos(long nanos) {
        nanosUsed += nanos;
    }

    public static void setNanoBudget(long nanos) {
        nanoBudget = Math.min(nanoBudget, nanos);
    }

    public static void markExceeded() {
        exceeded = true;
    }

    public static boolean consumeExceeded() {
        boolean was = exceeded;
        exceeded = false;
        return was;
    }
}
