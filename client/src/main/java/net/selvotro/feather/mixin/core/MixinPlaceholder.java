/*
 * Empty class with no members and no @Mixin annotation, so it targets nothing.
 */
package net.selvotro.feather.mixin.core;

public class MixinPlaceholder {
}
