package net.selvotro.feather;

/**
 * Write access to a three-component float vector; the third component is written through
 * setScale.
 */
public interface Positionable {
    void setX(float x);

    void setY(float y);

    void setScale(float z);

    void setTranslation(float x, float y, float z);
}
