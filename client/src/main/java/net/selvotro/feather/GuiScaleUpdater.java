/*
 * Computes a UI scale ratio from the window size and the user's multiplier, and sends it to the
 * frontend as a ScaleSetting through the injected WindowLauncher. The CoreModule is fetched from
 * its provider on each call, so the current uiScaling value is used.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class GuiScaleUpdater {

    private final WindowLauncher scaleSetter;
    private final Provider<CoreModule> scaleSettingProvider;

    @Inject
    public GuiScaleUpdater(
            WindowLauncher scaleSetter,
            Provider<CoreModule> scaleSettingProvider) {
        this.scaleSetter = scaleSetter;
        this.scaleSettingProvider = scaleSettingProvider;
    }

    /**
     * Scale is relative to a 1920×1080 reference, taken from the tighter axis, then multiplied by
     * the user's multiplier. A 960×540 area with multiplier 1 sends 0.5.
     */
    public void updateScale() {
        int screenWidth = WindowHelper.getScaledWidth();
        int screenHeight = WindowHelper.getScaledHeight();
        // Each axis uses the smaller of the scaled and raw window sizes. For example, a scaled
        // width of 1920 in a 3840-wide window gives 1.0 on that axis.
        float componentScale = Math.min(Math.min(screenWidth, WindowHelper.getWidth()) / 1920f, Math.min(screenHeight, WindowHelper.getHeight()) / 1080f);
        double percentage = componentScale * this.scaleSettingProvider.get().getConfig().uiScaling;

        this.scaleSetter.openInFrontend(new ScaleSetting(percentage));
    }
}
