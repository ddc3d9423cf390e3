/*
 * Applies a hue, saturation, brightness and contrast pass while the module is loaded. The
 * constructor builds a ColorSaturationPass and registers the module with the frame pipeline's
 * command recorder. On each bind, the pass is scheduled in the GUI_START phase with parameters
 * read from the current settings, so a change takes effect on the next bind. close releases the
 * pass, and the event and dispose callbacks do nothing.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

@Singleton
@ModuleDefinition(type = ModuleType.COLOR_SATURATION, info = @ModuleMetadata(icon = "https://cdn.example/game/mods/colorsaturation.svg", name = "feather.modulename.colorsaturation", description = "feather.moduledescription.colorsaturation", tags = {}))
public class ColorSaturationModule extends ToggleableModule<ColorSaturationModule.ColorSaturationSettings> implements CacheHandler {

    // Identifier returned by name().
    private static final String colorSaturationId = "feather:color_saturation";

    private final ColorSaturationPass shader;

    @Inject
    public ColorSaturationModule(FrameExecutor pipeline, ShaderLayoutManager descriptorManager, PostProcessManager postProcessManager) {
        this.shader = new ColorSaturationPass(descriptorManager, postProcessManager);
        pipeline.getCommandRecorder().register(this);
    }

    @Override
    public String name() {
        return colorSaturationId;
    }

    @Override
    public void update2() {

    }

    @Override
    public void close() {
        this.shader.close();
    }

    @Override
    public void bind(PassScheduler scheduler, ResourceHandleFactory resources) {
        if (!this.isLoaded()) return;
        // Integer.MIN_VALUE is passed as the scheduling order value; nothing is scheduled while
        // the module is not loaded.
        scheduler.schedule(RenderPhase.GUI_START, this.shader, createShaderParams(), Integer.MIN_VALUE);
    }

    @Override
    public void onEvent(RenderPhase phase, RenderStageContext stage) {

    }

    @Override
    public void onDispose() {

    }

    // Maps the [-1, 1] settings to the [0, 1] range used by the shader
    private ColorSaturationPass.ColorSaturationSettings createShaderParams() {
        // Example: a saturation of -1 maps to 0, 0 maps to 0.5 and 1 maps to 1. Hue is passed
        // through unchanged in its 0 to 360 range.
        return new ColorSaturationPass.ColorSaturationSettings((float) this.context.hue, (float) ((context.saturation + 1.0) / 2.0), (float) ((context.brightness + 1.0) / 2.0), (float) ((context.contrast + 1.0) / 2.0));
    }

    // Slider values: hue in degrees from 0 to 360, and the other three from -1 to 1, each
    // defaulting to 0.
    public static class ColorSaturationSettings extends ModuleConfig {

        @AModuleSetting(order = 0)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

        @ANamed(key = "hue", defaultValue = "0", name = "feather.modules.colorsaturation.hue", position = @AModuleSetting(order = 1))
        @DoubleRange(min = 0.0, max = 360.0)
        public double hue;

        @ANamed(key = "saturation", defaultValue = "0", name = "feather.modules.colorsaturation.saturation", position = @AModuleSetting(order = 2))
        @DoubleRange(min = -1.0, max = 1.0)
        public double saturation;

        @ANamed(key = "brightness", defaultValue = "0", name = "feather.modules.colorsaturation.brightness", position = @AModuleSetting(order = 3))
        @DoubleRange(min = -1.0, max = 1.0)
        public double brightness;

        @ANamed(key = "contrast", defaultValue = "0", name = "feather.modules.colorsaturation.contrast", position = @AModuleSetting(order = 4))
        @DoubleRange(min = -1.0, max = 1.0)
        public double contrast;
    }
}
