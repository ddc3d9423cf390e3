package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Class that opens the mod configuration screen.
 */
@Singleton
class ConfigOpener {
    private final MessageSender navigator;

    @Inject
    ConfigOpener(
        MessageSender navigator
    ) {
        this.navigator = navigator;
    }

    /**
     * Opens the mod configuration screen without a parent.
     */
    public void openConfig(boolean openedFromParent) {
        this.openConfigWith(null, openedFromParent);
    }

    /**
     * Opens the mod configuration screen.
     *
     * @param parent the parent of the configuration screen
     */
    public void openConfigWith(ParentView parent, boolean openedFromParent) {
        // The config's openConfig runs before the screen is built and sent.
        FeatherApi.instance.getConfig().openConfig();

        ConfigScreen configScreen = new ConfigScreen(parent, openedFromParent);
        this.navigator.send(configScreen);
    }
}
