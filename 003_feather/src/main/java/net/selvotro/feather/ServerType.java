/*
 * Kinds of server that ServerDetector derives from the login address, with OTHER for any address
 * matching neither named host.
 */
package net.selvotro.feather;

public enum ServerType {
    HYPIXEL, HOPLITE, OTHER
}
