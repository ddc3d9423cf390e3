/*
 * Callback that receives one chunk's start and size from forEachSpan.
 */
package net.selvotro.feather;

public interface SpanConsumer {
    void accept(int i, int k);
}
