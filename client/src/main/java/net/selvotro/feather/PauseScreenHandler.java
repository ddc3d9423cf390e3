/*
 * Decides which screen is shown when a class_433 pause screen opens. registerScreenCallback
 * installs a listener on ScreenEvents2.OPEN_SCREEN_EVENT that returns the screen unchanged, swaps
 * it for a screen from WishScreenRouter when the PAUSE destination is native, or swaps it for the
 * web UI screen and shows the overlay through OverlayController. The flags in GuiOverrideConfig
 * and WishClientConfig keep the unchanged pause screen; openServerList and openEditMods enable or
 * disable the GuiOverrideConfig flag and then open a new pause screen, so the listener sees the
 * new value. pendingPauseSync, sentInitialState and currentPauseScreen carry state between
 * listener calls on this one singleton.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_4325;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_7919;
import net.minecraft.class_8662;

import org.jetbrains.annotations.Nullable;

import wish.client.config.WishClientConfig;

@Singleton
public class PauseScreenHandler {
    private static final class_2960 EDIT_MODS_SPRITE = Identifiers.wishIdentifier("pause/edit_mods");
    private static final class_2960 SERVER_LIST_SPRITE = Identifiers.wishIdentifier("pause/server_list");
    private final class_310 minecraft;
    private final ScreenHolder2 webUi;
    private final OverlayController frontendDispatcher;
    private final GuiOverrideConfig store;
    /**
     * Set when the overlay was shown for a pause screen; a later non-pause screen, or a pause
     * screen taken by the native route, hides the overlay once and clears the flag.
     */
    private boolean pendingPauseSync;
    private final Provider<CoreModule> coreProvider;
    private final WishScreenRouter router;
    /**
     * Makes the listener push the LAN state once, on the first screen opened while the web UI
     * screen is visible.
     */
    private boolean sentInitialState;
    /**
     * Cleared at the start of every listener call and set only when a pause screen is kept behind
     * a replacement or returned by the web UI branch, so getPauseScreen returns null once any
     * other screen opens.
     */
    @Nullable
    private class_433 currentPauseScreen;

    @Inject
    PauseScreenHandler(class_310 minecraft, ScreenHolder2 webUi, OverlayController frontendDispatcher, GuiOverrideConfig store, Provider<CoreModule> coreProvider, WishScreenRouter router) {
        this.minecraft = minecraft;
        this.webUi = webUi;
        this.frontendDispatcher = frontendDispatcher;
        this.store = store;
        this.router = router;
        this.pendingPauseSync = false;
        this.sentInitialState = false;
        this.coreProvider = coreProvider;
    }

    private boolean isLanHosting() {
        return this.minecraft.method_1496() && !this.minecraft.method_1576().method_3860();
    }

    /**
     * Does nothing unless the web UI screen is visible; otherwise passes the isLanHosting result
     * to setOutlined.
     */
    public void syncLanState() {
        if (!this.webUi.isScreenVisible()) {
            return;
        }
        this.frontendDispatcher.setOutlined(this.isLanHosting());
    }

    private boolean useVanillaPauseScreen() {
        return WishClientConfig.getInstance().isVanillaPauseScreen();
    }

    /**
     * Native route: returns the original screen when either override flag is set or the router
     * yields null, otherwise records the original and returns the router's screen.
     */
    private class_437 replacePauseScreen(class_433 screen) {
        if (this.store.isOriginalPauseScreen() || this.useVanillaPauseScreen()) {
            return screen;
        }
        class_437 nativePause = this.router.createScreen(WishUiDestination.PAUSE, screen);
        if (nativePause == null) {
            return screen;
        }
        this.currentPauseScreen = screen;
        int width = this.minecraft.method_22683().method_4486();
        int height = this.minecraft.method_22683().method_4502();
        // The recorded screen is not the one being opened, so it is sized here with the window's
        // method_4486 and method_4502 values.
        this.currentPauseScreen.method_25423(width, height);
        // Switching from a web UI pause to a native one closes the overlay the web branch left
        // open.
        if (this.pendingPauseSync) {
            this.frontendDispatcher.hideOverlay();
            this.pendingPauseSync = false;
        }
        return nativePause;
    }

    public void registerScreenCallback() {
        // The listener's return value is the screen actually opened in place of the given one.
        ScreenEvents2.OPEN_SCREEN_EVENT.register(screen -> {
            // Reset first so a stale pause screen never survives an open that records no new one.
            this.currentPauseScreen = null;
            // The native route is checked before web UI visibility, so it applies even while the
            // web UI screen is hidden.
            if (screen instanceof class_433 && this.router.isNativeActive(WishUiDestination.PAUSE)) {
                return this.replacePauseScreen((class_433) screen);
            }
            if (!this.webUi.isScreenVisible()) {
                return screen;
            }
            // Ensures the LAN state is sent at least once before later calls rely on syncLanState.
            if (!this.sentInitialState) {
                this.syncLanState();
                this.sentInitialState = true;
            }
            if (screen instanceof class_433) {
                this.currentPauseScreen = (class_433) screen;
                // A modal web UI keeps the vanilla pause screen, though it is still recorded as
                // currentPauseScreen.
                if (this.webUi.isModal()) {
                    return screen;
                }
                if (this.store.isOriginalPauseScreen() || this.useVanillaPauseScreen()) {
                    return screen;
                }
                // Sizes the kept pause screen to the window because the web UI screen is what gets
                // opened instead.
                int width = this.minecraft.method_22683().method_4486();
                int height = this.minecraft.method_22683().method_4502();
                this.currentPauseScreen.method_25423(width, height);
                // LAN state is refreshed and save() called before showOverlay; pendingPauseSync
                // then records that a later screen must hide the overlay.
                this.syncLanState();
                this.frontendDispatcher.save();
                this.frontendDispatcher.showOverlay();
                this.pendingPauseSync = true;
                return this.webUi.getOrCreateScreen();
            }
            // Any non-pause screen opened after a web UI pause hides the overlay once.
            if (this.pendingPauseSync) {
                this.frontendDispatcher.hideOverlay();
                this.pendingPauseSync = false;
            }
            return screen;
        });
    }

    /**
     * Delegates button setup to the PauseScreenButtons instance from GuiceServices rather than to
     * an injected field.
     */
    public void onPauseScreenOpened(class_437 screen) {
        GuiceServices.getInstance(PauseScreenButtons.class).addPauseButtons(screen);
    }

    /**
     * Builds a 20x20 class_8662 button showing the given sprite at spriteWidth by spriteHeight,
     * and sets the same label as its tooltip through method_47400.
     */
    private static class_4185 createPauseButton(String text, String fallback, class_4185.class_4241 press, class_2960 sprite, int spriteWidth, int spriteHeight) {
        class_2561 label = TextUtils.literal(text);
        class_4185 button = class_8662.method_52723(label, press, true).method_52727(sprite, spriteWidth, spriteHeight).method_52726(20, 20).method_52724();
        button.method_47400(class_7919.method_47407(label));
        return button;
    }

    /**
     * Returns the first class_4185 child whose message content is a class_2588 with method_11022
     * equal to "menu.options", or null when no child matches.
     */
    @Nullable
    private class_4185 findOptionsButton(class_437 screen) {
        for (Object child : screen.method_25396()) {
            if (!(child instanceof class_4185 button) || !(button.method_25369().method_10851() instanceof class_2588) || !((class_2588)button.method_25369().method_10851()).method_11022().equals("menu.options")) continue;
            return button;
        }
        return null;
    }

    void onScreenRemoved(class_437 screen) {
    }

    String getServerListLabel() {
        return TextUtils.translate("wish.selection.serverList");
    }

    String getEditModsLabel() {
        return TextUtils.translate("wish.selection.editWishMods");
    }

    /**
     * Enables the override before opening a new class_433(true), so the listener returns that
     * screen without replacing it.
     */
    public void openServerList() {
        this.store.enableOriginalPauseScreen();
        MinecraftHelper.openScreen(new class_433(true));
    }

    /**
     * Disables the override, so the new pause screen goes through replacement again when the
     * native route or the web UI applies.
     */
    public void openEditMods() {
        this.store.disableOriginalPauseScreen();
        MinecraftHelper.openScreen(new class_433(true));
    }

    public void disconnect() {
        this.disconnectToTitleScreen();
    }

    /**
     * Session type is read before saveAndQuitWorld and picks the next screen: singleplayer goes to
     * the class_442 title screen, a remote server to class_4325, and anything else to class_500,
     * both wrapping the title screen.
     */
    private void disconnectToTitleScreen() {
        boolean singleplayer = this.minecraft.method_1542();
        boolean onRemoteServer = MinecraftAccess.isOnRemoteServer(this.minecraft);
        ServerUtils.saveAndQuitWorld(this.minecraft);
        class_442 titleScreen = new class_442();
        if (singleplayer) {
            MinecraftHelper.openScreen(titleScreen);
        } else if (onRemoteServer) {
            MinecraftHelper.openScreen(new class_4325(titleScreen));
        } else {
            MinecraftHelper.openScreen(new class_500(titleScreen));
        }
    }

    @Nullable
    public class_433 getPauseScreen() {
        return this.currentPauseScreen;
    }

    /**
     * Confirmation callback: true disconnects as above, false opens a null screen; a null Boolean
     * throws on unboxing.
     */
    private void onDisconnectChoice(Boolean choice) {
        if (choice.booleanValue()) {
            this.disconnectToTitleScreen();
        } else {
            MinecraftHelper.openScreen((class_437) null);
        }
    }

    /**
     * Button handler that ignores the pressed button and runs openEditMods.
     */
    private void onEditModsButton(class_4185 button) {
        this.openEditMods();
    }

    private static void openOptionsScreen(class_4185 button) {
        MinecraftHelper.openScreen(new class_500(null));
    }

    /**
     * Ignores the pressed button and opens the HUD editor through HudEditorScreen.
     */
    private static void onModsButton(class_4185 button) {
        HudEditorScreen.openHudEditor();
    }
}
