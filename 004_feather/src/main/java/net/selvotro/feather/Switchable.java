/*
 * Exposes a single on/off state through enabled().
 */
package net.selvotro.feather;

public interface Switchable {

    boolean enabled();
}
