/*
 * Implements GlTextureBackend with ARB direct state access calls, which address a texture by its
 * name. Because of that, no method binds a texture or uses the StateManager it is given, and the
 * methods that take a target ignore it. Creation, storage allocation, sub-image upload,
 * whole-level readback, mipmap generation and parameter get/set each map to a single call.
 * LegacyTextureBackend does the same work by binding the texture, calling GL and restoring the
 * binding.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL11;

public class DsaTextureBackend implements GlTextureBackend {

    @Override
    public int createTexture(int target) {
        // glCreateTextures creates the object with its type fixed to target, so the name can be
        // used by the DSA calls below at once.
        return ARBDirectStateAccess.glCreateTextures(target);
    }

    @Override
    public void getTextureParameters(int target, IntBuffer textures) {
        // Fills every remaining slot of the buffer with a newly created texture of type target.
        ARBDirectStateAccess.glCreateTextures(target, textures);
    }

    @Override
    public void deleteTexture(int texture) {
        // Deletion already works by name, so the core GL11 call is enough here.
        GL11.glDeleteTextures(texture);
    }

    @Override
    public void deleteTextures(IntBuffer textures) {
        GL11.glDeleteTextures(textures);
    }

    @Override
    public void bindTextureUnit(StateManager state, int texture, int levels, int internalFormat, int width) {
        // Allocates immutable 1D storage: levels mip levels, with width texels at level 0.
        ARBDirectStateAccess.glTextureStorage1D(texture, levels, internalFormat, width);
    }

    @Override
    public void textureStorage2D(StateManager state, int texture, int levels, int internalFormat, int width, int height) {
        // Allocates immutable 2D storage; GL derives the size of each lower level.
        ARBDirectStateAccess.glTextureStorage2D(texture, levels, internalFormat, width, height);
    }

    @Override
    public void uploadTexture(StateManager state, int texture, int levels, int internalFormat, int width, int height, int depth) {
        // Allocates immutable 3D storage sized width by height by depth at level 0.
        ARBDirectStateAccess.glTextureStorage3D(texture, levels, internalFormat, width, height, depth);
    }

    @Override
    public void uploadTexture(StateManager state, int texture, int level, int xoffset, int width, int format, int type, ByteBuffer pixels) {
        // Copies width texels from pixels into one level, starting at xoffset.
        ARBDirectStateAccess.glTextureSubImage1D(texture, level, xoffset, width, format, type, pixels);
    }

    @Override
    public void uploadTexture(StateManager state, int texture, int level, int xoffset, int yoffset, int width, int height, int format, int type, ByteBuffer pixels) {
        ARBDirectStateAccess.glTextureSubImage2D(texture, level, xoffset, yoffset, width, height, format, type, pixels);
    }

    @Override
    public void uploadTexture(StateManager state, int texture, int level, int xoffset, int yoffset, int zoffset, int width, int height, int depth, int format, int type, ByteBuffer pixels) {
        ARBDirectStateAccess.glTextureSubImage3D(texture, level, xoffset, yoffset, zoffset, width, height, depth, format, type, pixels);
    }

    @Override
    public void uploadTexture(StateManager state, int target, int texture, int level, int format, int type, ByteBuffer pixels) {
        // Reads the whole level back into pixels; the texture is identified by name, so target is
        // not needed.
        ARBDirectStateAccess.glGetTextureImage(texture, level, format, type, pixels);
    }

    @Override
    public void bindTexture(StateManager state, int target, int texture) {
        // Builds the lower mip levels from the texture's base level.
        ARBDirectStateAccess.glGenerateTextureMipmap(texture);
    }

    @Override
    public void textureParameteri(StateManager state, int target, int texture, int pname, int param) {
        ARBDirectStateAccess.glTextureParameteri(texture, pname, param);
    }

    @Override
    public void textureParameterf(StateManager state, int target, int texture, int pname, float param) {
        ARBDirectStateAccess.glTextureParameterf(texture, pname, param);
    }

    @Override
    public float getTextureParameterf(StateManager state, int target, int texture, int pname) {
        // Parameters are read straight from the named texture, with no binding involved.
        return ARBDirectStateAccess.glGetTextureParameterf(texture, pname);
    }

    @Override
    public int getTextureParameteri(StateManager state, int target, int texture, int pname) {
        return ARBDirectStateAccess.glGetTextureParameteri(texture, pname);
    }
}
