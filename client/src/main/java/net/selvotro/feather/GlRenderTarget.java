/*
 * Holds a GL framebuffer with an RGBA8 color texture and, on request, a packed depth-stencil
 * texture, and labels them through DebugMarkers and GraphicsDebugBridge. Construction creates the
 * textures and attaches them with the default StateManager's framebuffer bindings saved and
 * restored. It then binds the framebuffer and clears color to zero, depth to 1 and stencil to 0.
 * Each clear runs between RenderPassState.startPass with this target and
 * RenderPassState.clearPass. depthTextureId is -1 whenever there is no depth texture.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import java.nio.ByteBuffer;

import static org.lwjgl.opengl.ARBFramebufferObject.GL_COLOR_ATTACHMENT0;
import static org.lwjgl.opengl.ARBFramebufferObject.GL_DEPTH24_STENCIL8;
import static org.lwjgl.opengl.ARBFramebufferObject.GL_DEPTH_STENCIL;
import static org.lwjgl.opengl.ARBFramebufferObject.GL_DEPTH_STENCIL_ATTACHMENT;
import static org.lwjgl.opengl.ARBFramebufferObject.GL_FRAMEBUFFER;
import static org.lwjgl.opengl.ARBFramebufferObject.GL_UNSIGNED_INT_24_8;
import static org.lwjgl.opengl.ARBFramebufferObject.glDeleteFramebuffers;
import static org.lwjgl.opengl.ARBFramebufferObject.glDeleteRenderbuffers;
import static org.lwjgl.opengl.ARBFramebufferObject.glFramebufferTexture2D;
import static org.lwjgl.opengl.ARBFramebufferObject.glGenFramebuffers;
import static org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT;
import static org.lwjgl.opengl.GL11.GL_DEPTH_BUFFER_BIT;
import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL11.GL_RGBA;
import static org.lwjgl.opengl.GL11.GL_RGBA8;
import static org.lwjgl.opengl.GL11.GL_STENCIL_BUFFER_BIT;
import static org.lwjgl.opengl.GL11.GL_TEXTURE;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE;
import static org.lwjgl.opengl.GL11.glBindTexture;
import static org.lwjgl.opengl.GL11.glDeleteTextures;
import static org.lwjgl.opengl.GL11.glGenTextures;
import static org.lwjgl.opengl.GL11.glTexImage2D;
import static org.lwjgl.opengl.GL11.glTexParameteri;

public class GlRenderTarget implements AutoCloseable, FramebufferHandle {

    private final int framebufferId;
    /**
     * Package-private so FramebufferRefresher can pass the current ids back to attachTextures.
     */
    int colorTextureId;
    /**
     * -1 means no depth texture. close and hasDepthTexture test for it, and resize recreates depth
     * only when it is not -1.
     */
    int depthTextureId = -1;
    private final String label;
    private int width;
    private int height;

    public GlRenderTarget(String label, int width, int height, boolean createDepth) {
        this.label = label;
        this.width = width;
        this.height = height;

        this.framebufferId = glGenFramebuffers();

        GraphicsDebugBridge.queueInsert(this.framebufferId, "Feather: " + this.label, 1000);

        this.colorTextureId = this.createColorTexture(width, height);

        if (createDepth) {
            this.depthTextureId = this.createDepthTexture(width, height);
        }

        // attachTextures binds this framebuffer itself and restores the earlier binding on exit,
        // so the bind below is needed to leave this target bound for labelling and clearBuffers.
        this.attachTextures(this.colorTextureId, this.depthTextureId);

        GlState.bindFramebuffer(GL_FRAMEBUFFER, this.framebufferId);
        DebugMarkers.setObjectLabel(GL_FRAMEBUFFER, this.framebufferId, "FFramebuffer: " + this.label);

        // Textures allocated with null data have undefined contents in GL, so every new target
        // starts cleared.
        this.clearBuffers();
    }

    @Override
    public void close() {
        glDeleteFramebuffers(this.framebufferId);
        glDeleteTextures(this.colorTextureId);
        if (this.depthTextureId != -1) {
            glDeleteRenderbuffers(this.depthTextureId);
        }
    }

    @Override
    public Object getHandle() {
        // Returns the target itself, whereas MinecraftFramebuffer returns the object it wraps.
        return this;
    }

    /**
     * Creates new textures at the new size, reattaches them and clears them. A target built
     * without depth stays without it. For example, resize(1280, 720) on a target with depth
     * replaces both ids.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        this.colorTextureId = this.createColorTexture(width, height);
        if (this.hasDepthTexture()) {
            this.depthTextureId = this.createDepthTexture(width, height);
        }

        this.attachTextures(this.colorTextureId, this.depthTextureId);
        this.clearBuffers();
    }

    public void clearWith(ColorValue color) {
        this.clearColor(color.red, color.green, color.blue, color.alpha);
    }

    /**
     * clear(0.25f) clears with (0.25, 0.25, 0.25, 0.25), so alpha takes the same value.
     */
    public void clear(float value) {
        this.clearColor(value, value, value, value);
    }

    public void clearColor(float r, float g, float b, float a) {
        // The ClearState carries only the float color; its stencil and int color flags stay off
        // and its depth is 1.
        RenderPassState.startPass(this, new ClearState().setColor(r, g, b, a));
        RenderPassState.clearPass();
    }

    private void clearBuffers() {
        int mask = GL_COLOR_BUFFER_BIT | GL_STENCIL_BUFFER_BIT | GL_DEPTH_BUFFER_BIT;
        // The clear values are set before _clear, so the mask below clears color to transparent
        // black, depth to 1 and stencil to 0.
        GlState.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GlState.clearDepth(1.0D);
        GlState.clearStencil(0);
        // No ClearState is passed here; the clear itself is the explicit _clear call between
        // startPass and clearPass.
        RenderPassState.startPass(this, null);
        GlStateManager._clear(mask);
        RenderPassState.clearPass();
    }

    void attachTextures(int colorTexture, int depthTexture) {
        // Bindings are saved first and restored last, so the framebuffer the caller had bound is
        // unchanged afterwards.
        DefaultStateManager.DEFAULT_INSTANCE.saveFramebufferBindings();
        GlState.bindFramebuffer(GL_FRAMEBUFFER, this.framebufferId);
        // A color id of -1 is logged with the label and leaves the color attachment unset; a depth
        // id of -1 is skipped without a message.
        if (colorTexture != -1) {
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorTexture, 0);
        } else {
            FeatherLog.FeatherLogger.errorFormatted("FeatherFramebuffer",
                    "Framebuffer has no color texture. ID: {}", this.label);
        }

        if (depthTexture != -1) {
            // The depth texture holds packed depth and stencil, so it goes to the combined
            // depth-stencil attachment point.
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_STENCIL_ATTACHMENT, GL_TEXTURE_2D, depthTexture, 0);
        }
        DefaultStateManager.DEFAULT_INSTANCE.restoreFramebufferBindings();
    }

    private int createColorTexture(int width, int height) {
        // recordTexture2D and restoreTextureUnit on the default StateManager bracket the
        // glBindTexture below.
        DefaultStateManager.DEFAULT_INSTANCE.recordTexture2D();

        int textureId = glGenTextures();
        GraphicsDebugBridge.queueMessage(textureId, "FFramebuffer: " + this.label + " (color texture)", 1000);
        glBindTexture(GL_TEXTURE_2D, textureId);
        // Null pixel data reserves width × height RGBA8 storage without uploading anything.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, (ByteBuffer) null);
        DebugMarkers.setObjectLabel(GL_TEXTURE, textureId, "FFramebuffer: " + this.label + " (color texture)");
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

        DefaultStateManager.DEFAULT_INSTANCE.restoreTextureUnit();

        return textureId;
    }

    protected int createDepthTexture(int width, int height) {
        DefaultStateManager.DEFAULT_INSTANCE.recordTexture2D();

        int textureId = glGenTextures();
        GraphicsDebugBridge.queueMessage(textureId, "FFramebuffer: " + this.label + " (depth texture)", 1000);
        glBindTexture(GL_TEXTURE_2D, textureId);
        // GL_DEPTH24_STENCIL8 packs 24 depth bits and 8 stencil bits per pixel, and GL pairs it
        // with the GL_DEPTH_STENCIL format and the GL_UNSIGNED_INT_24_8 type even when no data is
        // passed.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_DEPTH24_STENCIL8, width, height, 0, GL_DEPTH_STENCIL, GL_UNSIGNED_INT_24_8, (ByteBuffer) null);
        DebugMarkers.setObjectLabel(GL_TEXTURE, textureId, "FFramebuffer: " + this.label + " (depth texture)");
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

        DefaultStateManager.DEFAULT_INSTANCE.restoreTextureUnit();
        return textureId;
    }

    @Override
    public int getFramebufferId() {
        return this.framebufferId;
    }

    @Override
    public int getColorTextureId() {
        return this.colorTextureId;
    }

    @Override
    public int getDepthTextureId() {
        return this.depthTextureId;
    }

    public boolean hasDepthTexture() {
        return depthTextureId != -1;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    public static class FramebufferRefresher {

        @Deprecated
        public static void refresh(GlRenderTarget framebuffer) {
            // A null target is ignored; otherwise the current color and depth ids are attached
            // again.
            if (framebuffer == null) {
                return;
            }

            framebuffer.attachTextures(framebuffer.colorTextureId, framebuffer.depthTextureId);
        }
    }
}
