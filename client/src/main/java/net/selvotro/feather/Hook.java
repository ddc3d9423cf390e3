package net.selvotro.feather;

/**
 * Callback that takes no arguments and returns nothing.
 */
public interface Hook {
    /**
     * Will be fired whenever the hook occurs.
     */
    void invoke();
}
