package net.selvotro.feather;

/**
 * The Toggleable interface defines a generic contract for objects that can be enabled or disabled.
 *
 */
public interface Toggleable {

    /**
     * Returns whether the object is currently enabled.
     *
     * @return true if the object is enabled, false otherwise.
     */
    boolean enabled();
}
