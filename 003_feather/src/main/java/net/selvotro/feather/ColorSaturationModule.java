/*
 * Applies a hue, saturation, brightness and contrast pass to the client's framebuffer after each
 * GUI render. onEnable hooks updatePipeline into PostGuiRenderEvent. That callback builds a
 * ColorSaturationPipeline on its first run and renders it over the framebuffer on later runs,
 * while onRender copies the current settings into it. onDisable closes and drops the pipeline, so
 * the next enable builds a fresh one.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

@Singleton
@ModuleInfo(
    type = ModuleType.COLOR_SATURATION, meta = @ModuleMetadata(
    name = "feather.modulename.colorsaturation",
    description = "feather.moduledescription.colorsaturation",
    icon = "https://assets.cdn.example/game/mods/colorsaturation.svg",
    tags = {}
)
)
public class ColorSaturationModule extends Module<ColorSaturationModule.ColorSaturationSettings> {

    // Null until the first post-GUI render after enabling, and null again after onDisable.
    @Nullable
    private ColorSaturationPipeline saturationPipeline;
    // Set when building the pipeline throws, and while it is true updatePipeline does nothing.
    // onDisable clears it only after its null check.
    private boolean pipelineFailed = false;
    // The listener is never unregistered, so this flag keeps onEnable from adding a second one on
    // each re-enable. The callback checks isEnabled itself instead.
    private boolean listenerRegistered = false;

    @Override
    public void onEnable() {
        if (this.listenerRegistered) return;
        this.listenerRegistered = true;
        PostGuiRenderEvent.EVENT.register((PostGuiRenderEvent) matrices -> updatePipeline());
    }

    @Override
    public void onRender() {
        if (saturationPipeline == null) return;

        saturationPipeline.applySettings(config);
    }

    @Override
    public void onDisable() {
        if (saturationPipeline == null) return;

        this.saturationPipeline.close();
        this.saturationPipeline = null;
        this.pipelineFailed = false;
    }

    private void updatePipeline() {
        if (!this.isEnabled()) return;

        if (this.pipelineFailed) return;

        // The frame that builds the pipeline returns without drawing, so rendering starts on the
        // next post-GUI render.
        if (this.saturationPipeline == null) {
            try {
                this.saturationPipeline = new ColorSaturationPipeline();
                saturationPipeline.applySettings(config);
            } catch (Throwable t) {
                this.pipelineFailed = true;
                ClientLog.LOGGER.error("ColorSaturation", "Unable to load color saturation pipeline");
            }
            return;
        }

        // Skips the frame when method_1522 returns null, so MinecraftFramebuffer is never built
        // around null.
        if (class_310.method_1551().method_1522() == null) return;

        FramebufferHandle framebufferHandle = new MinecraftFramebuffer(class_310.method_1551().method_1522());
        this.saturationPipeline.render(framebufferHandle);
    }

    public static class ColorSaturationSettings extends ModuleConfig2 {

        @SettingOrder(order = 0)
        public ModInfo general = new ModInfo("feather.titles.general");

        /**
         * Hue runs from 0 to 360 and the other three run from -1 to 1, all defaulting to 0.
         * ColorSaturationPipeline rescales each value before uploading it.
         */
        @Setting(key = "hue",defaultValue = "0",name = "feather.modules.colorsaturation.hue", order = @SettingOrder(order = 1))
        @NumberRange(min = 0.0, max = 360.0)
        public double hue = 0.0;
        @Setting(key = "saturation",defaultValue = "0",name = "feather.modules.colorsaturation.saturation", order = @SettingOrder(order = 2))
        @NumberRange(min = -1.0, max = 1.0)
        public double saturation = 0.0;
        @Setting(key = "brightness",defaultValue = "0",name = "feather.modules.colorsaturation.brightness", order = @SettingOrder(order = 3))
        @NumberRange(min = -1.0, max = 1.0)
        public double brightness = 0.0;
        @Setting(key = "contrast",defaultValue = "0",name = "feather.modules.colorsaturation.contrast", order = @SettingOrder(order = 4))
        @NumberRange(min = -1.0, max = 1.0)
        public double contrast = 0.0;

    }

}
