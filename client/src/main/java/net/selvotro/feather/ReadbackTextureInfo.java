package net.selvotro.feather;

import java.nio.ByteBuffer;

import lombok.Value;

/**
 * Describes a texture readback request: the source texture, a pre-allocated
 * destination buffer and the expected output format.
 */
@Value
public class ReadbackTextureInfo {
    /** The source texture to read back pixels from. */
    public TextureHandle sourceTexture;
    /** The destination buffer to receive the pixel data. */
    public ByteBuffer outputData;
    /** The pixel format layout expected in the output buffer. */
    public TextureFormat2 outputFormat;
}
