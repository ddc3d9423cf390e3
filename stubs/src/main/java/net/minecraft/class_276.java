// Stand-in for the game class net.minecraft.class_276 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
// A render target: its colour texture (and depth texture, when it has depth) with a view of each, made through the
// game's GPU device at its size.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL45;

public class class_276 {
    public boolean field_1478;
    public int field_1481;
    public int field_1482;
    protected String field_56738;
    private GpuTexture colorTexture;
    private GpuTexture depthTexture;
    private GpuTextureView colorView;
    private GpuTextureView depthView;
    public class_276() {}
    public class_276(String label, boolean useDepth) {
        field_56738 = label;
        field_1478 = useDepth;
    }
    // A new size: the textures and views made again.
    public void method_1234(int width, int height) {
        method_1238();
        field_1482 = width;
        field_1481 = height;
        colorTexture = RenderSystem.getDevice().createTexture(field_56738 + " / Color", 15, TextureFormat.RGBA8, width, height, 1, 1);
        colorView = RenderSystem.getDevice().createTextureView(colorTexture);
        if (field_1478) {
            depthTexture = RenderSystem.getDevice().createTexture(field_56738 + " / Depth", 15, TextureFormat.DEPTH32, width, height, 1, 1);
            depthView = RenderSystem.getDevice().createTextureView(depthTexture);
        }
    }
    // The textures and views released.
    public void method_1238() {
        for (GpuTextureView view : new GpuTextureView[] {colorView, depthView}) {
            if (view != null) {
                view.close();
            }
        }
        for (GpuTexture texture : new GpuTexture[] {colorTexture, depthTexture}) {
            if (texture != null) {
                texture.close();
            }
        }
        colorTexture = depthTexture = null;
        colorView = depthView = null;
    }
    // The game's blit to the window (blitToScreen), at the end of its frame: the colour texture copied to the window's
    // framebuffer at the target's size, with no scissor.
    public void method_1237() {
        boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        int read = GL45.glCreateFramebuffers();
        GL45.glNamedFramebufferTexture(read, GL30.GL_COLOR_ATTACHMENT0, ((class_10868) colorTexture).method_68427(), 0);
        GL45.glBlitNamedFramebuffer(read, 0, 0, 0, field_1482, field_1481, 0, 0, field_1482, field_1481, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GL30.glDeleteFramebuffers(read);
        if (scissor) {
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
        }
    }
    public GpuTexture method_30277() { return colorTexture; }
    public GpuTexture method_30278() { return depthTexture; }
    public GpuTextureView method_71639() { return colorView; }
    public GpuTextureView method_71640() { return depthView; }
}
