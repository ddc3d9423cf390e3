/*
 * Holds four fixed light direction vectors. normalize() scales each constructor vector in place to
 * unit length before it is stored.
 */
package net.selvotro.feather;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class LightDirections {
   public static final Vector3fc LIGHT_DIRECTION_0 = new Vector3f(0.2F, 1.0F, -0.7F).normalize();
   public static final Vector3fc LIGHT_DIRECTION_1 = new Vector3f(-0.2F, 1.0F, 0.7F).normalize();
   public static final Vector3fc LIGHT_DIRECTION_2 = new Vector3f(0.2F, -1.0F, 1.0F).normalize();
   public static final Vector3fc LIGHT_DIRECTION_3 = new Vector3f(-0.2F, -1.0F, 0.0F).normalize();

   private LightDirections() {
   }
}
