package net.selvotro.feather;

/**
 * Read access to an on/off state.
 */
public interface Enableable {
    boolean isEnabled();
}
