package net.selvotro.feather;

/**
 * Failure of a scheduled render operation that ran past its timeout, either still queued or
 * while running.
 */
public class OperationTimeoutException extends RuntimeException {
    public OperationTimeoutException(String operation, long timeoutMs, boolean queued) {
        super(operation + (queued ? " timed out in the queue after " : " timed out after ") + timeoutMs + " ms");
    }
}
