package net.selvotro.feather;

/**
 * Marker type with no methods. IdPayload implements it with a single int.
 */
public interface CosmeticPayload {
}
