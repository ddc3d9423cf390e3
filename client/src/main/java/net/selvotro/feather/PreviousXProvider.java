/*
 * Declares getPrevX, one accessor returning a double, for implementing types.
 */
package net.selvotro.feather;

public interface PreviousXProvider {

    double getPrevX();
}
