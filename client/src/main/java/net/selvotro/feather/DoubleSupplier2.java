/*
 * An interface with one method that returns a double when called.
 */
package net.selvotro.feather;

public interface DoubleSupplier2 {
    double getValue();
}
