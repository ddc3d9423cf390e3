/*
 * Possible sources for a channel value: identity, constant zero or one, or R, G, B or A.
 */
package net.selvotro.feather;

public enum ChannelSource {
	IDENTITY,
	ZERO,
	ONE,
	R,
	G,
	B,
	A;
}
