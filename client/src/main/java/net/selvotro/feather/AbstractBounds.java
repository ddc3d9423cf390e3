/*
 * Adds four abstract int accessors, for x, y, width and height, to AbstractHudElement.
 */
package net.selvotro.feather;

public abstract class AbstractBounds extends AbstractHudElement {

    public abstract int getX();

    public abstract int getY();

    public abstract int getWidth();

    public abstract int getHeight();

}
