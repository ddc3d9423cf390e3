/*
 * Single no-argument hook, feather$enableSmartness, with no result.
 */
package net.selvotro.feather;

public interface SmartnessEnabler {

    void feather$enableSmartness();
}
