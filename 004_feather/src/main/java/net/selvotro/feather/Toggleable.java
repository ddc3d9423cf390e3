/*
 * Contract for objects whose enabled state is switched through a single setter.
 */
package net.selvotro.feather;

public interface Toggleable {

    void setEnabled(boolean enabled);
}
