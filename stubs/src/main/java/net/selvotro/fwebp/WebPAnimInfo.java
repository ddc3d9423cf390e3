// Stand-in for the WebP binding's animation info: the frame count and canvas size of an animated WebP image.
package net.selvotro.fwebp;

public final class WebPAnimInfo {
    private final int frameCount;
    private final int canvasWidth;
    private final int canvasHeight;

    WebPAnimInfo(int frameCount, int canvasWidth, int canvasHeight) {
        this.frameCount = frameCount;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public int getCanvasWidth() {
        return this.canvasWidth;
    }

    public int getCanvasHeight() {
        return this.canvasHeight;
    }
}
