/*
 * Lets callers read an integer light texture id from the implementing object.
 */
package net.selvotro.feather;

public interface LightTextureAccess {
    int feather$getLightTextureId();
}
