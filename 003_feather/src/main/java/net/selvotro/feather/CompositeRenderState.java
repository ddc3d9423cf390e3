/*
 * Pushes per-frame state into one ShaderProgramData by running four uniform updaters in a fixed
 * order: matrix, screen, fog, then light uniforms. The matrix and light steps also read the
 * PhaseInfo. Each updater is created once in the constructor and reused on every apply call.
 */
package net.selvotro.feather;

public class CompositeRenderState {
    private final MatrixUniformUpdater texturing;
    private final ScreenUniformUpdater depthState;
    private final FogUniformUpdater transparencyState;
    private final LightUniformUpdater layeringState;

    public CompositeRenderState() {
        this.texturing = new MatrixUniformUpdater();
        this.depthState = new ScreenUniformUpdater();
        this.transparencyState = new FogUniformUpdater();
        this.layeringState = new LightUniformUpdater();
    }

    /**
     * Auto flush is switched off for the whole batch of updates and switched back on in the
     * finally block, so it is restored even when an updater throws.
     */
    public void apply(ShaderProgramData uniformHolder, PhaseInfo phaseInfo) {
        try {
            ShaderProgramData.Access.setAutoFlush(
                    uniformHolder, false
            );
            this.texturing.updateMatrixUniforms(uniformHolder, phaseInfo);
            this.depthState.updateScreenUniforms(uniformHolder);
            this.transparencyState.updateFogUniforms(uniformHolder);
            this.layeringState.updateLightUniforms(uniformHolder, phaseInfo);
        } finally {
            ShaderProgramData.Access.setAutoFlush(
                    uniformHolder, true
            );
        }
    }
}
