/*
 * Declares one method, rhiImmediateOffset, which returns a long.
 */
package net.selvotro.feather;

public interface ImmediateOffsetProvider {
   long rhiImmediateOffset();
}
