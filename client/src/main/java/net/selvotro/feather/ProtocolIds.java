/*
 * Holds three long constants, 0x10 to 0x12; the last is marked deprecated.
 */
package net.selvotro.feather;

/**
 * Protocol ids.
 */
public class ProtocolIds {
    public static final long STATE_ONE = 0x10;

    public static final long STATE_TWO = 0x11;

    @Deprecated
    public static final long STATE_THREE = 0x12;
}
