/*
 * Implements the sampler backend with the ARB sampler objects functions: samplers are generated,
 * deleted, bound to texture units and configured by name, so no other GL state is touched.
 * Parameters set on a bound sampler take the place of the bound texture's own sampling parameters
 * for that unit.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBSamplerObjects;
import org.lwjgl.opengl.GL11;

public class ArbSamplerObjectsBackend implements SamplerBackend {

    @Override
    public boolean isAvailable() {
        // Returns true without checking the context for the extension.
        return true;
    }

    @Override
    public int createSampler() {
        return ARBSamplerObjects.glGenSamplers();
    }

    @Override
    public void createSamplers(IntBuffer ids) {
        ARBSamplerObjects.glGenSamplers(ids);
    }

    @Override
    public void deleteSampler(int id) {
        ARBSamplerObjects.glDeleteSamplers(id);
    }

    @Override
    public void deleteSamplers(IntBuffer ids) {
        ARBSamplerObjects.glDeleteSamplers(ids);
    }

    @Override
    public void bindSampler(int unit, int id) {
        ARBSamplerObjects.glBindSampler(unit, id);
    }

    @Override
    public void setParameterFloat(int id, int parameter, float value) {
        ARBSamplerObjects.glSamplerParameterf(id, parameter, value);
    }

    @Override
    public void setParameterInt(int id, int parameter, int value) {
        ARBSamplerObjects.glSamplerParameteri(id, parameter, value);
    }

    @Override
    public void setParameterBoolean(int id, int parameter, boolean value) {
        // OpenGL has no boolean sampler setter, so the flag is sent through the integer setter as
        // GL_TRUE or GL_FALSE.
        if (value) {
            ARBSamplerObjects.glSamplerParameteri(id, parameter, GL11.GL_TRUE);
        } else {
            ARBSamplerObjects.glSamplerParameteri(id, parameter, GL11.GL_FALSE);
        }
    }
}
