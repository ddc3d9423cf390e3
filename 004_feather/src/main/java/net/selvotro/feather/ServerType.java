/*
 * A plain enum of three server kinds, with no fields or methods.
 */
package net.selvotro.feather;

public enum ServerType {
    HYPIXEL, HOPLITE, OTHER
}
