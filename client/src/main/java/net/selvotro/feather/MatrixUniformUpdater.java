package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;

/**
 * Updates matrix uniforms (ModelView and Projection matrices) in shaders.
 */
public class MatrixUniformUpdater {
    /**
     * These names are public and mutable; changing one changes the lookup for all later updates.
     */
    public static String modelViewMatName="ModelViewMat";
    public static String projMatName="ProjMat";
    public static String projectionName="Projection";
    private final Matrix4f tempMatrix = new Matrix4f();

    /**
     * Updates all matrix uniforms for a ShaderProgramData.
     *
     * @param shader the shader program data
     * @param phaseInfo the phase data holding the matrices
     */
    public void updateMatrixUniforms(ShaderProgramData shader, PhaseInfo phaseInfo) {

        // Update ModelViewMat uniform
        if (shader.isUpdated(modelViewMatName)) {
            // Each matrix is uploaded only when isUpdated is true for its name.
            shader.setMat4(modelViewMatName, phaseInfo.modelView);
        }
        if (shader.isUpdated(projMatName)) {
            shader.setMat4(projMatName, phaseInfo.projection);
        }

        // Bind Projection uniform buffer if exists
        if (shader.getLayout().getUniformBlocks().containsKey(projectionName)) {
            // The Projection block is bound from RenderSystem's shared buffer, not from phaseInfo.
            // A null buffer goes to Assert.fail and nothing is bound.
            GpuBufferSlice projectionMatrixBuffer = RenderSystem.getProjectionMatrixBuffer();
            if (projectionMatrixBuffer == null) {
                Assert.fail("Projection matrix buffer is null, but it should be available in FRenderPhaseDataManager");
            } else {
                shader.setBlock(projectionName, RhiBridge.toRhiBufferView(projectionMatrixBuffer));
            }
        }

    }
}
