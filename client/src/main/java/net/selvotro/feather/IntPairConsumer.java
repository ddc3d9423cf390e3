/*
 * Callback that takes two int values at once.
 */
package net.selvotro.feather;

public interface IntPairConsumer {
    void accept(int left, int right);
}
