/*
 * Four plain mode constants with no fields or behavior of their own.
 */
package net.selvotro.feather;

public enum TunnelMode {
    Direct,
    Tunnel,
    Bubble,
    TunnelAndBubble;
}
