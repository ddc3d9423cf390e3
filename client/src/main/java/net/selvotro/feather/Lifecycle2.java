/*
 * Declares paired start and stop callbacks, which implementers must both define.
 */
package net.selvotro.feather;

public interface Lifecycle2 {
    void onStart();

    void onStop();
}
