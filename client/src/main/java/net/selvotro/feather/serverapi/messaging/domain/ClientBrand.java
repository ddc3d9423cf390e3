package net.selvotro.feather.serverapi.messaging.domain;

/**
 * The client's brand, sent by name.
 */
public enum ClientBrand {
    DAWN,
    DAWN_MCPVP
}
