package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class GuiScaleManager {

    private final MessageSender dispatcher;
    private final Provider<ColorCodes> scaleSettingsProvider;

    @Inject
    public GuiScaleManager(
        MessageSender dispatcher,
        Provider<ColorCodes> scaleSettingsProvider
    ) {
        this.dispatcher = dispatcher;
        this.scaleSettingsProvider = scaleSettingsProvider;
    }

    /**
     * Computes the frontend scale from the screen size relative to 1920x1080,
     * multiplied by the configured scale, and sends it to the frontend.
     */
    public void applyGuiScale() {
        // Each side is first capped by Display.getMaxDimension(). A 2560x1440 screen gives
        // min(1.333, 1.333) = 1.333 times scale, and 1920x1200 gives 1.0.
        int i = WindowHelper.getWidth();
        int j = WindowHelper.getHeight();

        double guiScale = Math.min(Math.min(i, Display.getMaxDimension()) / 1920.0F, Math.min(j, Display.getMaxDimension()) / 1080.0F)
            * ((ColorCodes.EditorConfigValues) scaleSettingsProvider.get().getValues()).scale;

        dispatcher.sendToFrontend(new ScaleSettingAction(guiScale));
    }
}
