/*
 * Marker interface with no members; implementing it only tags a type.
 */
package net.selvotro.feather;

public interface CosmeticTag {}
