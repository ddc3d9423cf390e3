/*
 * Sends three CSS linear-gradient strings to the frontend, packed into one ModLinks message. The
 * first fades from opaque black to fully transparent by 20%. The second and third are the same
 * darker gradient, which still holds 70% black at 14%. Each publishGradients call builds and sends
 * a fresh message.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class GradientOverlayPublisher {
    
    private final MessageSender messageHandler;
    
    private static final String GRADIENT_SHORT = "linear-gradient(180deg, #000 0%, rgba(0, 0, 0, 0.00) 20.00%, rgba(0, 0, 0, 0.00) 100%)";
    private static final String GRADIENT_DARK = "linear-gradient(180deg, #000 0%, rgba(0, 0, 0, 0.70) 14.00%, rgba(0, 0, 0, 0.00) 100%)";
    
    @Inject
    GradientOverlayPublisher(MessageSender outgoingMessagingHandler) {
        this.messageHandler = outgoingMessagingHandler;
    }
    
    public void publishGradients() {
        ModLinks message = new ModLinks(
            GRADIENT_SHORT,
            GRADIENT_DARK,
            GRADIENT_DARK
        );
        this.messageHandler.sendToFrontend(message);
    }
}
