/*
 * Save and restore pair that CustomStateStack calls on each registered state handler.
 */
package net.selvotro.feather;

public interface CustomState {
    void saveState();
    void restoreState();
}
