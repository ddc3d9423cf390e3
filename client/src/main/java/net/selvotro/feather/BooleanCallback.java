/*
 * Receives one primitive boolean, with no boxing as a Consumer of Boolean would need.
 */
package net.selvotro.feather;

public interface BooleanCallback {

    void accept(boolean value);
}
