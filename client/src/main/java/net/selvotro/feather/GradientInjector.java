/*
 * Sends a fixed set of three CSS gradient strings to the frontend through the injected
 * MessageSender.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class GradientInjector {

    private final MessageSender themeManager;

    /**
     * The short gradient fades to transparent by 20%. The tall one keeps 0.70 alpha at 14% and
     * fades out by 100%.
     */
    private static final String GRADIENT_SHORT = "linear-gradient(180deg, #000 0%, rgba(0, 0, 0, 0.00) 20.00%, rgba(0, 0, 0, 0.00) 100%)";
    private static final String GRADIENT_TALL = "linear-gradient(180deg, #000 0%, rgba(0, 0, 0, 0.70) 14.00%, rgba(0, 0, 0, 0.00) 100%)";

    @Inject
    GradientInjector(MessageSender themeManager) {
        this.themeManager = themeManager;
    }

    public void applyGradients() {
        // The short gradient fills the first argument, and the tall one fills the second and
        // third.
        var payload = new ExternalLinksAction(GRADIENT_SHORT, GRADIENT_TALL, GRADIENT_TALL);
        this.themeManager.sendToFrontend(payload);
    }
}
