/*
 * Chroma colour modes plus static helpers that turn the mode, speed and scale read from
 * CoreModule's config on each call into an ARGB colour whose hue cycles with Platform2.millis(),
 * keeping only the caller's alpha. Each calculate call bumps a shared evaluation counter that
 * nothing here resets.
 */
package net.selvotro.feather;

import java.awt.Color;

public enum ChromaMode {

    @EnumOption(translationKey = "normal", key = "wish.commonterm.normal")
    NORMAL,
    @EnumOption(translationKey = "breathing", key = "wish.renderer.ChromaMode.breathing")
    BREATHING;

    private static final ValueHolder<CoreModule> CORE_PROVIDER = ModuleRegistry2.lazy(CoreModule.class);
    private static long evaluations;

    public static long getEvaluations() {
        return evaluations;
    }

    public static void countEvaluation() {
        evaluations++;
    }

    /**
     * Dispatches on the mode configured at call time; the 0xFF00FF00 result is reached only for a
     * mode the switch does not list.
     */
    public static int coreCalculate(final int originalColor, final float posX, final float posY) {
        switch(CORE_PROVIDER.getValue().getConfig().chromaMode) {
            case NORMAL: return calculateNormal(originalColor, posX, posY);
            case BREATHING: return calculateBreathing(originalColor);
        }
        return 0xFF00FF00;
    }

    public static int coreCalculate(final ColorSetting originalColor, final float posX, final float posY) {
        return coreCalculate(originalColor.getRgb(), posX, posY);
    }

    @Deprecated
    public static int calculateNormal(final int originalColor, final float posX, final float posY) {
        final CoreModule.CoreSettings config = CORE_PROVIDER.getValue().getConfig();
        countEvaluation();
        // Position delays the cycle so neighbouring points show different hues: with chromaScale 1
        // and chromaSpeed 10 the period is 5000 ms, and a point at posX 50 lags by 50*100/10 = 500
        // ms, one tenth of a hue turn.
        final float hue = (float) (((Platform2.millis() - ((posX * config.chromaScale - 0.0) * 100.0 / config.chromaSpeed) - ((posY * config.chromaScale - 0.0) * 100.0 / config.chromaSpeed)) %
           (50000.0 / config.chromaSpeed))
           / (50000 / config.chromaSpeed));
        return ColorUtil.withAlpha(Color.HSBtoRGB(hue, 0.8f, 0.8f), ColorUtil.getAlpha(originalColor));
    }

    public static int calculateNormal(final float posX, final float posY, final int alpha) {
        final CoreModule.CoreSettings config = CORE_PROVIDER.getValue().getConfig();
        countEvaluation();
        final float hue = (float) (((Platform2.millis() - ((posX * config.chromaScale - 0.0) * 100.0 / config.chromaSpeed) - ((posY * config.chromaScale - 0.0) * 100.0 / config.chromaSpeed)) %
           (50000.0 / config.chromaSpeed))
           / (50000 / config.chromaSpeed));
        return ColorUtil.withAlpha(Color.HSBtoRGB(hue, 0.8f, 0.8f), alpha);
    }
    
    public static int calculateBreathing(final int originalColor) {
        countEvaluation();
        // Breathing ignores position, so the whole element shares one hue; with a 5000 ms period,
        // millis 12500 gives 2500/5000 = 0.5.
        double d = 50000 / CORE_PROVIDER.getValue().getConfig().chromaSpeed;
        double s = Platform2.millis() % d / d;
        return ColorUtil.withAlpha(Color.HSBtoRGB((float) s, 0.8f, 0.8f), ColorUtil.getAlpha(originalColor));
    }

    public static ChromaMode getCoreChromaMode() {
        return CORE_PROVIDER.getValue().getConfig().chromaMode;
    }
}
