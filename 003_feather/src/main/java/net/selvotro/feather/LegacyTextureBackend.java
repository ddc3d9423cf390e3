/*
 * Implements GlTextureBackend with classic bind-to-edit GL calls. Each operation follows the same
 * pattern: bindTexture2 notifies the StateManager and binds the texture, the GL call acts on the
 * bound target, and unbindTexture asks the StateManager to restore the binding. The storage
 * methods build a full mip chain with glTexImage calls that carry no data, halving each dimension
 * per level.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class LegacyTextureBackend implements GlTextureBackend {
    @Override
    public int createTexture(int target) {
        // glGenTextures only reserves a name; the texture gets its type the first time it is
        // bound, which the methods below do with a fixed target.
        return GL11.glGenTextures();
    }

    @Override
    public void getTextureParameters(int target, IntBuffer textures) {
        // Fills the buffer with new names; target is not used.
        GL11.glGenTextures(textures);
    }

    @Override
    public void deleteTexture(int texture) {
        GL11.glDeleteTextures(texture);
    }

    @Override
    public void deleteTextures(IntBuffer textures) {
        GL11.glDeleteTextures(textures);
    }

    @Override
    public void bindTextureUnit(StateManager state, int texture, int levels, int internalFormat, int width) {
        bindTexture2(state, texture, GL11.GL_TEXTURE_1D);
        int w = width;
        // Each level halves the width and never goes below 1. For example, width 10 with 4 levels
        // gives widths 10, 5, 2, 1.
        for (int i = 0; i < levels; i++) {
            // Null pixel data allocates the level without uploading anything.
            GL11.glTexImage1D(GL11.GL_TEXTURE_1D, i, internalFormat, w, 0, internalFormat, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            w = Math.max(1, w / 2);
        }
        unbindTexture(state, GL11.GL_TEXTURE_1D);
    }

    @Override
    public void textureStorage2D(StateManager state, int texture, int levels, int internalFormat, int width, int height) {
        bindTexture2(state, texture, GL11.GL_TEXTURE_2D);
        int w = width;
        int h = height;
        // Width and height are halved separately, each floored at 1. For example, 8x3 with 4
        // levels gives 8x3, 4x1, 2x1, 1x1.
        for (int i = 0; i < levels; i++) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, i, internalFormat, w, h, 0, internalFormat, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            w = Math.max(1, w / 2);
            h = Math.max(1, h / 2);
        }
        unbindTexture(state, GL11.GL_TEXTURE_2D);
    }

    @Override
    public void uploadTexture(StateManager state, int texture, int levels, int internalFormat, int width, int height, int depth) {
        bindTexture2(state, texture, GL12.GL_TEXTURE_3D);
        int w = width;
        int h = height;
        int d = depth;
        // Depth shrinks the same way, so a volume only 2 deep stays at depth 1 while width and
        // height keep halving.
        for (int i = 0; i < levels; i++) {
            GL12.glTexImage3D(GL12.GL_TEXTURE_3D, i, internalFormat, w, h, d, 0, internalFormat, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            w = Math.max(1, w / 2);
            h = Math.max(1, h / 2);
            d = Math.max(1, d / 2);
        }
        unbindTexture(state, GL12.GL_TEXTURE_3D);
    }

    @Override
    public void uploadTexture(StateManager state, int texture, int level, int xoffset, int width, int format, int type, ByteBuffer pixels) {
        bindTexture2(state, texture, GL11.GL_TEXTURE_1D);
        // Only the bound 1D texture is written, so the bind above must come first.
        GL11.glTexSubImage1D(GL11.GL_TEXTURE_1D, level, xoffset, width, format, type, pixels);
        unbindTexture(state, GL11.GL_TEXTURE_1D);
    }

    @Override
    public void uploadTexture(StateManager state, int texture, int level, int xoffset, int yoffset, int width, int height, int format, int type, ByteBuffer pixels) {
        bindTexture2(state, texture, GL11.GL_TEXTURE_2D);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, level, xoffset, yoffset, width, height, format, type, pixels);
        unbindTexture(state, GL11.GL_TEXTURE_2D);
    }

    @Override
    public void uploadTexture(StateManager state, int texture, int level, int xoffset, int yoffset, int zoffset, int width, int height, int depth, int format, int type, ByteBuffer pixels) {
        bindTexture2(state, texture, GL12.GL_TEXTURE_3D);
        GL12.glTexSubImage3D(GL12.GL_TEXTURE_3D, level, xoffset, yoffset, zoffset, width, height, depth, format, type, pixels);
        unbindTexture(state, GL12.GL_TEXTURE_3D);
    }

    @Override
    public void uploadTexture(StateManager state, int target, int texture, int level, int format, int type, ByteBuffer pixels) {
        // Here the caller supplies target, so this one path works for any texture type the read
        // accepts.
        bindTexture2(state, texture, target);
        // Reads the whole level into pixels while the texture is still bound.
        GL11.glGetTexImage(target, level, format, type, pixels);
        unbindTexture(state, target);
    }

    @Override
    public void bindTexture(StateManager state, int target, int texture) {
        bindTexture2(state, texture, target);
        // glGenerateMipmap acts on whatever is bound to target, which is why the bind and restore
        // surround it.
        ARBFramebufferObject.glGenerateMipmap(target);
        unbindTexture(state, target);
    }

    @Override
    public void textureParameteri(StateManager state, int target, int texture, int pname, int param) {
        bindTexture2(state, texture, target);
        // Sets the parameter on the bound texture, then the previous binding is restored.
        GL11.glTexParameteri(target, pname, param);
        unbindTexture(state, target);
    }

    @Override
    public void textureParameterf(StateManager state, int target, int texture, int pname, float param) {
        bindTexture2(state, texture, target);
        GL11.glTexParameterf(target, pname, param);
        unbindTexture(state, target);
    }

    @Override
    public float getTextureParameterf(StateManager state, int target, int texture, int pname) {
        bindTexture2(state, texture, target);
        // The value is read while the texture is bound and returned only after the restore.
        float v = GL11.glGetTexParameterf(target, pname);
        unbindTexture(state, target);
        return v;
    }

    @Override
    public int getTextureParameteri(StateManager state, int target, int texture, int pname) {
        bindTexture2(state, texture, target);
        int v = GL11.glGetTexParameteri(target, pname);
        unbindTexture(state, target);
        return v;
    }

    /**
     * The StateManager is notified before GlStateUtil rebinds target, and each public method pairs
     * this with one unbindTexture call.
     */
    private static void bindTexture2(StateManager state, int texture, int target) {
        state.recordTextureBinding(target);
        GlStateUtil.bindTexture(target, texture);
    }

    /**
     * target is not passed on, because restoreTextureBinding takes no arguments.
     */
    private static void unbindTexture(StateManager state, int target) {
        state.restoreTextureBinding();
    }
}
