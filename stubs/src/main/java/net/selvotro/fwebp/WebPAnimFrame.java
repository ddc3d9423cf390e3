// Stand-in for the WebP binding's net.selvotro.fwebp.WebPAnimFrame: one frame of the whole canvas, as RGBA bytes
// (4 per pixel, rows top to bottom) in a direct buffer, and how long it shows in milliseconds.
package net.selvotro.fwebp;

import java.nio.ByteBuffer;

public final class WebPAnimFrame {
    private final ByteBuffer pixels;
    private final int duration;

    WebPAnimFrame(ByteBuffer pixels, int duration) {
        this.pixels = pixels;
        this.duration = duration;
    }

    public ByteBuffer getPixels() {
        return this.pixels;
    }

    public int getDuration() {
        return this.duration;
    }
}
