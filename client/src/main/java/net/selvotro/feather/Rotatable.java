/*
 * Gets, sets and adds to a Vector3f2 rotation. The setters and adders each accept either a vector
 * or three separate float components.
 */
package net.selvotro.feather;

public interface Rotatable {
  Vector3f2 feather$getRotation();

  void feather$setRotation(final Vector3f2 rotation);

  void feather$setRotation(final float x, final float y, final float z);

  void feather$addRotation(final Vector3f2 rotation);

  void feather$addRotation(final float x, final float y, final float z);
}
