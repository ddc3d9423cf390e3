/*
 * Allocates texture names, one at a time or into an IntBuffer.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public interface TextureNameBackend {

    int createTexture();

    void createTextures(IntBuffer textures);

}
