/*
 * Receives a scale value and an offset value through two setters.
 */
package net.selvotro.feather;

public interface FloatChannelListener {
    void setScale(float scale);

    void setOffset(float offset);


}
