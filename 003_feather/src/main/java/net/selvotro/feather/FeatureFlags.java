/*
 * Holds three long flag constants; the last is deprecated.
 */
package net.selvotro.feather;

public class FeatureFlags {

    public static final long FLAG_FIRST = 0x10;

    public static final long FLAG_SECOND = 0x11;

    @Deprecated
    public static final long FLAG_THIRD = 0x12;

}
