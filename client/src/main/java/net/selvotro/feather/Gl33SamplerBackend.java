/*
 * Implements the sampler backend with the core GL33 sampler calls, offering the same operations as
 * the ARB extension version through the core entry points. Each method forwards one call, and
 * availability is reported as true without any check.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL33;

public class Gl33SamplerBackend implements SamplerBackend {

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int createSampler() {
        return GL33.glGenSamplers();
    }

    @Override
    public void createSamplers(IntBuffer ids) {
        GL33.glGenSamplers(ids);
    }

    @Override
    public void deleteSampler(int id) {
        GL33.glDeleteSamplers(id);
    }

    @Override
    public void deleteSamplers(IntBuffer ids) {
        GL33.glDeleteSamplers(ids);
    }

    @Override
    public void bindSampler(int unit, int id) {
        // Binding id 0 to a unit removes the sampler, so that unit goes back to the texture's own
        // parameters.
        GL33.glBindSampler(unit, id);
    }

    @Override
    public void setParameterFloat(int id, int parameter, float value) {
        GL33.glSamplerParameterf(id, parameter, value);
    }

    @Override
    public void setParameterInt(int id, int parameter, int value) {
        GL33.glSamplerParameteri(id, parameter, value);
    }

    @Override
    public void setParameterBoolean(int id, int parameter, boolean value) {
        if (value) {
            GL33.glSamplerParameteri(id, parameter, GL11.GL_TRUE);
        } else {
            GL33.glSamplerParameteri(id, parameter, GL11.GL_FALSE);
        }
    }
}
