/*
 * Base for every crosshair shape. It keeps the module, the module's settings read once at
 * construction, and a render type whose blend is set through the module's configureBlend.
 * Subclasses draw in render and position themselves with toScreenX/Y.
 */
package net.selvotro.feather;

public abstract class CrosshairRenderer {
    protected final CrosshairModule.CrosshairSettings settings;
    protected final CrosshairModule module;
    protected PipelineRenderType target;

    public CrosshairRenderer(CrosshairModule module) {
        this.module = module;
        this.settings = module.getSettings();
        this.target =
            new PipelineRenderType(
                "feather_crosshair",
                PipelinePresets.getPipelineOne());
        this.target.updatePipeline(module::configureBlend);
    }

    public abstract void render(
        HudLayerRenderer renderBuffer,
        LayoutKey state,
        int screenWidth,
        int screenHeight,
        int color);

    /**
     * Both return the centre and ignore size, so a width of 1920 gives 960.
     */
    protected float toScreenX(int screenWidth, float size) {
        return (float) screenWidth / 2;
    }

    protected float toScreenY(int screenHeight, float size) {
        return (float) screenHeight / 2;
    }
}
