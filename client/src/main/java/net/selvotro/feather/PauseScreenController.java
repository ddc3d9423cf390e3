/*
 * Builds the three button lists of the pause screen and sends them to the frontend together as one
 * PauseScreenSelectionsPayload. The main and header lists have fixed orders, with entries toggled
 * by mod-menu availability, shader support and single-player mode. The footer list also depends on
 * the client's current state, the pause screen held by the handler, and whether the proxy module
 * is running. Providers are resolved only when the lists are built, not at construction.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11419;
import net.minecraft.class_310;
import net.minecraft.class_433;

import org.jetbrains.annotations.NotNull;

public class PauseScreenController {

    private final MessageSender messaging;
    private final class_310 minecraft;
    private final Provider<CoreApi> coreApi;
    private final Provider<ProxyModule> proxyModule;
    private final Provider<PauseScreenHandler> pauseScreenHandler;

    @Inject
    PauseScreenController(MessageSender messagingHandler, class_310 minecraft, Provider<CoreApi> coreAPI, Provider<ProxyModule> proxyModule, Provider<PauseScreenHandler> pauseScreenHandler) {
        this.messaging = messagingHandler;
        this.minecraft = minecraft;
        this.coreApi = coreAPI;
        this.proxyModule = proxyModule;
        this.pauseScreenHandler = pauseScreenHandler;
    }

    public void show(boolean singleplayer) {
        // Each call rebuilds all three lists from current state, so repeated shows reflect changes
        // such as the proxy starting.
        List<MainSelection> mainSelections = this.getMainSelections(singleplayer);
        List<HeaderSelection> headerSelections = this.getHeaderSelections();
        List<ProjectInfo> footerSelections = this.getFooterSelections(singleplayer);

        PauseScreenSelectionsPayload loadHomepageSelections = new PauseScreenSelectionsPayload(mainSelections, headerSelections, footerSelections);
        this.messaging.sendToFrontend(loadHomepageSelections);
    }

    @NotNull
    public List<MainSelection> getMainSelections(boolean singleplayer) {
        // List order is the order sent to the frontend. Example: multiplayer without mod menu
        // gives BACK_TO_GAME, WISH_SETTINGS, OPTIONS, STORE, DISCONNECT; single player replaces
        // the last entry with SAVE_AND_QUIT.
        List<MainSelection> mainSelections = new ArrayList<>();
        mainSelections.add(MainSelection.BACK_TO_GAME);
        mainSelections.add(MainSelection.WISH_SETTINGS);
        mainSelections.add(MainSelection.OPTIONS);
        if (ModMenuIntegration.isAvailable()) {
            mainSelections.add(MainSelection.MOD_MENU);
        }
        mainSelections.add(MainSelection.STORE);
        if (!singleplayer) {
            mainSelections.add(MainSelection.DISCONNECT);
        } else {
            mainSelections.add(MainSelection.SAVE_AND_QUIT);
        }
        return mainSelections;
    }

    @NotNull
    public List<HeaderSelection> getHeaderSelections() {
        List<HeaderSelection> headerSelections = new ArrayList<>();
        headerSelections.add(HeaderSelection.SOCIAL);
        headerSelections.add(HeaderSelection.SERVER_LIST);
        headerSelections.add(HeaderSelection.SCREENSHOTS_HEADER);
        headerSelections.add(HeaderSelection.RESOURCE_PACKS);
        if (ResourcePackManager.isShaderSupported()) {
            headerSelections.add(HeaderSelection.SHADERS);
        }
        headerSelections.add(HeaderSelection.ORIGINAL_PAUSE_SCREEN);
        return headerSelections;
    }

    @NotNull
    public List<ProjectInfo> getFooterSelections(boolean singleplayer) {
        List<ProjectInfo> footerSelections = new ArrayList<>();

        // Server-link entries are considered only when both the client and its field_1724 are
        // non-null; otherwise the footer starts with ADVANCEMENTS.
        if (this.minecraft != null && this.minecraft.field_1724 != null) {
            boolean handled = false;
            class_433 originalPauseScreen = this.pauseScreenHandler.get().getPauseScreen();
            if (originalPauseScreen != null) {
                originalPauseScreen.method_71838().ifPresent(dialog -> {
                    // Adds SERVER_LINKS renamed with the string read from the present dialog.
                    footerSelections.add(MainSelection.SERVER_LINKS.withName(((class_11419) dialog.comp_349()).comp_4305().method_71695().getString()));
                });
                // Set whenever a pause screen exists, even if method_71838 was empty and nothing
                // was added, so the fallback check below is skipped in that case too.
                handled = true;
            }

            if (!handled) {
                if (!this.minecraft.field_1724.field_3944.method_72016().method_60657()) {
                    footerSelections.add(MainSelection.SERVER_LINKS);
                }
            }
        }

        footerSelections.add(MainSelection.ADVANCEMENTS);
        footerSelections.add(MainSelection.STATISTICS);
        // OPEN_WORLD appears in single player, or in multiplayer only while the proxy module
        // reports it is running.
        if (singleplayer || this.proxyModule.get().isRunning()) {
            footerSelections.add(MainSelection.OPEN_WORLD);
        }
        if (singleplayer) {
            footerSelections.add(MainSelection.OPEN_TO_LAN);
        } else {
            footerSelections.add(MainSelection.PLAYER_REPORTING);
        }
        footerSelections.add(MainSelection.MINECRAFT_FOLDER);
        return footerSelections;
    }
}
