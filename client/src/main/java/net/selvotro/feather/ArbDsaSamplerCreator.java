/*
 * Supplies names for TextureNameBackend by creating sampler objects through ARB direct state
 * access, either one at a time or by filling the given buffer.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;

public class ArbDsaSamplerCreator implements TextureNameBackend {

    @Override
    public int createTexture() {
        return ARBDirectStateAccess.glCreateSamplers();
    }

    @Override
    public void createTextures(IntBuffer ids) {
        ARBDirectStateAccess.glCreateSamplers(ids);
    }
}
