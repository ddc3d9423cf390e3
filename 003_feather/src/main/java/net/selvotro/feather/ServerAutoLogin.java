/*
 * Starts the server-related services and turns a player join into a single LoginListener event
 * that carries the stored address and port. init registers its own listeners, then initializes
 * ServerDetector, DisabledModsManager and ModStateService, which react to login and leave events,
 * and finally registers the message channels. loggedIn makes the event fire once per connection
 * and is reset on leave.
 */
package net.selvotro.feather;

import java.util.Locale;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
public class ServerAutoLogin {

    private final class_310 client;
    private final ServerDetector serverDetector;
    private final DisabledModsManager disabledModsManager;
    private final ModStateService modStateService;
    private final FeatherServerMessageHandler manager;

    private boolean loggedIn;

    /**
     * Defaults used until setServer is called; the address is lowercased when the event is sent,
     * not when it is stored.
     */
    private String serverAddress = "localhost";
    private int serverPort = 25565;

    @Inject
    ServerAutoLogin(class_310 client, ServerDetector serverDetector, DisabledModsManager disabledModsManager, ModStateService modStateService, FeatherServerMessageHandler manager) {
        this.client = client;
        this.serverDetector = serverDetector;
        this.disabledModsManager = disabledModsManager;
        this.modStateService = modStateService;
        this.manager = manager;
    }

    public void init() {
        this.registerListeners();
        this.serverDetector.init();
        this.disabledModsManager.init();
        this.modStateService.init();
        this.manager.registerChannels();
    }

    public void setServer(String serverAddress, int serverPort) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
    }

    private void registerListeners() {
        PlayerHandlerListener.joinEvent.addListener((player, handler) -> {
            // No login event is raised while ScreenState reports an open screen or when either of
            // the handler and client checks holds. In those cases loggedIn stays false, so a later
            // join can still raise it.
            if (ScreenState.isScreenOpen()) return;
            if (handler.method_48296().method_10756() || this.client.method_1496()) return;
            if (this.loggedIn) return;
            LoginListener.EVENT.getListener().login(player, this.serverAddress.toLowerCase(Locale.ROOT), this.serverPort);
            this.loggedIn = true;
        });
        // Resetting on leave lets the next join raise a login event again.
        PlayerHandlerListener.leaveEvent.addListener((handler, sender) -> this.loggedIn = false);
    }
}
