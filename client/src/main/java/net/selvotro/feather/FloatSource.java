package net.selvotro.feather;

/**
 * Read access to a three-component float vector; the third component is read through value().
 */
public interface FloatSource {
    float getX();

    float getY();

    float value();
}
