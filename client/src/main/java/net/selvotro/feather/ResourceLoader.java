/*
 * Declares three ways to load a texture into a TextureHandle, keyed by resource id or descriptor.
 */
package net.selvotro.feather;

public interface ResourceLoader {

	TextureHandle load(String resourceAsId, TextureView2 textureView);

	TextureHandle load(String resourceAsId, TextureDesc textureDesc);

	TextureHandle load(ResourceDescriptor descriptor);

}
