// Stand-in for the game class net.minecraft.class_318 (intermediary name), the screenshot recorder: a plain stand-in
// written from the client's uses of it. A screenshot reads the render target's colour texture into an image (rows top
// down) and hands it to the callback; saved, it is written as screenshots/<date>.png in the game directory and the
// message naming the file goes to the receiver.
package net.minecraft;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL21;
import org.lwjgl.system.MemoryUtil;

public class class_318 {
    public static void method_1659(File a0, class_276 a1, Consumer<class_2561> a2) {
        method_22690(a0, null, a1, 1, a2);
    }
    public static void method_22690(File gameDirectory, String fileName, class_276 target, int downscaleFactor, Consumer<class_2561> receiver) {
        method_1663(target, image -> {
            File directory = new File(gameDirectory, "screenshots");
            directory.mkdir();
            File file = fileName == null ? method_1660(directory) : new File(directory, fileName);
            try (image) {
                image.method_4325(file);
                receiver.accept(class_2561.method_43469("screenshot.success", class_2561.method_43470(file.getName())));
            } catch (Exception e) {
                receiver.accept(class_2561.method_43469("screenshot.failure", e.getMessage()));
            }
        });
    }
    // The first free <date>.png, <date>_2.png, ... in the directory.
    private static File method_1660(File directory) {
        String date = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss", Locale.ROOT).format(new Date());
        for (int i = 1; ; i++) {
            File file = new File(directory, date + (i == 1 ? "" : "_" + i) + ".png");
            if (!file.exists()) {
                return file;
            }
        }
    }
    // The colour texture's pixels (GL's rows bottom up) read into an image, top down.
    public static void method_1663(class_276 a0, Consumer<class_1011> a1) {
        int width = a0.field_1482;
        int height = a0.field_1481;
        ByteBuffer pixels = MemoryUtil.memAlloc(width * height * 4);
        int bound = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int packBuffer = GL11.glGetInteger(GL21.GL_PIXEL_PACK_BUFFER_BINDING);
        try {
            GL21.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, 0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, ((class_10868) a0.method_30277()).method_68427());
            GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 4);
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            int[] abgr = new int[width * height];
            for (int y = 0; y < height; y++) {
                pixels.position((height - 1 - y) * width * 4);
                pixels.asIntBuffer().get(abgr, y * width, width);
            }
            a1.accept(new class_1011(width, height, abgr));
        } finally {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, bound);
            GL21.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, packBuffer);
            MemoryUtil.memFree(pixels);
        }
    }
}
