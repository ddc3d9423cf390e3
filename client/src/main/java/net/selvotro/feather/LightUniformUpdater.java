/*
 * Writes the two light directions from a PhaseInfo into a shader's vec3 uniforms, setting each
 * only when the shader reports that uniform as needing an update.
 */
package net.selvotro.feather;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Updates lighting-related uniform buffers (Light0_Direction, Light1_Direction).
 */
public class LightUniformUpdater {

    public static String light0DirectionName = "Light0_Direction";
    public static String light1DirectionName = "Light1_Direction";

    public static final Vector3fc light0Direction = new Vector3f(0.0f, 0.0f, 1.0f);
    public static final Vector3fc light1Direction = new Vector3f(0.0f, 0.0f, -1.0f);

    public void updateLightUniforms(ShaderProgramData shader,PhaseInfo phaseInfo) {
        // The array needs at least two entries; a shorter array throws only when the uniform that
        // needs the missing entry is updated.
        final Vector3fc []lights=phaseInfo.shaderLights;
        // Light0_Direction uniform (vec3)
        if (shader.isUpdated(light0DirectionName)) {
            shader.setVec3(light0DirectionName, lights[0].x(), lights[0].y(), lights[0].z());
        }

        // Light1_Direction uniform (vec3)
        if (shader.isUpdated(light1DirectionName)) {
            shader.setVec3(light1DirectionName, lights[1].x(), lights[1].y(), lights[1].z());
        }
    }
}
