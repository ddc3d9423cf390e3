/*
 * Declares one hook that takes a boolean flag for bypassing the miss penalty.
 */
package net.selvotro.feather;

public interface MissPenaltyBypassable
{
    void feather$bypassMissPenalty(boolean flag);
}
