/*
 * Lists three ways to draw polygons: filled, as lines, or as points.
 */
package net.selvotro.feather;

public enum PolygonMode {
    FILL,
    LINE,
    POINT
}
