// Stand-in for the WebP binding's net.selvotro.fwebp.WebPImage: the encoded bytes of a WebP file (RIFF container,
// "WEBP" form).
package net.selvotro.fwebp;

import java.nio.charset.StandardCharsets;

public final class WebPImage {
    private final byte[] data;

    public WebPImage(byte[] data) throws WebPException {
        if (data == null || data.length < 12
                || !"RIFF".equals(new String(data, 0, 4, StandardCharsets.US_ASCII))
                || !"WEBP".equals(new String(data, 8, 4, StandardCharsets.US_ASCII))) {
            throw new WebPException("Not a WebP file");
        }
        this.data = data;
    }

    byte[] data() {
        return this.data;
    }
}
