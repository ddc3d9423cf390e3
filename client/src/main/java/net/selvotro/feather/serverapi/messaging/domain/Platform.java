package net.selvotro.feather.serverapi.messaging.domain;

/**
 * The mod loader the client runs on, sent in the hello by ordinal.
 */
public enum Platform {
    FABRIC
}
