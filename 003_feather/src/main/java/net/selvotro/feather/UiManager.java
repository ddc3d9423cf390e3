/*
 * Registers resize, HUD overlay, leave, channel-registration and, in debug builds, command
 * listeners when it is constructed. The UI is created lazily by createScreen, which only sendEvent
 * calls. dispose tears it down, and the next sendEvent builds it again. Many methods return early
 * while webScreen is null; the rest assume the UI exists.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

/**
 * Owns the web UI screen together with its request handler and script bridge, creating them on demand.
 */
@Singleton
public class UiManager {

    /**
     * Passed to scheduleRender on every HUD overlay callback while the screen can be shown.
     */
    private static final int REFRESH_INTERVAL = 60;

    private final class_310 client;
    private final BrowserContext clientProvider;

    private final FeatherServerMessageHandler statsTracker;

    /**
     * Assigned last in createScreen, so a non-null webScreen means schemeHandler and messenger are
     * set too; dispose clears all three together.
     */
    private SearchScreen webScreen;
    private RequestManager schemeHandler;
    private JsBridge messenger;

    @Inject
    UiManager(class_310 client, BrowserContext clientProvider,
              FeatherServerMessageHandler statsTracker) {
        this.client = client;
        this.clientProvider = clientProvider;

        this.statsTracker = statsTracker;

        // Re-initialises the screen at the window's position only when it exists, is not active
        // and is not the current screen.
        ResizeCallback.EVENT.register((width, height) -> {
            if (canShowScreen()) {
                webScreen.method_25410(this.client, WindowHelper.getX(), WindowHelper.getY());
            }
        });

        HudRenderCallback.OVERLAY.register((context) -> {
            if (canShowScreen()) {
                webScreen.scheduleRender(REFRESH_INTERVAL);
            }
        });

        // Leaving disposes the whole UI; the next sendEvent creates a fresh one.
        PlayerHandlerListener.leaveEvent.register((h, c) -> this.client.method_20493(this::dispose));

        ChannelRegistry.channelRegisterEvent.register(channels -> {
            // Registering the "feather:client" channel also disposes the UI; other channel lists
            // are ignored.
            if (channels.contains("feather:client")) {
                this.client.method_20493(this::dispose);
            }
        });

        if (WishFlags.isDebug()) {
            CommandRegistrar.registrars.register((dispatcher) -> {
                FeatherCommands cmd = new FeatherCommands(this);

                cmd.register(dispatcher);
            });

        }
    }

    /**
     * Safe to call repeatedly: it returns at once once webScreen exists. The request handler is
     * started before the browser client receives it.
     */
    private void createScreen() {
        if (webScreen != null) {
            return;
        }

        schemeHandler = new RequestManager(statsTracker);
        schemeHandler.start();

        messenger = new JsBridge(this);

        BrowserClient client = new BrowserClient(clientProvider, this, schemeHandler, messenger);

        BrowserRenderHandler rh = client.createBrowser("http://fui-root/");

        webScreen = new SearchScreen(client, rh, messenger);
    }

    /**
     * Calling dispose a second time does nothing, because webScreen is already null. The screen is
     * closed first if it is current, and only then sent onClose.
     */
    public void dispose() {
        if (webScreen != null) {
            if (client.field_1755 == webScreen) {
                client.method_1507(null);
            }
            webScreen.onClose();
            webScreen = null;
            schemeHandler.stop();
            schemeHandler = null;
            messenger = null;
        }
    }

    /**
     * Four cases: open and visible reveals the page; open and hidden closes the screen; not open
     * and visible opens it; not open and hidden does nothing.
     */
    public void toggleScreen(String screen, boolean visible) {
        if (webScreen == null) return;

        if (client.field_1755 == webScreen) {
            if (visible) {
                messenger.reveal(screen);
            } else {
                client.method_1507(null);
            }
        } else if (visible) {
            client.method_1507(webScreen);

            // Only reveal once the screen has actually been opened.
            if (client.field_1755 == webScreen) {
                messenger.reveal(screen);
            }
        }
    }

    /**
     * Shows or hides a named page through the bridge without changing which screen is open.
     */
    public void setScreenVisible(String name, boolean visible) {
        if (webScreen == null) {
            return;
        }

        if (visible) {
            messenger.show(name);
        } else {
            messenger.hide(name);
        }
    }

    /**
     * This is the only public method that creates the UI, so events sent before any UI exists
     * start it.
     */
    public void sendEvent(String event, String name) {
        createScreen();
        messenger.emitEvent(event, name);
    }

    public void forwardMessage(String data) {
        if (webScreen == null) {
            return;
        }

        messenger.forwardMessage(data);
    }

    /**
     * Requires the UI to exist, since messenger is used without a null check.
     */
    public void sendPayload(String channel, String data) {
        messenger.sendPayload(channel, data);
    }

    /**
     * Requires the UI to exist. It hands each chunk, with its watermark and last flag, to the
     * running request handler.
     */
    public void receiveData(int watermark, boolean last, byte[] data) {
        schemeHandler.onResponse(watermark, last, data);
    }

    void logEvent(String error) {
        statsTracker.sendFuiCreated(error);
    }

    void logPair(String page, String error) {
        statsTracker.sendFuiLoadError(page, error);
    }

    /**
     * Reports the status and disposes the UI when the status is zero.
     */
    void handleStatus(String page, int exitCode) {
        statsTracker.sendFuiDestroyed(page);

        if (exitCode == 0) {
            dispose();
        }
    }

    void logLabel(String id) {
        statsTracker.sendFuiFocusGained(id);
    }

    void logFlag(String duration) {
        statsTracker.sendFuiFocusLost(duration);
    }

    /**
     * Acts only when mouse is above zero. If the screen is current, it clears the rebuild flag.
     * Otherwise, if the screen is active, it re-initialises the screen at the window's position
     * and releases capture.
     */
    void handleEnter(String screen, int mouse) {
        statsTracker.sendFuiVisible(screen);

        if (mouse > 0) {
            if (isScreenOpen()) {
                webScreen.setNeedsRebuild(false);
            } else if (webScreen.isActive()) {
                webScreen.method_25410(client, WindowHelper.getX(), WindowHelper.getY());

                webScreen.setCaptured(false);
            }
        }
    }

    /**
     * The mirror of handleEnter, acting only when mouse is zero. If the screen is current, it sets
     * the rebuild flag; otherwise it sets captured.
     */
    void handleLeave(String screen, int mouse) {
        statsTracker.sendFuiInvisible(screen);

        if (mouse == 0) {
            if (isScreenOpen()) {
                webScreen.setNeedsRebuild(true);
            } else {
                webScreen.setCaptured(true);
            }
        }
    }

    void handleExit(String code) {
        if (webScreen != null) {
            webScreen.setStatus(code);
        }
    }

    /**
     * When webScreen is null and field_1755 is null this is also true, so it does not by itself
     * prove the UI exists.
     */
    public boolean isScreenOpen() {
        return client.field_1755 == webScreen;
    }

    /**
     * True only when the UI exists, is not active and is not the current screen.
     */
    private boolean canShowScreen() {
        return webScreen != null && !webScreen.isActive() && !isScreenOpen();
    }
}
