/*
 * Single-method interface yielding a double, so a lambda can implement it.
 */
package net.selvotro.feather;

public interface ValueSupplier {

    double getValue();
}
