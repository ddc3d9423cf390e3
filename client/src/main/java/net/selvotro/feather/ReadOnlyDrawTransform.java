package net.selvotro.feather;

/**
 * A DrawTransform without an attached draw context
 */
public interface ReadOnlyDrawTransform extends DrawTransform {
}
