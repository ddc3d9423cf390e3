/*
 * Texture operations behind GlCompatBridge, so callers reach DSA or bind-based implementations
 * through one interface. Most methods take a StateManager; creation, getTextureParameters and
 * deletion do not.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public interface GlTextureBackend {
    int createTexture(int target);

    void getTextureParameters(int target, IntBuffer params);

    void deleteTexture(int texture);

    void deleteTextures(IntBuffer textures);


    void bindTextureUnit(StateManager context, int unit, int texture, int target, int imagePyramid);

    void textureParameteri(StateManager context, int texture, int target, int param, int value);

    void textureParameterf(StateManager context, int texture, int target, int param, float value);

    float getTextureParameterf(StateManager context, int texture, int pname, int expectedTarget);

    int getTextureParameteri(StateManager context, int texture, int pname, int expectedTarget);

    void bindTexture(StateManager context, int texture, int target);

    void textureStorage2D(
            StateManager context, int texture,
            int levels, int internalFormat,
            int width, int height
    );

    /**
     * The uploadTexture overloads differ by shape. This one has no data buffer and the next adds
     * one. The third addresses a texture by id and has no type argument. The fourth adds x and y
     * offsets, and the last adds uVOffset and z.
     */
    void uploadTexture(
            StateManager context,
            int target,
            int level,
            int width, int height,
            int format, int type
    );

    void uploadTexture(
            StateManager context,
            int target,
            int level,
            int width, int height,
            int format, int type,
            ByteBuffer data
    );

    void uploadTexture(
            StateManager context,
            int id, int level, int width, int height, int format, ByteBuffer data
    );

    void uploadTexture(
            StateManager context,
            int target,
            int level,
            int xOffset, int yOffset,
            int width, int height,
            int format, int type,
            ByteBuffer data
    );

    void uploadTexture(
            StateManager context,
            int target,
            int level,
            int xOffset, int yOffset, int uVOffset,
            int width, int height, int z,
            int format, int type, ByteBuffer data
    );
}
