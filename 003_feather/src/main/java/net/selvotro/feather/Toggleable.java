/*
 * Lets a component be switched on or off with a single call.
 */
package net.selvotro.feather;

public interface Toggleable {
    void setEnabled(boolean enabled);
}
