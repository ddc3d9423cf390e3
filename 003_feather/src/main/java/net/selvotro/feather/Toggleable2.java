/*
 * Lets a type answer one question: whether it is currently enabled.
 */
package net.selvotro.feather;

public interface Toggleable2 {
  boolean enabled();
}
