/*
 * Empty class in the mixin package with no annotations, fields or methods.
 */
package net.selvotro.feather.mixin.client;

public class EmptyClientMixin {}
