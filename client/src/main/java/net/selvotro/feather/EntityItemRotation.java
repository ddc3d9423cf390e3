/*
 * Lets a dropped-item entity hold a rotation vector, which the item renderer writes while the item
 * spins and reads back after it lands.
 */
package net.selvotro.feather;

public interface EntityItemRotation {
    Vector3f2 feather$getRotation();

    void feather$setRotation(Vector3f2 rotation);

    void feather$setRotation(float x, float y, float z);

    void feather$addRotation(Vector3f2 rotation);

    void feather$addRotation(float x, float y, float z);
}
