/*
 * Declares an empty public class with no fields or methods.
 */
package net.selvotro.feather;

public class UnsetUniform {
}
