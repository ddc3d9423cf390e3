package net.selvotro.feather;

/**
 * How a routed event travels, and which pass a handler listens to: Tunnel runs from the root down
 * to the source, Bubble from the source up to the root, Direct reaches the source alone.
 */
public enum RouteMode {
    Direct,
    Tunnel,
    Bubble,
    TunnelAndBubble
}
