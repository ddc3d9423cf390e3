/*
 * Contract for anything that can report whether it is enabled.
 */
package net.selvotro.feather;

public interface Toggleable2 {
    boolean enabled();
}
