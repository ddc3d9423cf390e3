/*
 * Builds the pause-menu selections and sends them to the frontend: showPauseMenu builds a main, a
 * side and an extra list, wraps them in a PauseScreenSelections and passes that to the injected
 * MessageSender. Which entries appear depends on the single-player flag, ModMenu availability,
 * shader support, the client's current player state and whether the world-access module reports
 * that it is running. Each call builds new lists, so no state carries from one call to the next.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class PauseMenuFactory {
    private final MessageSender menuDispatcher;
    private final class_310 client;
    private final Provider<CoreApi> settingsProvider;
    private final Provider<ProxyModule> worldAccessProvider;

    /**
     * Called by the injector. The providers are stored, not resolved, so the world-access module
     * is fetched only when the extra list is built.
     */
    @Inject
    PauseMenuFactory(
        MessageSender menuDispatcher,
        class_310 client,
        Provider<CoreApi> settingsProvider,
        Provider<ProxyModule> worldAccessProvider
    ) {
        this.menuDispatcher = menuDispatcher;
        this.client = client;
        this.settingsProvider = settingsProvider;
        this.worldAccessProvider = worldAccessProvider;
    }

    /**
     * List order is sent unchanged to the frontend.
     */
    public void showPauseMenu(boolean isSinglePlayer) {
        List<MainSelection> mainButtons = this.buildMainButtons(isSinglePlayer);
        List<HeaderSelection> sideButtons = this.buildSideButtons();
        List<MainSelection> extraButtons = this.buildExtraButtons(isSinglePlayer);

        PauseScreenSelections selections = new PauseScreenSelections(mainButtons, sideButtons, extraButtons);
        this.menuDispatcher.sendToFrontend(selections);
    }

    @NotNull
    private List<MainSelection> buildMainButtons(boolean isSinglePlayer) {
        List<MainSelection> mainButtons = new ArrayList<>();
        
        // Core buttons
        mainButtons.add(MainSelection.BACK_TO_GAME);
        mainButtons.add(MainSelection.WISH_SETTINGS);
        mainButtons.add(MainSelection.STORE);
        // Added only when ModMenu is loaded.
        if (ModMenuIntegration.isAvailable()) {
            mainButtons.add(MainSelection.MOD_MENU);
        }
        mainButtons.add(MainSelection.OPTIONS);


        // Server or single player
        if (!isSinglePlayer) {
            // Example: in multiplayer with ModMenu loaded the list is BACK_TO_GAME, WISH_SETTINGS,
            // STORE, MOD_MENU, OPTIONS, DISCONNECT.
            mainButtons.add(MainSelection.DISCONNECT);
        } else {
            mainButtons.add(MainSelection.SAVE_AND_QUIT);
        }

        return mainButtons;
    }

    @NotNull
    private List<HeaderSelection> buildSideButtons() {
        List<HeaderSelection> sideButtons = new ArrayList<>();

        sideButtons.add(HeaderSelection.SOCIAL);
        sideButtons.add(HeaderSelection.SERVER_LIST);

        // Screenshot
        sideButtons.add(HeaderSelection.SCREENSHOTS_HEADER);
        sideButtons.add(HeaderSelection.RESOURCE_PACKS);
        // Added only when ShaderSupport reports support.
        if (ResourcePackManager.isShaderSupported()) {
            sideButtons.add(HeaderSelection.SHADERS);
        }

        // Original pause screen
        sideButtons.add(HeaderSelection.ORIGINAL_PAUSE_SCREEN);
        
        return sideButtons;
    }

    @NotNull
    private List<MainSelection> buildExtraButtons(boolean isSinglePlayer) {
        List<MainSelection> extraButtons = new ArrayList<>();

        // Server links
        if (this.client != null && this.client.field_1724 != null && 
            !this.client.field_1724.field_3944.method_72016().method_60657()) {
            extraButtons.add(MainSelection.SERVER_LINKS);
        }

        // Common features
        extraButtons.add(MainSelection.ADVANCEMENTS);
        extraButtons.add(MainSelection.STATISTICS);

        // Single player / LAN
        if (isSinglePlayer || this.worldAccessProvider.get().isRunning()) {
            extraButtons.add(MainSelection.OPEN_WORLD);
        }

        // Only one of OPEN_TO_LAN and PLAYER_REPORTING is ever added. In multiplayer with no
        // server links and the module not running, the list is ADVANCEMENTS, STATISTICS,
        // PLAYER_REPORTING, MINECRAFT_FOLDER.
        if (isSinglePlayer) {
            extraButtons.add(MainSelection.OPEN_TO_LAN);
        } else {
            extraButtons.add(MainSelection.PLAYER_REPORTING);
        }

        extraButtons.add(MainSelection.MINECRAFT_FOLDER);

        return extraButtons;
    }
}
