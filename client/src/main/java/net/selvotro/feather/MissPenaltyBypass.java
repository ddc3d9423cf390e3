/*
 * Declares a single method, feather$bypassMissPenalty, that takes one boolean flag.
 */
package net.selvotro.feather;

public interface MissPenaltyBypass {

    void feather$bypassMissPenalty(boolean bypass);

}
