/*
 * Adds a rotation setter and a 3D translation setter to the scale and offset setters.
 */
package net.selvotro.feather;

public interface Float3ChannelListener extends FloatChannelListener {
    void setRotation(float rotation);

    void setTranslation(float x, float y, float z);

}
