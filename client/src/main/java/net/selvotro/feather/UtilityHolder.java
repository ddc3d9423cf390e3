/*
 * Holds no members, and the private constructor prevents instantiation.
 */
package net.selvotro.feather;

public final class UtilityHolder {

    private UtilityHolder() {}
}
