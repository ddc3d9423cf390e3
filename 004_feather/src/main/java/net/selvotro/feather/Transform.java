/*
 * Declares a transform with begin, end and flush calls, a size, and a way to map points.
 */
package net.selvotro.feather;

import org.joml.Vector3f;

public interface Transform {
    void flush();
    void begin();
    void end();
    int size();
    Vector3f transformPoint(float x, float y, float z);
}
