/*
 * Each vector is normalized once at class load and exposed read-only; (0.2, 1.0, -0.7) has length
 * about 1.237 and becomes about (0.162, 0.808, -0.566).
 */
package net.selvotro.feather;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Named constants for four light directions.
 * All directions are normalized.
 */
public final class LightDirections {
    public static final Vector3fc KEY_LIGHT = new Vector3f(0.2F, 1.0F, -0.7F).normalize();
    public static final Vector3fc FILL_LIGHT = new Vector3f(-0.2F, 1.0F, 0.7F).normalize();
    public static final Vector3fc RIM_LIGHT = new Vector3f(0.2F, -1.0F, 1.0F).normalize();
    public static final Vector3fc AMBIENT_LIGHT = new Vector3f(-0.2F, -1.0F, 0.0F).normalize();

    private LightDirections() {}
}
