/*
 * Implements the texture backend with ARB direct state access, where every call names the texture
 * directly instead of going through a binding. Because nothing is bound, the RenderStateListener
 * passed to the methods is never called. Where a target argument appears after creation, it is
 * ignored: the texture's target is fixed when createTexture or createTextures passes it to
 * glCreateTextures. Deletion uses plain GL11 calls, since deleting needs no binding either.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL11;

public class ArbDsaTextureBackend implements TextureBackend {

    @Override
    public int createTexture(int parameter) {
        // parameter is the texture target; glCreateTextures creates the object with that target
        // immediately, unlike glGenTextures, which only reserves a name.
        return ARBDirectStateAccess.glCreateTextures(parameter);
    }

    @Override
    public void createTextures(int parameter, IntBuffer ids) {
        ARBDirectStateAccess.glCreateTextures(parameter, ids);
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
        // Allocates immutable storage for all levels at once. format and type are unused because
        // no pixel data is supplied, and the size and level count of this texture cannot be
        // changed afterwards.
        ARBDirectStateAccess.glTextureStorage1D(id, levels, internalFormat, width);
    }

    @Override
    public void storeImage2D(RenderStateListener callback, int id, int levels, int internalFormat, int width, int height, int format, int type) {
        ARBDirectStateAccess.glTextureStorage2D(id, levels, internalFormat, width, height);
    }

    @Override
    public void storeImage3D(RenderStateListener callback, int id, int levels, int internalFormat, int width, int height, int depth, int format, int type) {
        ARBDirectStateAccess.glTextureStorage3D(id, levels, internalFormat, width, height, depth);
    }

    @Override
    public void uploadSubImage(RenderStateListener callback, int target, int id, int level, int format, int type, ByteBuffer pixels) {
        // Copies the whole given mip level into pixels; target is not needed because the texture
        // name identifies it.
        ARBDirectStateAccess.glGetTextureImage(id, level, format, type, pixels);
    }

    @Override
    public void uploadImage(RenderStateListener callback, int id, int level, int offsetX, int width, int format, int type, ByteBuffer pixels) {
        // Writes width texels starting at offsetX into storage that storeImage must already have
        // allocated.
        ARBDirectStateAccess.glTextureSubImage1D(id, level, offsetX, width, format, type, pixels);
    }

    @Override
    public void uploadImage2D(RenderStateListener callback, int id, int level, int offsetX, int offsetY, int width, int height, int format, int type, ByteBuffer pixels) {
        ARBDirectStateAccess.glTextureSubImage2D(id, level, offsetX, offsetY, width, height, format, type, pixels);
    }

    @Override
    public void uploadImage3D(RenderStateListener callback, int id, int level, int offsetX, int offsetY, int offsetZ, int width, int height, int depth, int format, int type, ByteBuffer pixels) {
        ARBDirectStateAccess.glTextureSubImage3D(id, level, offsetX, offsetY, offsetZ, width, height, depth, format, type, pixels);
    }

    @Override
    public void setLodBias(RenderStateListener callback, int target, int id, int parameter, float value) {
        // Sets whichever float texture parameter is named by parameter, not only the LOD bias.
        ARBDirectStateAccess.glTextureParameterf(id, parameter, value);
    }

    @Override
    public void setParameters(RenderStateListener callback, int target, int id, int parameter, int value) {
        ARBDirectStateAccess.glTextureParameteri(id, parameter, value);
    }

    @Override
    public void generateMipmaps(RenderStateListener callback, int target, int id) {
        ARBDirectStateAccess.glGenerateTextureMipmap(id);
    }

    @Override
    public float getParameterFloat(RenderStateListener callback, int target, int id, int parameter) {
        return ARBDirectStateAccess.glGetTextureParameterf(id, parameter);
    }

    @Override
    public int getParameterInt(RenderStateListener callback, int target, int id, int parameter) {
        return ARBDirectStateAccess.glGetTextureParameteri(id, parameter);
    }
}
