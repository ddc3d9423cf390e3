/*
 * Links frontend navigation and sync requests to the game client and the overlay. reload refreshes
 * the news, store and account handlers and then registers listeners. Registration disposes the
 * overlay on every call but adds listeners only once. Each selected string opens the web view
 * screen and then starts cosmetics, the mod panels or the store. The other methods restyle the
 * overlay, push mod state and resume it, send the local account to the frontend, and lay out the
 * overlay each tick.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class NavigationController {

    private final class_310 client;
    private final Overlay gui;
    private final ModSyncTasks cosmetics;
    private final AudioSessionController cosmeticsController;
    private final ViewedNewsManager viewedNewsManager;
    private final StoreHandler storeHandler;
    private final AccountHandler accountHandler;
    private final StoreScreenManager storeManager;
    private final MessageSender socialClient;
    @NotNull
    private final WebViewScreen screen;
    /**
     * Set on the first registration so repeated reloads do not add duplicate listeners to the
     * static events.
     */
    private boolean listenersRegistered;

    @Inject
    NavigationController(
            class_310 client,
            Overlay gui,
            ModSyncTasks cosmetics,
            AudioSessionController cosmeticsController,
            ViewedNewsManager viewedNewsManager,
            StoreHandler storeHandler,
            AccountHandler accountHandler,
            @NotNull WebViewScreen screen,
            StoreScreenManager storeManager,
            MessageSender socialClient) {
        this.client = client;
        this.gui = gui;
        this.cosmetics = cosmetics;
        this.cosmeticsController = cosmeticsController;
        this.viewedNewsManager = viewedNewsManager;
        this.storeHandler = storeHandler;
        this.accountHandler = accountHandler;
        this.screen = screen;
        this.storeManager = storeManager;
        this.socialClient = socialClient;
    }

    public void reload() {
        this.viewedNewsManager.reload();

        this.storeHandler.reload();
        this.accountHandler.reload();

        this.registerListeners();
    }

    public void applyColor(@NotNull Color color) {
        // The web view is refreshed only while it is the open screen. The overlay is always
        // refreshed and recolored.
        if (this.client.field_1755 == this.screen) {
            this.screen.refreshScale();
            this.screen.refresh();
        }

        this.gui.refresh();
        this.gui.setBackgroundColor(color);
    }

    public void reloadAll() {
        // All six sync calls run before the queue is flushed and the overlay resumes.
        this.cosmetics.syncModSnapshot();
        this.cosmetics.syncModSettings();
        this.cosmetics.syncModOrder();
        this.cosmetics.syncCurrentProfile();
        this.cosmetics.syncModConfigs();
        this.cosmetics.syncModSelection();

        this.gui.flushQueue();
        this.gui.resume();
    }

    private void registerListeners() {
        // This runs before the guard, so every reload disposes the overlay, even after listeners
        // are registered.
        this.gui.dispose();

        if (this.listenersRegistered) {
            return;
        }
        this.listenersRegistered = true;

        StringSelectCallback.selectEvent.addListener(s -> {
            // Strings other than these three are ignored. Each case opens the web view screen
            // before starting its feature.
            switch (s) {
                case "cosmetics":
                    this.client.method_1507(this.screen);
                    this.cosmeticsController.enable();
                    break;
                case "featherMods":
                    this.client.method_1507(this.screen);
                    this.gui.showAllPanels();
                    break;
                case "store":
                    this.client.method_1507(this.screen);
                    this.storeManager.openStore();
                    break;
            }
        });

        // The overlay is disposed again each time this join hook fires.
        PlayerJoinListener.SECOND_HOOK.addListener((world, handler) -> {
            this.gui.dispose();
        });
    }

    public void sendLocalProfile() {
        final String username = this.client.method_1548().method_1676();
        // A missing UUID is replaced with new UUID(0, 0), so the packet never gets a null UUID.
        final UUID uuid = Optional.ofNullable(PlayerIdentity.getUuid()).orElse(new UUID(0, 0));
        // A null username sends nothing.
        if (username != null) {
            final List<AccountListPacket.AccountEntry> accountEntries = new java.util.ArrayList<>();
            accountEntries.add(new AccountListPacket.AccountEntry(
                    uuid,
                    username
            ));
            this.socialClient.sendToFrontend(new AccountListPacket(
                    uuid,
                    accountEntries
            ));
        }
    }

    public void onTick() {
        this.gui.layout();
    }
}
