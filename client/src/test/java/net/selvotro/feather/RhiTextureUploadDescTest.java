package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * An upload region's shared depth-or-layer count, split for the texture it goes to as the transfer
 * queues split it.
 */
class RhiTextureUploadDescTest {

    @Test
    void anArrayUploadCoversItsLayersAtDepthOne() {
        TextureDesc array = TextureDesc.texture2dArray(16, 16, 4, TextureFormat2.RGBA8_UNORM).build();
        RhiTextureUploadDesc upload = RhiTextureUploadDesc.create2d(16, 16, TextureFormat2.RGBA8_UNORM).layer(1).layers(3).build();

        assertEquals(3, upload.layerCountFor(array));
        assertEquals(1, upload.depthFor(array));
    }

    @Test
    void aVolumeUploadCoversItsDepthInOneLayer() {
        TextureDesc volume = TextureDesc.texture3d(16, 16, 8, TextureFormat2.RGBA8_UNORM).build();
        RhiTextureUploadDesc upload = RhiTextureUploadDesc.createRegion3d(0, 0, 0, 2, 16, 16, 5, TextureFormat2.RGBA8_UNORM).build();

        assertEquals(5, upload.depthFor(volume));
        assertEquals(1, upload.layerCountFor(volume));
    }

    @Test
    void aCopiedCubeFaceUploadKeepsItsFaceAndCount() {
        RhiTextureUploadDesc upload = RhiTextureUploadDesc.createCubeFace(3, 0, 16, 16, TextureFormat2.RGBA8_UNORM).build();

        RhiTextureUploadDesc copy = upload.toBuilder().mipLevel(1).build();

        assertEquals(3, copy.getZOffsetOrLayer());
        assertEquals(1, copy.getDepthOrLayerCount());
    }
}
