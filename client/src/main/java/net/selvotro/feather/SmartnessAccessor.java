/*
 * Lets an object have its smartness switched on; SmartCache calls it on itself.
 */
package net.selvotro.feather;

public interface SmartnessAccessor {
    void feather$enableSmartness();
}
