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

    /**
     * When disableLogout is true, the menu gets SAVE_AND_QUIT, OPEN_WORLD and OPEN_TO_LAN. When
     * false, it gets DISCONNECT and PLAYER_REPORTING instead. Each list keeps the order in which
     * it is built.
     */
    public void publishMenu( boolean disableLogout) {
        List<MainMenuEntry> mainButtons = createMainButtons(disableLogout);
        List<Category> socialButtons = createSocialButtons();
        List<MainMenuEntry> serverButtons = createServerButtons(disableLogout);

        PauseMenuData eventData = new PauseMenuData(mainButtons, socialButtons, serverButtons);

        bus.openInFrontend( eventData );
    }

    @NotNull
    private List<MainMenuEntry> createMainButtons(boolean disableLogout) {
        List<MainMenuEntry> mainButtons = new ArrayList<>();
        mainButtons.add( MainMenuEntry.BACK_TO_GAME );
        mainButtons.add( MainMenuEntry.FEATHER_SETTINGS );
        mainButtons.add( MainMenuEntry.STORE );
        // Listed only when ModMenuHelper reports the mod as present.
        if ( ModMenuHelper.isModMenuPresent() ) {
            mainButtons.add( MainMenuEntry.MOD_MENU );
        }
        mainButtons.add( MainMenuEntry.OPTIONS );

        if ( ! disableLogout ) {
            mainButtons.add( MainMenuEntry.DISCONNECT );
        } else {
            mainButtons.add( MainMenuEntry.SAVE_AND_QUIT );
        }
        return mainButtons;
    }

    @NotNull
    private List<Category> createSocialButtons() {
        List<Category> socialButtons = new ArrayList<>();
        socialButtons.add( Category.SOCIAL );
        socialButtons.add( Category.SERVER_LIST );
        socialButtons.add( Category.SCREENSHOTS_HEADER );
        socialButtons.add( Category.RESOURCE_PACKS );
        // Listed only when PackManager detects a shader mod.
        if ( PackManager.hasShaderMod() ) {
            socialButtons.add( Category.SHADERS );
        }
        socialButtons.add( Category.ORIGINAL_PAUSE_SCREEN );
        return socialButtons;
    }

    @NotNull
    private List<MainMenuEntry> createServerButtons(boolean disableLogout) {
        List<MainMenuEntry> serverButtons = new ArrayList<>();
        // SERVER_LINKS appears only when there is a field_1724 and method_60657 on method_72016
        // returns false.
        if ( minecraft != null && minecraft.field_1724 != null ) {
            if ( ! minecraft.field_1724.field_3944.method_72016().method_60657() ) {
                serverButtons.add( MainMenuEntry.SERVER_LINKS );
            }
        }
        serverButtons.add( MainMenuEntry.ADVANCEMENTS );
        serverButtons.add( MainMenuEntry.STATISTICS );

        // Because of the short-circuit, worldStateProvider is consulted only when disableLogout is
        // false. OPEN_WORLD then stays listed while an open world is active.
        if (disableLogout || worldStateProvider.get().isOpenWorldActive()) {
            serverButtons.add( MainMenuEntry.OPEN_WORLD );
        }

        if ( disableLogout ) {
            serverButtons.add( MainMenuEntry.OPEN_TO_LAN );
        } else {
            serverButtons.add( MainMenuEntry.PLAYER_REPORTING );
        }
        serverButtons.add( MainMenuEntry.MINECRAFT_FOLDER );
        return serverButtons;
    }

}
