/*
 * Sets up OpenGL state for drawing with a pipeline and its shader data, issues the draw calls, and
 * then puts the prior state back. renderPass gets the compiled program from ShaderManager and
 * saves program, texture-unit and reserved state. It then pushes light-map and phase uniforms,
 * applies the pipeline's vertex state, binds the program, uploads uniforms, binds sampler textures
 * and sets stencil state. endPass undoes these steps in reverse. The saved state lives in static
 * fields shared by every call, so a renderPass is paired with an endPass for the same pipeline and
 * data before the next renderPass.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import java.io.IOException;

import net.selvotro.feather.Diagnostics.FeatherException;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class RenderTypeRenderer {
    /**
     * Resolved on first get, so the ShaderManager singleton is not looked up while this class
     * loads.
     */
    private static final LazyInstance<ShaderManager> shaderManagerProvider = LazyInstance.of(ShaderManager.class);
    /**
     * Holds the program, texture and sampler state saved in renderPass and restored in endPass.
     */
    private static final DefaultStateManager textureState = new DefaultStateManager();
    private static final RenderStateApplier vaoState = new RenderStateApplier();
    private static final CompositeRenderState phaseState = new CompositeRenderState();

    public static void prepare(PipelineRenderType renderType) {

    }

    /**
     * Uses the render type's own pipeline and shader data; finish passes the same pair to endPass.
     */
    public static void render(PipelineRenderType renderType) {
        renderPass(renderType.getPipeline(), renderType.getState());
    }

    public static void renderPass(RenderPipeline2 pipeline, ShaderProgramData shaderData) {
        final var shader = pipeline.shader;
        final ShaderProgram program;
        final var shaderManager = shaderManagerProvider.get();
        try {
            // getProgram rethrows these without declaring them
            if (false) {
                // This throw never runs; it only lets the catch clause name these checked types,
                // which the compiler would otherwise reject as never thrown.
                throw (ShaderCompileException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            assert shaderManager != null;
            program = shaderManager.getProgram(shader);
        } catch (ShaderCompileException | IOException e) {
            // Turns compile and I/O failures into an unchecked FeatherException, so callers of
            // renderPass declare nothing.
            throw new FeatherException("FRenderTypeRenderer", "Couldn't compile a shader", e);
        }

        // Saved before anything below rebinds, so endPass can put back exactly what was current.
        textureState.saveProgramBinding();
        textureState.updateActiveTextureUnit();
        textureState.saveReservedState();

        LightMapShard.applyLightMap(shaderData);

        var graphExecutor = GlobalInjector.getInstance(RenderGraphExecutor.class);

        // Apply phase-declared uniforms
        var currentPhase = graphExecutor.getCurrentPhase();
        final PhaseInfo phaseInfo;
        // There are three cases: a valid current phase uses its scheduled info; with no phase and
        // no immediate-mode matrix, the last phase's info is reused; otherwise a PhaseInfo is
        // built from the immediate matrix, a fresh identity matrix and the two vectors (0,-1,0)
        // and (0,1,0).
        if (currentPhase != RenderPhase.INVALID_PHASE) {
            phaseInfo = graphExecutor.getPassScheduler().getPhaseInfo(currentPhase);
        } else {
            if (RenderMatrices.currentMatrix == null) {
                phaseInfo = graphExecutor.getPassScheduler().getPhaseInfo(graphExecutor.getLastPhase());
            } else {
                // No active phase: build the phase info from the current immediate-mode matrix
                phaseInfo = new PhaseInfo(
                    RenderPhase.INVALID_PHASE,
                    RenderMatrices.currentMatrix,
                    new Matrix4f(),
                    new Vector3fc[]{
                        new Vector3f(0.0F, -1.0F, 0.0F),
                        new Vector3f(0.0F, 1.0F, 0.0F)
                    }
                );
            }
        }
        phaseState.apply(shaderData, phaseInfo);

        vaoState.apply(pipeline);

        // applyUniforms passes bare uniform locations, and in GL these refer to the program in
        // use, so the program is bound first.
        GL20.glUseProgram(program.getGlProgram());
        program.applyUniforms(shaderData);
        bindTextures(shaderData);
        RenderPassStencilController.applyStencilConfig(pipeline);
    }

    public static void finish(PipelineRenderType renderType) {
        endPass(renderType.getPipeline(), renderType.getState());
    }

    /**
     * Clears the pipeline state first, then textures, then reserved state, unit and program, which
     * is the reverse of the setup order in renderPass.
     */
    public static void endPass(RenderPipeline2 pipeline, ShaderProgramData shaderData) {
        vaoState.clearState(pipeline);

        unbindTextures(shaderData);
        textureState.restoreReservedState();
        textureState.activateTextureUnit();
        textureState.restoreProgramBinding();
    }

    public static void drawElements(VertexFormatHolder format, int count, int type, long indices) {
        GL11.glDrawElements(toGlMode(format), count, type, indices);
    }

    public static void drawArrays(VertexFormatHolder format, int first, int count) {
        GL11.glDrawArrays(toGlMode(format), first, count);
    }

    /**
     * Several format values share one GL mode, for example field_27377, field_27379 and
     * field_27382 all draw as GL_TRIANGLES; any value not listed throws IllegalArgumentException.
     */
    private static int toGlMode(VertexFormatHolder format) {
        return switch (format.format) {
            case field_27377 -> GL11.GL_TRIANGLES;
            case field_27378 -> GL11.GL_TRIANGLE_STRIP;
            case field_29344 -> GL11.GL_LINES;
            case field_29345 -> GL11.GL_LINE_STRIP;
            case field_27379 -> GL11.GL_TRIANGLES;
            case field_27380 -> GL11.GL_TRIANGLE_STRIP;
            case field_27381 -> GL11.GL_TRIANGLE_FAN;
            case field_27382 -> GL11.GL_TRIANGLES;
            default -> throw new IllegalArgumentException();
        };
    }

    /**
     * Each sampler selects its unit, records the binding there and binds its texture. 2D textures
     * go through GlStateManager and other targets call GL directly. Filtering and wrapping come
     * from a cached sampler object when the backend supports one; otherwise the texture's own
     * parameters are saved and then overwritten.
     */
    private static void bindTextures(ShaderProgramData shaderData) {
        for (var sampler : shaderData.getSamplers()) {
            final var textureId = sampler.getTextureId();
            final var unit = sampler.getUnit();

            // The unit number is added to a fixed base constant to pick the active texture unit.
            GlStateManager._activeTexture(('\u84c0') + unit);
            textureState.recordTextureBinding(sampler.getTarget());
            if (sampler.getTarget() == GL11.GL_TEXTURE_2D) {
                GlStateManager._bindTexture(textureId);
            }
            else {
                GL11.glBindTexture(sampler.getTarget(), textureId);
            }

            if (GlCompatBridge.getInstance().getSamplerBackend().isSupported()) {
                textureState.saveSamplerBinding();
                SamplerCache.getSampler(sampler.getWrapMode()).bind(unit);
            } else {
                textureState.saveTexParameters(sampler.getTarget());
                var backend = GlCompatBridge.getInstance().getTextureBackend();
                var wrapMode = sampler.getWrapMode();
                backend.textureParameteri(DefaultStateManager.NO_OP_INSTANCE, sampler.getTarget(), textureId, GL11.GL_TEXTURE_MIN_FILTER, wrapMode.getMinFilter());
                backend.textureParameteri(DefaultStateManager.NO_OP_INSTANCE, sampler.getTarget(), textureId, GL11.GL_TEXTURE_MAG_FILTER, wrapMode.getMagFilter());
                backend.textureParameteri(DefaultStateManager.NO_OP_INSTANCE, sampler.getTarget(), textureId, GL11.GL_TEXTURE_WRAP_S, wrapMode.getWrapS());
                backend.textureParameteri(DefaultStateManager.NO_OP_INSTANCE, sampler.getTarget(), textureId, GL11.GL_TEXTURE_WRAP_T, wrapMode.getWrapT());
            }
        }
    }

    /**
     * Uses the same sampler-support check as bindTextures, so each unit restores whichever kind of
     * state was saved for it; the texture binding is restored last.
     */
    private static void unbindTextures(ShaderProgramData shaderData) {
        for (var sampler : shaderData.getSamplers()) {
            GlStateManager._activeTexture(('\u84c0') + sampler.getUnit());

            if (GlCompatBridge.getInstance().getSamplerBackend().isSupported()) {
                textureState.restoreSamplerBinding();
            } else {
                textureState.restoreTexParameters();
            }
            textureState.restoreTextureBinding();
        }
    }
}
