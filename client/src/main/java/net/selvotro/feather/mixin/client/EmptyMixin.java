/*
 * Holds an empty class with no fields, methods or mixin annotations.
 */
package net.selvotro.feather.mixin.client;

public class EmptyMixin {}
