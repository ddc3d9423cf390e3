/*
 * Single-method callback for counting presses through incrementPress.
 */
package net.selvotro.feather;

public interface PressCounter {
    void incrementPress();
}
