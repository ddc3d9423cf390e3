/*
 * Reads and overwrites the size fields of the object returned by
 * class_310.method_1551().method_22683(). Each getter returns one int from that object, fetched
 * anew on every call. Both resize methods funnel into applyResize, which writes the window and
 * framebuffer sizes through the WindowAccessor mixin interface and then calls method_15993 on the
 * class_310 instance.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.WindowAccessor;
import net.minecraft.class_276;
import net.minecraft.class_310;

public class WindowUtils {
    public static int getWindowWidth() {
        return class_310.method_1551().method_22683().method_4480();
    }

    public static int getWindowHeight() {
        return class_310.method_1551().method_22683().method_4507();
    }

    public static int getFramebufferWidth() {
        return class_310.method_1551().method_22683().method_4489();
    }

    public static int getFramebufferHeight() {
        return class_310.method_1551().method_22683().method_4506();
    }

    // Resize window and framebuffer by same width and heights
    public static void resize(int width, int height) {
        // Uses the same width and height for window and framebuffer.
        applyResize(width, height, width, height);
    }

    // Resize window and framebuffer by individually specified width and heights
    public static void resizeWithFramebuffer(
          int screenWidth,
          int screenHeight,
          int frameBufferWidth,
          int frameBufferHeight) {
        applyResize(
              screenWidth,
              screenHeight,
              frameBufferWidth,
              frameBufferHeight
        );
    }

    private static void applyResize(
          int screenWidth,
          int screenHeight,
          int frameBufferWidth,
          int frameBufferHeight) {
        // The cast goes through Object because the declared type does not implement
        // WindowAccessor; the mixin adds that interface at runtime.
        WindowAccessor windowAccessor =
              (WindowAccessor) (Object) class_310.method_1551()
                    .method_22683();
        windowAccessor.setWidth(screenWidth);
        windowAccessor.setHeight(screenHeight);
        windowAccessor.setFramebufferWidth(frameBufferWidth);
        windowAccessor.setFramebufferHeight(frameBufferHeight);
        // Called only after all four setters, so it sees the new values together.
        class_310.method_1551().method_15993();
    }

    private static void resizeRenderTargets(int width, int height) {
        class_310 client = class_310.method_1551();
        class_276 renderTarget = MinecraftHelper.getMainRenderTarget();
        renderTarget.method_1234(width, height);
        client.field_1773.method_3169(width, height);
    }
}
