/*
 * Builds per-phase global uniform data (model-view, projection, lighting, fog) and installs it
 * into RenderSystem for the length of a scope. createCommandList picks the data for a RenderPhase.
 * GUI phases get an orthographic window projection, or the projection slice of the current
 * inventory picture-in-picture context. World and composite-end phases copy the current
 * RenderSystem values. createBarrier, on the render thread, snapshots the current RenderSystem
 * values, merges and resolves the data into GPU slices, installs them, and returns a
 * GlobalUniformScope. Closing that scope passes the snapshot to cleanGlobalUniforms, which puts
 * the values back.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

@FeatureFlag
public class GlobalUniformManager extends RenderBackend {
    private static final NamedPreconditions logger = Assertions.assertThat("GlobalUniformDataManagerImpl");

    private final GlobalUniformResolver resolver = new GlobalUniformResolver();
    /**
     * Reused by every createBarrier call rather than allocated each time; it is cleared and loaded
     * with the resolved model-view before being installed as RenderSystem's stack, with room for
     * 64 matrices.
     */
    private final Matrix4fStack matrixStack = new Matrix4fStack(64);

    @Override
    public void close() {
        resolver.close();
    }

    @Override
    public void flush() {
    }

    @Override
    @MethodMarker
    public GlobalUniformData createCommandList(final RenderPhase phase) {
        // The GUI check runs first, so a phase that counts as both GUI and world gets GUI data.
        if (phase.withinGui()) {
            if (InventoryPipRenderScope.getContext() != null) {
                return createGuiPhaseData(InventoryPipRenderScope.getContext());
            }
            return createDefaultGuiData();
        }
        if (phase.withinWorld()) {
            return createWorldData();
        }
        if (phase == RenderPhase.COMPOSITE_END) {
            return createWorldData();
        }
        // Any other phase is logged and still gets world data, so callers receive data rather than
        // null.
        logger.logFormat("Unsupported phase: {}", phase);
        return createWorldData();
    }

    @Override
    @MethodMarker
    public GlobalUniformScope createBarrier(final GlobalUniformData phaseData, @Nullable final GlobalUniformData compositeData) {
        if (!ErrorGuard.isOnRenderThread()) {
            logger.throwIllegalState("applyGlobalUniforms must be called from render thread");
        }
        if (phaseData == null) {
            logger.throwIllegalArgument("phaseData cannot be null");
        }

        // The snapshot is taken before anything below changes RenderSystem, so the scope can
        // restore exactly these values.
        final RenderSystemState vanillaState = new RenderSystemState(
                RenderSystem.getModelViewStack(),
                RenderSystem.getProjectionType(),
                RenderSystem.getProjectionMatrixBuffer(),
                RenderSystem.getShaderFog(),
                RenderSystem.getShaderLights()
        );

        final GlobalUniformData merged = GlobalUniformData.merge(phaseData, compositeData);
        final ResolvedUniformData resolved = this.resolver.resolve(merged);

        final Matrix4fStack matrixStack = this.matrixStack;
        // clear drops any pushed matrices, then set loads the resolved model-view as the stack's
        // current matrix.
        matrixStack.clear();
        matrixStack.set(resolved.getModelViewMatrix());
        RenderSystem.modelViewStack = matrixStack;
        // Only the projection buffer changes; the projection type is passed back unchanged.
        RenderSystem.setProjectionMatrix(resolved.getProjectionBuffer(), RenderSystem.getProjectionType());
        RenderSystem.setShaderLights(resolved.getDirectionalLightingBuffer());
        RenderSystem.setShaderFog(resolved.getFogBuffer());

        return new GlobalUniformScope(this, vanillaState, resolved);
    }

    /**
     * Off the render thread, or with no snapshot, it only logs and leaves RenderSystem as it is.
     */
    protected void cleanGlobalUniforms(final RenderSystemState vanillaState) {
        if (!ErrorGuard.isOnRenderThread()) {
            logger.log("cleanGlobalUniforms must be called from render thread");
            return;
        }
        if (vanillaState == null) {
            logger.log("RenderSystemState is null during cleanup - skipping restoration");
            return;
        }

        RenderSystem.modelViewStack = vanillaState.getModelViewMatStack();
        RenderSystem.setProjectionMatrix(vanillaState.getProjectionMatBufferSlice(), vanillaState.getProjectionType());
        RenderSystem.setShaderLights(vanillaState.getLightingBufferSlice());
        RenderSystem.setShaderFog(vanillaState.getFogBufferSlice());
    }

    private GlobalUniformData createDefaultGuiData() {
        // Vertices at z 0 land at view depth -11000, the far end of the 1000..11000 ortho range,
        // so GUI content with larger z sits nearer the viewer.
        final Matrix4f modelView = new Matrix4f().setTranslation(0.0f, 0.0f, -11000.0f);
        final Matrix4f projection = createGuiProjection();
        final GlobalUniformData data = new GlobalUniformData(
                projection,
                modelView,
                new Vector3f(0.0f, 0.0f, 1.0f),
                new Vector3f(0.0f, 0.0f, -1.0f),
                null,
                null,
                RenderSystem.getShaderFog()
        );
        data.validate();
        return data;
    }

    private GlobalUniformData createGuiPhaseData(final InventoryPipRenderScope.Context context) {
        final Matrix4f modelView = new Matrix4f();
        // The projection matrix is null and the context's slice fills the projection-buffer slot,
        // so the resolver uses that slice directly; the model-view is identity.
        final GlobalUniformData data = new GlobalUniformData(
                null,
                modelView,
                new Vector3f(0.0f, 0.0f, 1.0f),
                new Vector3f(0.0f, 0.0f, -1.0f),
                context.getSlice(),
                null,
                RenderSystem.getShaderFog()
        );
        data.validate();
        return data;
    }

    private Matrix4f createGuiProjection() {
        final float width = WindowHelper.getWidth();
        final float height = WindowHelper.getHeight();
        // Top is 0 and bottom is the window height, so y grows downward in window units.
        return new Matrix4f().setOrtho(0.0f, width, height, 0.0f, 1000.0f, 11000.0f);
    }

    private GlobalUniformData createWorldData() {
        // Passes the live projection and lighting slices so the resolver returns them unchanged;
        // the model-view is copied so later stack changes do not alter it.
        final GlobalUniformData data = new GlobalUniformData(
                null,
                new Matrix4f(RenderSystem.getModelViewStack()),
                null,
                null,
                RenderSystem.getProjectionMatrixBuffer(),
                RenderSystem.getShaderLights(),
                RenderSystem.getShaderFog()
        );
        data.validate();
        return data;
    }
}
