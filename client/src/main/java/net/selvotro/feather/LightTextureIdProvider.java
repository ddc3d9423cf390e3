/*
 * Interface with one method that returns an int id through feather$getLightTextureId.
 */
package net.selvotro.feather;

public interface LightTextureIdProvider {

    int feather$getLightTextureId();
}
