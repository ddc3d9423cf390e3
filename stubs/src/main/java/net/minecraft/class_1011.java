// Stand-in for the game class net.minecraft.class_1011 (intermediary name), an image in memory: a plain stand-in written
// from the client's uses of it. It holds its size and pixels (ABGR, rows top down) and writes itself as a PNG.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] abgr;
    class_1011(int width, int height, int[] abgr) {
        this.width = width;
        this.height = height;
        this.abgr = abgr;
    }
    public static class_1011 method_4309(InputStream a) { return null; }
    public void close() {}
    public int method_4307() { return width; }
    public int method_4323() { return height; }
    // Written as an opaque PNG.
    public void method_4325(java.io.File a0) throws java.io.IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < abgr.length; i++) {
            int p = abgr[i];
            image.setRGB(i % width, i / width, (p & 0xFF) << 16 | p & 0xFF00 | p >>> 16 & 0xFF);
        }
        ImageIO.write(image, "PNG", a0);
    }
    public int[] method_48463() { return abgr.clone(); }
}
