/*
 * Sends a new StartupMessage to the frontend through the injected MessageSender each time
 * initialize() is called. As a singleton it holds one sender for all calls.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class StartupInitializer {

    private final MessageSender dispatcher;

    @Inject
    StartupInitializer(MessageSender dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void initialize() {
        StartupMessage message = new StartupMessage();

        this.dispatcher.sendToFrontend(message);
    }

}
