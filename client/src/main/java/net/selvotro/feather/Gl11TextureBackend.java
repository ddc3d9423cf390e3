/*
 * Implements the texture backend with bind-to-edit OpenGL: each editing or query operation binds
 * the texture on a target through bindTextureState, issues the target-based call, then calls
 * unbindTextureState. The RenderStateListener is used around those calls, so every method except
 * create and delete needs a non-null one. Storage is allocated level by level with glTexImage and
 * null data, because there is no immutable storage call here. glGenTextures only reserves names,
 * so the target given to createTexture is ignored and becomes fixed on first bind.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class Gl11TextureBackend implements TextureBackend {

    @Override
    public int createTexture(int parameter) {
        return GL11.glGenTextures();
    }

    @Override
    public void createTextures(int parameter, IntBuffer ids) {
        GL11.glGenTextures(ids);
    }

    @Override
    public void deleteTexture(int id) {
        GL11.glDeleteTextures(id);
    }

    @Override
    public void deleteTextures(IntBuffer ids) {
        GL11.glDeleteTextures(ids);
    }

    @Override
    public void storeImage(RenderStateListener callback, int id, int levels, int internalFormat, int width, int format, int type) {
        bindTextureState(callback, id, GL11.GL_TEXTURE_1D);

        // Allocates every mip level with empty data, halving the size each level.
        for (int level = 0, w = width; level < levels; level++, w = Math.max(1, w / 2)) {
            // A null buffer reserves the level without copying any data; border is always 0.
            GL11.glTexImage1D(GL11.GL_TEXTURE_1D, level, internalFormat, w, 0, format, type, (ByteBuffer) null);
        }

        unbindTextureState(callback, GL11.GL_TEXTURE_1D);

    }

    @Override
    public void storeImage2D(RenderStateListener callback, int id, int levels, int internalFormat, int width, int height, int format, int type) {
        bindTextureState(callback, id, GL11.GL_TEXTURE_2D);

        // Example: 100x40 with 4 levels allocates 100x40, 50x20, 25x10 and 12x5, while 4x1 gives
        // 4x1, 2x1, 1x1, 1x1 because Math.max holds a side at 1. A levels value of 0 allocates
        // nothing.
        for (int level = 0, w = width, h = height; level < levels; level++, w = Math.max(1, w / 2), h = Math.max(1, h / 2)) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level, internalFormat, w, h, 0, format, type, (ByteBuffer) null);
        }

        unbindTextureState(callback, GL11.GL_TEXTURE_2D);
    }

    @Override
    public void storeImage3D(RenderStateListener callback, int id, int levels, int internalFormat, int width, int height, int depth, int format, int type) {
        bindTextureState(callback, id, GL12.GL_TEXTURE_3D);

        for (int level = 0, w = width, h = height, d = depth; level < levels; level++, w = Math.max(1, w / 2), h = Math.max(1, h / 2), d = Math.max(1, d / 2)) {
            GL12.glTexImage3D(GL12.GL_TEXTURE_3D, level, internalFormat, w, h, d, 0, format, type, (ByteBuffer) null);
        }

        unbindTextureState(callback, GL12.GL_TEXTURE_3D);
    }

    @Override
    public void uploadSubImage(RenderStateListener callback, int target, int id, int level, int format, int type, ByteBuffer pixels) {
        bindTextureState(callback, id, target);
        // Reads the entire level of the bound texture into pixels, so pixels must be large enough
        // for that whole level in the given format and type.
        GL11.glGetTexImage(target, level, format, type, pixels);
        unbindTextureState(callback, target);
    }

    @Override
    public void uploadImage(RenderStateListener callback, int id, int level, int offsetX, int width, int format, int type, ByteBuffer pixels) {
        bindTextureState(callback, id, GL11.GL_TEXTURE_1D);
        // Replaces a region of a level that storeImage has already allocated; a region outside
        // that level is a GL error.
        GL11.glTexSubImage1D(GL11.GL_TEXTURE_1D, level, offsetX, width, format, type, pixels);
        unbindTextureState(callback, GL11.GL_TEXTURE_1D);
    }

    @Override
    public void uploadImage2D(RenderStateListener callback, int id, int level, int offsetX, int offsetY, int width, int height, int format, int type, ByteBuffer pixels) {
        bindTextureState(callback, id, GL11.GL_TEXTURE_2D);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, level, offsetX, offsetY, width, height, format, type, pixels);
        unbindTextureState(callback, GL11.GL_TEXTURE_2D);
    }

    @Override
    public void uploadImage3D(RenderStateListener callback, int id, int level, int offsetX, int offsetY, int offsetZ, int width, int height, int depth, int format, int type, ByteBuffer pixels) {
        bindTextureState(callback, id, GL12.GL_TEXTURE_3D);
        GL12.glTexSubImage3D(GL12.GL_TEXTURE_3D, level, offsetX, offsetY, offsetZ, width, height, depth, format, type, pixels);
        unbindTextureState(callback, GL12.GL_TEXTURE_3D);
    }

    @Override
    public void setLodBias(RenderStateListener callback, int target, int id, int parameter, float value) {
        bindTextureState(callback, id, target);
        GL11.glTexParameterf(target, parameter, value);
        unbindTextureState(callback, target);
    }

    @Override
    public void setParameters(RenderStateListener callback, int target, int id, int parameter, int value) {
        bindTextureState(callback, id, target);
        GL11.glTexParameteri(target, parameter, value);
        unbindTextureState(callback, target);
    }

    @Override
    public void generateMipmaps(RenderStateListener callback, int target, int id) {
        bindTextureState(callback, id, target);
        // glGenerateMipmap works on the texture bound to target, so it must come after the bind;
        // it builds the lower levels from the base level.
        ARBFramebufferObject.glGenerateMipmap(target);
        unbindTextureState(callback, target);
    }

    @Override
    public float getParameterFloat(RenderStateListener callback, int target, int id, int parameter) {
        bindTextureState(callback, id, target);
        // The value is read before unbindTextureState, so the callback is only notified after the
        // query.
        float value = GL11.glGetTexParameterf(target, parameter);
        unbindTextureState(callback, target);

        return value;
    }

    @Override
    public int getParameterInt(RenderStateListener callback, int target, int id, int parameter) {
        bindTextureState(callback, id, target);
        int value = GL11.glGetTexParameteri(target, parameter);
        unbindTextureState(callback, target);

        return value;
    }

    private static void bindTextureState(RenderStateListener callback, int textureId, int target) {
        // Calls the callback's onSetDepthFunc with the target before binding, then binds through
        // GlStateUtil rather than calling glBindTexture directly.
        callback.onSetDepthFunc(target);
        GlStateUtil.bindTexture(target, textureId);

    }

    private static void unbindTextureState(RenderStateListener callback, int target) {
        // Only notifies the callback; the texture stays bound to target after each operation and
        // is not rebound to its earlier value.
        callback.onDisableCull();
    }
}
