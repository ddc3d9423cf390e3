package net.selvotro.feather;

/**
 * Hands out the texture handles that render graph passes use: imported existing textures,
 * transient textures declared by descriptor, and external buffers.
 */
public interface ResourceHandleFactory {
    TextureHandle importTexture(String name, Texture texture);

    TextureHandle declareTexture(String name, RhiTextureDesc descriptor);

    TextureHandle declareBuffer(BufferDescriptor descriptor);
}
