/*
 * Supplies the projection, model-view, lighting and fog data for each render phase, and installs
 * merged data into RenderSystem for the length of a scope. resolve sends GUI phases to either the
 * active picture-in-picture context or an orthographic setup. That setup is cached per phase and
 * depends on the z-index given through assign and on the framebuffer size. World phases and other
 * phases get a snapshot of the current RenderSystem state. merge saves the RenderSystem state,
 * uploads the merged data through the uniform buffers and installs it, then returns a scope that
 * carries the saved state; restoreState puts that state back. Both merge and restoreState expect
 * the render thread.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

@ProfileClass
public class GlobalUniformDataManager extends FrameResolver {

    private static final FeatherAssert log = Assertions.forName("GlobalUniformDataManagerImpl");

    /**
     * Creates the resolved uniform data in merge and is closed by close.
     */
    private final UniformBuffers uniformBuffer;
    /**
     * A single stack of depth 64 is reused by every merge and installed as
     * RenderSystem.modelViewStack, so the next merge overwrites the contents a previous merge
     * installed.
     */
    private final Matrix4fStack matrixStack;

    // Far plane of the GUI projection; the GUI model view is offset by its negative
    private static final float zFar = 11000f;
    private static final float zNear = -zFar;
    /**
     * Shared and never modified, because translate with a destination argument writes its result
     * into the destination matrix.
     */
    private static final Matrix4f depthOffset =
        new Matrix4f().setTranslation(0, 0, -zFar); // standard z=-11000
    private static final Vector3f upNormal = new Vector3f(0, 0, 1);
    private static final Vector3f downNormal = new Vector3f(0, 0, -1);

    // Cache management
    private final Object2IntMap<RenderPhase> phaseZIndex = new Object2IntOpenHashMap<>();
    private final Map<RenderPhase, GlobalUniformData> phaseCache = new EnumMap<>(RenderPhase.class);
    private float lastWidth = -1f;
    private float lastHeight = -1f;
    private boolean lastShadersActive = false;

    public GlobalUniformDataManager() {
        this.uniformBuffer = new UniformBuffers();
        this.matrixStack = new Matrix4fStack(64);
    }

    @Override
    public void close() {
        this.uniformBuffer.close();
    }

    @Override
    public void flush() {

    }

    @Override
    public void assign(RenderPhase phase, int zIndex) {
        // A new z-index takes effect the next time this phase is resolved, through the cache check
        // in buildGuiPhaseData.
        this.phaseZIndex.put(phase, zIndex);
    }

    @Override
    @ProfileMethod
    public GlobalUniformData resolve(RenderPhase phase) {
        if (phase.withinGui()) {
            // Inside GUI phases, an active picture-in-picture context takes priority over the
            // cached orthographic setup.
            if (PipRenderContext.getCurrent() != null) {
                return this.buildContextData(PipRenderContext.getCurrent());
            }
            return this.buildGuiPhaseData(phase);
        } else if (phase.withinWorld()) {
            return this.defaultPhaseData();
        } else if (phase != RenderPhase.COMPOSITE_END) {
            log.warn("Unsupported phase: {}", phase);
        }
        return this.defaultPhaseData();
    }

    @Override
    @ProfileMethod
    public GlobalUniformScope merge(GlobalUniformData phaseData, @Nullable GlobalUniformData passData) {
        if (!RenderMatrices.isOnRenderThread()) {
            log.error("applyGlobalUniforms must be called from render thread");
        }

        if (phaseData == null) {
            log.fail("phaseData cannot be null");
        }

        // Capture the original state before applying new matrices
        RenderSystemState savedState = new RenderSystemState(
            RenderSystem.getModelViewStack(),
            RenderSystem.getProjectionType(),
            RenderSystem.getProjectionMatrixBuffer(),
            RenderSystem.getShaderFog(),
            RenderSystem.getShaderLights()
        );

        GlobalUniformData mergedPhaseData = GlobalUniformData.merge(phaseData, passData);
        ResolvedUniformData resolvedData = this.uniformBuffer.createUniforms(mergedPhaseData);

        var matrixStack = this.matrixStack;
        // clear resets the stack to a single identity entry, and set then replaces that entry with
        // the resolved model view.
        matrixStack.clear();
        matrixStack.set(resolvedData.getModelViewMatrix());
        RenderSystem.modelViewStack = matrixStack;
        // Apply the resolved matrices
        RenderSystem.setProjectionMatrix(resolvedData.getProjectionBuffer(), RenderSystem.getProjectionType());
        RenderSystem.setShaderLights(resolvedData.getDirectionalLightingBuffer());
        RenderSystem.setShaderFog(resolvedData.getFogBuffer());

        // Return a scope holding the saved state
        return new GlobalUniformScope(this, savedState, resolvedData);
    }

    protected void restoreState(RenderSystemState savedState) {
        // Off the render thread, the method returns without touching RenderSystem.
        if (!RenderMatrices.isOnRenderThread()) {
            log.fail("cleanGlobalUniforms must be called from render thread");
            return;
        }

        if (savedState == null) {
            log.fail("RenderSystemState is null during cleanup - skipping restoration");
            return;
        }

        // Restore the original state that was captured before applying new matrices
        RenderSystem.modelViewStack = savedState.getModelViewMatStack();
        RenderSystem.setProjectionMatrix(savedState.getProjectionMatBufferSlice(), savedState.getProjectionType());
        RenderSystem.setShaderLights(savedState.getLightingBufferSlice());
        RenderSystem.setShaderFog(savedState.getFogBufferSlice());
    }

    private GlobalUniformData buildGuiPhaseData(RenderPhase phase) {
        float width = WindowInfo.getFramebufferWidth();
        float height = WindowInfo.getFramebufferHeight();

        GlobalUniformData cached = this.phaseCache.get(phase);
        int zIndex = this.phaseZIndex.getInt(phase);
        boolean shadersActive = false;
        // Rebuilds when there is no cache for the phase, or when the z-index or the framebuffer
        // size has changed since the last build.
        if (cached == null
            || cached.getModelViewMatrix().m32() != zIndex
            || width != this.lastWidth
            || height != this.lastHeight
            || shadersActive != this.lastShadersActive) {

            this.lastWidth = width;
            this.lastHeight = height;
            this.lastShadersActive = shadersActive;

            // Projection matrix: orthographic with framebuffer size.
            Matrix4f projectionMat = new Matrix4f().setOrtho(
                0, width, height, 0, 1000, zFar
            );

            Matrix4f modelViewMat = new Matrix4f();

            // Writes depthOffset times a z translation into modelViewMat. For a z-index of 100 the
            // net z translation is -11000 + 100 = -10900.
            depthOffset.translate(0, 0, zIndex, modelViewMat);

            cached = new GlobalUniformData(
                projectionMat,
                modelViewMat,
                upNormal, // Upward-facing normal (0, 0, 1)
                downNormal,
                null,
                null,
                RenderSystem.getShaderFog()
            );
            cached.validate();
            this.phaseCache.put(phase, cached);
        }

        // A new object is built on each call from the cached matrices, and fog is read fresh each
        // time, so a fog change does not force a rebuild.
        return new GlobalUniformData(
            cached.getProjectionMatrix(),
            cached.getModelViewMatrix(),
            upNormal, // Upward-facing normal (0, 0, 1)
            downNormal,
            null,
            null,
            RenderSystem.getShaderFog()
        );
    }

    /**
     * Uses an identity model view and passes the context's projection in the buffer slot instead
     * of a matrix.
     */
    private GlobalUniformData buildContextData(PipRenderContext.PipRenderData context) {

        Matrix4f modelViewMatrix = new Matrix4f();

        GlobalUniformData result = new GlobalUniformData(
            null,
            modelViewMatrix,
            new Vector3f(0, 0, 1),
            new Vector3f(0, 0, -1),
            context.getProjectionMatrix(),
            null,
            RenderSystem.getShaderFog()
        );
        result.validate();

        return result;
    }

    /**
     * Copies the top of the current model-view stack into a new matrix, and takes the projection,
     * lights and fog as they currently stand in RenderSystem.
     */
    private GlobalUniformData defaultPhaseData() {
        GlobalUniformData result = new GlobalUniformData(
            null,
            new Matrix4f(RenderSystem.getModelViewStack()),
            null,
            null,
            RenderSystem.getProjectionMatrixBuffer(),
            RenderSystem.getShaderLights(),
            RenderSystem.getShaderFog()
        );
        result.validate();

        return result;
    }
}
