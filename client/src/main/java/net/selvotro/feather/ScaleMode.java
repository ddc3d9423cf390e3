/*
 * Two scaling choices, Normal and Stretch, with no behaviour of their own.
 */
package net.selvotro.feather;

public enum ScaleMode {
    Normal,
    Stretch;

    private ScaleMode() {
    }
}
