// Stand-in for the game class net.minecraft.class_1049 (intermediary name), a texture read from a resource: a plain
// stand-in written from the client's uses of it; loaded, it reads the PNG at assets/<namespace>/<path> from the class
// path (a blank 1x1 image where there is none) into a GPU texture and view made through the game's device.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.TextureFormat;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL45;
import org.lwjgl.system.MemoryUtil;

public class class_1049 extends class_1044 {
    private class_2960 location;
    public class_1049() {}
    public class_1049(class_2960 a) { location = a; }

    void load() {
        BufferedImage image;
        try (InputStream in = class_1049.class.getResourceAsStream("/assets/" + location.method_12836() + "/" + location.method_12832())) {
            image = in != null ? ImageIO.read(in) : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int width = image.getWidth(), height = image.getHeight();
        field_56974 = RenderSystem.getDevice().createTexture(location.toString(), 5, TextureFormat.RGBA8, width, height, 1, 1);
        field_60597 = RenderSystem.getDevice().createTextureView(field_56974);
        ByteBuffer pixels = MemoryUtil.memAlloc(width * height * 4);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        pixels.flip();
        GL45.glTextureSubImage2D(((class_10868) field_56974).method_68427(), 0, 0, 0, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        MemoryUtil.memFree(pixels);
    }
}
