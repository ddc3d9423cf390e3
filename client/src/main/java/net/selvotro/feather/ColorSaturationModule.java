/*
 * Singleton module that registers itself with the frame executor's pass registry when it is
 * constructed. Each bind while enabled queues its ColorSaturationEffect at GUI_START with freshly
 * built settings. The settings therefore follow config changes on the next bind. close releases
 * the effect.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.COLOR_SATURATION,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.colorsaturation",
                iconUrl = "https://assets.cdn.example/assets/game/mods/colorsaturation.svg",
                description = "wish.moduledescription.colorsaturation",
                dependencies = {}
        )
)
public class ColorSaturationModule extends ModBase<ColorSaturationModule.ColorSaturationSettings> implements RenderFeature {

    private static final String ID = "feather:color_saturation";

    private final ColorSaturationEffect renderer;

    @Inject
    public ColorSaturationModule(FrameExecutor frameExecutor, LayoutManager layoutManager, PostProcessPasses postEffectUtil) {
        renderer = new ColorSaturationEffect(layoutManager, postEffectUtil);
        frameExecutor.getPassRegistry().register(this);
    }

    @Override
    public String getName() {
        return ID;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void close() {
        renderer.close();
    }

    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        // When disabled, nothing is queued, but the effect object stays allocated until close.
        if (!isEnabled()) {
            return;
        }

        // The ordering value is the smallest int.
        queue.enqueue(
                RenderPhase.GUI_START,
                renderer,
                buildRenderSettings(),
                Integer.MIN_VALUE
        );
    }

    @Override
    public void onAfterFrame() {
    }

    // Hue passes through in degrees. The other three settings shift from -1..1 to 0..1: -1 gives
    // 0, the default 0 gives 0.5, and 1 gives 1.
    private ColorSaturationEffect.ColorSaturationSettings buildRenderSettings() {
        return new ColorSaturationEffect.ColorSaturationSettings(
                (float) config.hue,
                (float) ((config.saturation + 1) / 2),
                (float) ((config.brightness + 1) / 2),
                (float) ((config.contrast + 1) / 2)
        );
    }

    // @Order sets the display order, with the general heading at 0 ahead of the four sliders.
    // Defaults are given as strings in @SettingInfo.
    public static class ColorSaturationSettings extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "hue", defaultValue = "0", translationKey = "wish.modules.colorsaturation.hue", order = @Order(value = 1))
        @Range(min = 0, max = 360)
        public double hue;

        @SettingInfo(key = "saturation", defaultValue = "0", translationKey = "wish.modules.colorsaturation.saturation", order = @Order(value = 2))
        @Range(min = -1, max = 1)
        public double saturation;

        @SettingInfo(key = "brightness", defaultValue = "0", translationKey = "wish.modules.colorsaturation.brightness", order = @Order(value = 3))
        @Range(min = -1, max = 1)
        public double brightness;

        @SettingInfo(key = "contrast", defaultValue = "0", translationKey = "wish.modules.colorsaturation.contrast", order = @Order(value = 4))
        @Range(min = -1, max = 1)
        public double contrast;
    }
}
