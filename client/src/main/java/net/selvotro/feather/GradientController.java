package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class GradientController {
    private final WindowLauncher packetBus;

    /**
     * Vertical gradients from black at the top; the fade is fully transparent from 20%, the shadow
     * still has 0.70 alpha at 14%.
     */
    private static final String TOP_FADE_GRADIENT = "linear-gradient(180deg, #000 0%, rgba(0, 0, 0, 0.00) 20.00%, rgba(0, 0, 0, 0.00) 100%)";
    private static final String TOP_SHADOW_GRADIENT = "linear-gradient(180deg, #000 0%, rgba(0, 0, 0, 0.70) 14.00%, rgba(0, 0, 0, 0.00) 100%)";

    @Inject
    GradientController(WindowLauncher packetBus) {
        this.packetBus = packetBus;
    }

    public void applyGradients() {
        // Argument order matters: the fade first, then the shadow gradient for both remaining
        // slots.
        ExternalLinksPayload payload = new ExternalLinksPayload(
            TOP_FADE_GRADIENT,
            TOP_SHADOW_GRADIENT,
            TOP_SHADOW_GRADIENT
        );

        packetBus.openInFrontend(payload);
    }
}
