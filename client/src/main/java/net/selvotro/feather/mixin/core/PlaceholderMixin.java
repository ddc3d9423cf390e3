/*
 * Declares an empty class with no mixin annotation, so it targets nothing.
 */
package net.selvotro.feather.mixin.core;

public class PlaceholderMixin {}
