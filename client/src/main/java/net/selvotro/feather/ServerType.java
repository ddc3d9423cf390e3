/*
 * Fixed set of three server kinds; the declaration order sets the ordinals.
 */
package net.selvotro.feather;

public enum ServerType {
	HYPIXEL, HOPLITE, OTHER
}
