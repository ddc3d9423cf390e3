package net.selvotro.feather;

/**
 * The per-phase batch data a batch packet holds.
 */
public interface BatchEntry {
}
