/*
 * Builds the three button lists for the custom pause menu and sends them to the frontend as
 * PauseMenuData through the WindowLauncher. Which buttons appear depends on the disableLogout
 * flag, on integrations checked at call time and on the client's player state. The entries are
 * MainSelection and HeaderSelection constants, the same enums PauseMenuButtonHandler matches by
 * slug.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class PauseMenuBuilder {

    private final WindowLauncher bus;
    private final class_310 minecraft;
    private final Provider<ProfileService> statusProvider;
    private final Provider<OpenWorldManager> worldStateProvider;

    @Inject
    PauseMenuBuilder(WindowLauncher bus,
                     class_310 minecraft,
                     Provider<ProfileService> statusProvider,
                     Provider<OpenWorldManager> worldStateProvider) {
        this.bus = bus;
        this.minecraft = minecraft;
        this.statusProvider = statusProvider;
        this.worldStateProvider = worldStateProvider;
    }

    public void publishMenu( boolean disableLogout) {
        List<MainSelection> mainButtons = createMainButtons(disableLogout);
        List<HeaderSelection> socialButtons = createSocialButtons();
        List<MainSelection> serverButtons = createServerButtons(disableLogout);

        PauseMenuData eventData = new PauseMenuData(mainButtons, socialButtons, serverButtons);

        bus.openInFrontend( eventData );
    }

    @NotNull
    private List<MainSelection> createMainButtons(boolean disableLogout) {
        // Buttons are sent in the order they are added. Example: disableLogout true and no mod
        // menu give BACK_TO_GAME, WISH_SETTINGS, STORE, OPTIONS, SAVE_AND_QUIT.
        List<MainSelection> mainButtons = new ArrayList<>();
        mainButtons.add( MainSelection.BACK_TO_GAME );
        mainButtons.add( MainSelection.WISH_SETTINGS );
        mainButtons.add( MainSelection.STORE );
        if ( ModMenuHelper.isModMenuPresent() ) {
            mainButtons.add( MainSelection.MOD_MENU );
        }
        mainButtons.add( MainSelection.OPTIONS );

        // Exactly one of DISCONNECT or SAVE_AND_QUIT is added.
        if ( ! disableLogout ) {
            mainButtons.add( MainSelection.DISCONNECT );
        } else {
            mainButtons.add( MainSelection.SAVE_AND_QUIT );
        }
        return mainButtons;
    }

    @NotNull
    private List<HeaderSelection> createSocialButtons() {
        List<HeaderSelection> socialButtons = new ArrayList<>();
        socialButtons.add( HeaderSelection.SOCIAL );
        socialButtons.add( HeaderSelection.SERVER_LIST );
        socialButtons.add( HeaderSelection.SCREENSHOTS_HEADER );
        socialButtons.add( HeaderSelection.RESOURCE_PACKS );
        // hasShaderMod is checked on every publish, and SHADERS is added only when it returns
        // true.
        if ( PackManager.hasShaderMod() ) {
            socialButtons.add( HeaderSelection.SHADERS );
        }
        socialButtons.add( HeaderSelection.ORIGINAL_PAUSE_SCREEN );
        return socialButtons;
    }

    @NotNull
    private List<MainSelection> createServerButtons(boolean disableLogout) {
        List<MainSelection> serverButtons = new ArrayList<>();
        // SERVER_LINKS appears only when a player is present and method_60657 on its method_72016
        // result is false. The handler's SERVER_LINKS case calls the same method_72016.
        if ( minecraft != null && minecraft.field_1724 != null ) {
            if ( ! minecraft.field_1724.field_3944.method_72016().method_60657() ) {
                serverButtons.add( MainSelection.SERVER_LINKS );
            }
        }
        serverButtons.add( MainSelection.ADVANCEMENTS );
        serverButtons.add( MainSelection.STATISTICS );

        // The provider is resolved on each call, so the check reads the current OpenWorldManager.
        // OPEN_WORLD also appears whenever disableLogout is true.
        if (disableLogout || worldStateProvider.get().isOpenWorldActive()) {
            serverButtons.add( MainSelection.OPEN_WORLD );
        }

        // Example: disableLogout false with no player gives ADVANCEMENTS, STATISTICS,
        // PLAYER_REPORTING, MINECRAFT_FOLDER, with OPEN_WORLD before PLAYER_REPORTING if an open
        // world is active.
        if ( disableLogout ) {
            serverButtons.add( MainSelection.OPEN_TO_LAN );
        } else {
            serverButtons.add( MainSelection.PLAYER_REPORTING );
        }
        serverButtons.add( MainSelection.MINECRAFT_FOLDER );
        return serverButtons;
    }

}
