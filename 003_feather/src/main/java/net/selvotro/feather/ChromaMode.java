/*
 * Computes animated rainbow colours for the chroma mode chosen in the module config. Each call
 * reads a lazily provided ModuleConfig, so a settings change shows on the next call. NORMAL shifts
 * the hue by time and by the point's x and y, which makes colour sweep across the screen.
 * BREATHING shifts the hue by time alone, so every point pulses the same colour. Saturation and
 * brightness are fixed at 0.8, and the caller's alpha is kept.
 */
package net.selvotro.feather;

import java.awt.Color;

/**
 * Enum describing chroma rendering modes, with static color helpers.
 */
public enum ChromaMode {
    @ConfigEnumValue(id = "normal", translationKey = "feather.commonterm.normal")
    NORMAL,
    @ConfigEnumValue(id = "breathing", translationKey = "feather.renderer.ChromaMode.breathing")
    BREATHING;

    private static final Provider2<ModuleConfig> CORE_PROVIDER = ComponentRegistry2.lazyProvider(
            ModuleConfig.class
    );

    public static int coreCalculate(int oldArgb, float x, float y) {
        ModuleConfig moduleConfig = CORE_PROVIDER.provide();

        // The mode from the current settings picks the formula.
        switch (moduleConfig.getSettings().mode) {
            case NORMAL:
                return calculateNormal(oldArgb, x, y);

            case BREATHING:
                return calculateBreathing(oldArgb);

            default:
                return 0xff00ff00; // fallback support
        }
    }

    /**
     * Alpha is taken from the setting's stored RGB value.
     */
    public static int coreCalculate(ColorSetting oldArgb, float x, float y) {
        return coreCalculate(oldArgb.getRgb(), x, y);
    }

    @Deprecated
    public static int calculateNormal(int oldArgb, float x, float y){
        ModuleConfig moduleConfig = CORE_PROVIDER.provide();
        ModuleConfig.Builder config = moduleConfig.getSettings();
        // Hue is the time minus a position lag, taken modulo a cycle of 50000/period ms and scaled
        // to 0..1. For example, with period 10 the cycle is 5000 ms, and a point where x*scale is
        // 50 lags 500 ms, a hue offset of 0.1.
        int rgb = Color.HSBtoRGB(
                (float) (
                        (DesktopHelper.getTimeMillis()
                                - (double) (x *  config.scale) * 100.0D / (double) config.period
                                - (double)  (y * config.scale) * 100.0D / (double) config.period) % (50000.0D
                                / (double)  config.period) / (50000.0D /  config.period)
                ), 0.8F, 0.8F
        );

        return ColorUtil.withAlpha(rgb, ColorUtil.getAlpha(oldArgb));
    }
    /**
     * Same hue formula as above, but the alpha is given directly instead of extracted from an ARGB
     * value.
     */
    public static int calculateNormal(float x, float y, int oldAlpha){
        ModuleConfig moduleConfig = CORE_PROVIDER.provide();
        ModuleConfig.Builder config = moduleConfig.getSettings();
        int rgb = Color.HSBtoRGB(
                (float) (
                        (DesktopHelper.getTimeMillis()
                                - (double) (x *  config.scale) * 100.0D / (double) config.period
                                - (double)  (y * config.scale) * 100.0D / (double) config.period) % (50000.0D
                                / (double)  config.period) / (50000.0D /  config.period)
                ), 0.8F, 0.8F
        );

        return ColorUtil.withAlpha(rgb, oldAlpha);
    }

    public static int calculateBreathing(int oldArgb){
        ModuleConfig moduleConfig = CORE_PROVIDER.provide();
        ModuleConfig.Builder config = moduleConfig.getSettings();
        // Cycle length in ms; for example, period 25 gives one full hue loop every 2000 ms.
        double period = 50000.0D / (double) config.period;
        int rgb = Color.HSBtoRGB(
                (float) ((DesktopHelper.getTimeMillis()
                        % period) / period),
                0.8F, 0.8F
        );

        return ColorUtil.withAlpha(rgb, ColorUtil.getAlpha(oldArgb));
    }

    public static ChromaMode getCoreChromaMode(){
        return CORE_PROVIDER.provide()
                .getSettings().mode;
    }
}
