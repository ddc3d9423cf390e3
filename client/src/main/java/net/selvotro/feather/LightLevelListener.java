/*
 * Callback that receives the texture handle prepared for a given light level.
 */
package net.selvotro.feather;

public interface LightLevelListener {
    void onLightLevelTexture(int level, TextureHandle handle);
}
