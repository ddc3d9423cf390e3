/*
 * Callback that receives a stream of primitive boolean values, one per call.
 */
package net.selvotro.feather;

public interface BooleanObserver {
    void onNext(boolean value);
}
