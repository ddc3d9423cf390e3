/*
 * Creates one browser-backed overlay screen when the server opens a frame, and disposes it on
 * disconnect, on a channel registration containing feather:client, on browser loss, or when the
 * last frame unloads. Frame commands go to FrameMessageHandler, while frame lifecycle callbacks
 * come back through the package-private methods and are relayed to the server by
 * FeatherServerMessageHandler. overlayScreen, rpcService and javascriptApi are assigned in
 * createOverlay and cleared together in close, so a non-null overlayScreen implies the other two
 * are set. While shown but not the open screen, the overlay is redrawn during the HUD pass and
 * follows window resizes.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.apache.logging.log4j.Logger;

/**
 * Hosts the server-driven overlay browser and relays its frame events over the plugin messaging channel.
 */
@Singleton
public class OverlayManager {
    @SuppressWarnings("all")
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("OverlayService");

    private static final int REFRESH_INTERVAL = 60;

    private final class_310 minecraft;
    private final Provider<CefManager> fuiAppProvider;
    private final FeatherServerMessageHandler pluginMessagingHandler;
    private final WishScreenRouter router;

    private JavascriptBrowser overlayScreen;
    private RequestTracker rpcService;
    private FrameMessageHandler javascriptApi;

    @Inject
    OverlayManager(
            class_310 minecraft,
            Provider<CefManager> fuiApp,
            FeatherServerMessageHandler pluginMessagingHandler,
            WishScreenRouter router
    ) {
        this.minecraft = minecraft;
        this.fuiAppProvider = fuiApp;
        this.pluginMessagingHandler = pluginMessagingHandler;
        this.router = router;

        // The width and height passed in are ignored; the overlay is given the framebuffer size
        // through method_25410 instead.
        ResizeListener.RESIZE_LISTENERS.subscribe((width, height) -> {
            if (shouldResize()) {
                overlayScreen.method_25410(WindowInfo.getFramebufferWidth(), WindowInfo.getFramebufferHeight());
            }
        });

        // Draws the overlay over the HUD only when shouldResize holds: it exists, its browser is
        // not hidden and it is not the open screen.
        HudRenderCallback.OVERLAY.subscribe(matrices -> {
            if (shouldResize()) {
                overlayScreen.renderFrame(REFRESH_INTERVAL);
            }
        });

        // Closing is handed to minecraft.method_20493 instead of running inside the event.
        PlayerHandlerListener.leaveEvent.subscribe((player, handler) ->
                minecraft.method_20493(this::close));

        ChannelRegisterEvents.CHANNEL_REGISTER_EVENT.subscribe(channels -> {
            if (channels.contains("feather:client")) {
                minecraft.method_20493(this::close);
            }
        });

        if (WishFlags.isDebug()) {
            CommandListener.commandEvent.subscribe(dispatcher -> new CommandRegistrar3(this).register(dispatcher));
        }
    }

    /**
     * Does nothing if an overlay already exists, if the CefManager is neither available nor
     * pending, or if the new OverlayClient is unavailable; in those cases the fields stay null,
     * which openFrame detects through javascriptApi.
     */
    private void createOverlay() {
        if (this.overlayScreen != null) {
            return;
        }

        if (!this.fuiAppProvider.get().isAvailableOrPending()) {
            return;
        }

        RequestTracker rpcService = new RequestTracker(this.pluginMessagingHandler);
        FrameMessageHandler javascriptApi = new FrameMessageHandler(this);
        OverlayClient overlayClient =
                new OverlayClient(this.fuiAppProvider.get(), this, rpcService, javascriptApi);

        if (!overlayClient.isAvailable()) {
            return;
        }

        // Fields are assigned and the tracker started only after the availability check, so a
        // rejected client leaves no half-built state.
        this.rpcService = rpcService;
        this.rpcService.start();

        this.javascriptApi = javascriptApi;

        FuiBrowser browser = overlayClient.createView("http://fui-root/");
        this.overlayScreen = new JavascriptBrowser(overlayClient, browser, this.javascriptApi);
    }

    /**
     * A no-op without an overlay, so repeated calls are harmless. If the overlay is the current
     * screen it is closed first, so the disposed browser is not left open.
     */
    public void close() {
        if (this.overlayScreen != null) {
            if (MinecraftHelper.getCurrentScreen() == this.overlayScreen) {
                MinecraftHelper.openScreen((class_437) null);
            }

            this.overlayScreen.dispose();
            this.overlayScreen = null;

            this.rpcService.shutdown();
            this.rpcService = null;

            this.javascriptApi = null;
        }
    }

    /**
     * Four cases: focused and wanted focuses the frame; focused and unwanted closes the screen
     * whatever the frame; unfocused and wanted opens the overlay and focuses the frame only if the
     * overlay really became current; unfocused and unwanted does nothing.
     */
    public void setFrameFocus(String frame, boolean wantFocus) {
        if (this.overlayScreen == null) {
            return;
        }

        boolean haveFocus = MinecraftHelper.getCurrentScreen() == this.overlayScreen;
        if (haveFocus) {
            if (wantFocus) {
                this.javascriptApi.focusFrame(frame);
            } else {
                MinecraftHelper.openScreen((class_437) null);
            }
        } else {
            if (wantFocus) {
                MinecraftHelper.openScreen(this.overlayScreen);
                if (MinecraftHelper.getCurrentScreen() == this.overlayScreen) {
                    this.javascriptApi.focusFrame(frame);
                }
            }
        }
    }

    public void setFrameVisible(String frame, boolean visible) {
        if (this.overlayScreen == null) {
            return;
        }

        if (visible) {
            this.javascriptApi.showFrame(frame);
        } else {
            this.javascriptApi.hideFrame(frame);
        }
    }

    public void openFrame(String name, String url) {
        // refuse rather than open an overlay when server overlays are switched off
        if (this.router.isNativeActive(WishUiDestination.SERVER_OVERLAY)) {
            LOGGER.info("Server overlay frame {} refused: server overlays are switched off by {}",
                    name, "WISH_NATIVE_UI");
            reportError(name, "UI_UNAVAILABLE");
            return;
        }

        // A no-op when an overlay already exists, so every frame shares one browser.
        this.createOverlay();

        // the request is answered rather than lost when the overlay could not be created
        if (this.javascriptApi == null) {
            reportError(name, "UI_UNAVAILABLE");
            return;
        }

        this.javascriptApi.createFrame(name, url);
    }

    public void removeFrame(String frame) {
        if (this.overlayScreen == null) {
            return;
        }

        this.javascriptApi.destroyFrame(frame);
    }

    public void postMessage(String frame, String message) {
        if (this.javascriptApi == null) {
            return;
        }

        this.javascriptApi.messageFrame(frame, message);
    }

    /**
     * Responses that arrive after close are dropped because rpcService is then null.
     */
    public void onRpcResponse(int id, boolean found, byte[] payload) {
        if (this.rpcService == null) {
            return;
        }

        this.rpcService.completeRequest(id, found, payload);
    }

    void onBrowserLost(BrowserLifeSpanHandler client) {
        this.minecraft.method_20493(() -> {
            // Comparing the client keeps a late loss report from an older, already replaced
            // browser from closing the current overlay.
            if (this.overlayScreen != null && this.overlayScreen.client == client) {
                LOGGER.warn("Server overlay browser lost, removing the overlay");
                this.close();
            }
        });
    }

    void notifyFrameSnapshot(String frame) {
        this.pluginMessagingHandler.sendFuiCreated(frame);
    }

    void reportError(String frame, String errorText) {
        this.pluginMessagingHandler.sendFuiLoadError(frame, errorText);
    }

    void onFrameUnloaded(String frame, int totalFrames) {
        this.pluginMessagingHandler.sendFuiDestroyed(frame);
        // A count of 0 disposes the whole overlay; the next openFrame builds a fresh one.
        if (totalFrames == 0) {
            this.close();
        }
    }

    void onFrameReady(String frame) {
        this.pluginMessagingHandler.sendFuiFocusGained(frame);
    }

    void onFrameDisplayed(String frame) {
        this.pluginMessagingHandler.sendFuiFocusLost(frame);
    }

    /**
     * Notifies the server first, even when the overlay is gone.
     */
    void updateFrameVisibility(String frame, int totalVisible) {
        this.pluginMessagingHandler.sendFuiVisible(frame);

        if (this.overlayScreen == null) {
            return;
        }

        // With at least one visible frame, a focused overlay only cancels a pending hide, while a
        // hidden unfocused one is resized to the framebuffer before it is shown again.
        if (totalVisible > 0) {
            if (this.isOverlayFocused()) {
                this.overlayScreen.setPendingHide(false);
            } else if (this.overlayScreen.isBrowserHidden()) {
                this.overlayScreen.method_25410(
                        WindowInfo.getFramebufferWidth(),
                        WindowInfo.getFramebufferHeight());
                this.overlayScreen.setHidden(false);
            }
        }
    }

    void updateFrameHidden(String frame, int totalVisible) {
        this.pluginMessagingHandler.sendFuiInvisible(frame);

        if (this.overlayScreen == null) {
            return;
        }

        // Only the last hidden frame (count 0) hides the overlay; while it is the open screen the
        // hide is deferred through setPendingHide instead.
        if (totalVisible == 0) {
            if (this.isOverlayFocused()) {
                this.overlayScreen.setPendingHide(true);
            } else {
                this.overlayScreen.setHidden(true);
            }
        }
    }

    void notifyFrame(String message) {
        if (this.overlayScreen != null) {
            this.overlayScreen.sendMessage(message);
        }
    }

    public boolean isOverlayFocused() {
        return this.overlayScreen != null && MinecraftHelper.getScreenOf(minecraft) == this.overlayScreen;
    }

    private boolean shouldResize() {
        return this.overlayScreen != null && !this.overlayScreen.isBrowserHidden() && !isOverlayFocused();
    }
}
