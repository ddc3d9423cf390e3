/*
 * Exposes a TextureView2 for the light texture through one feather$-prefixed getter.
 */
package net.selvotro.feather;

public interface LightTextureViewAccess {
    TextureView2 feather$getLightTextureView();
}
