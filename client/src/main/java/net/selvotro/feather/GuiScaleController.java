/*
 * Turns the preferred UI size and the window size into a scale factor against a 1920x1080
 * baseline, multiplies it by the configured uiScaling, and sends the result to the frontend.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class GuiScaleController {

    private final Provider<MessageSender> messagingHandler;
    private final Provider<CoreModule> core;

    @Inject
    public GuiScaleController(Provider<MessageSender> messagingHandler, Provider<CoreModule> core) {
        this.messagingHandler = messagingHandler;
        this.core = core;
    }

    public void applyGuiScale() {
        int preferredWidth = WindowInfo.getUiWidth();
        int preferredHeight = WindowInfo.getUiHeight();
        int windowWidth = WindowInfo.getWidth();
        // Each dimension is capped by the window, so a preferred size larger than the window never
        // raises the scale.
        int width = Math.min(preferredWidth, windowWidth);
        int windowHeight = WindowInfo.getHeight();
        int height = Math.min(preferredHeight, windowHeight);
        // Float division keeps fractions. Example: UI 1920x1080 in a 1280x720 window gives
        // min(0.667, 0.667), and with uiScaling 1.0 the result is about 0.667.
        double percentage = Math.min(width / 1920f, height / 1080f) * core.get().getConfig().uiScaling;
        this.messagingHandler.get().sendToFrontend(new ScalePercentage(percentage));
    }
}
