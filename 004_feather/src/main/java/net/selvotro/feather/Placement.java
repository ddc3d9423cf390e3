/*
 * Plain mutable holder for an origin point, an anchor point and an angle.
 */
package net.selvotro.feather;

public class Placement {

    public Point origin;
    public Point anchor;
    public float angle;

}
