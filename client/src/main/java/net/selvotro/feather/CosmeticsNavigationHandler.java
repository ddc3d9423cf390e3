/*
 * Routes three lifecycle hooks to injected senders: initialize first asks the launcher navigator
 * to open its WARDROBE target and falls back to sending a hello through the messaging starter,
 * dispose publishes cosmetics, and refresh sends a settings sync. The four collaborators are
 * injected once into final fields, so every hook reuses the same instances.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Handles navigation to cosmetics menu, either in-game or via launcher.
 */
@Singleton
public class CosmeticsNavigationHandler implements LifecycleHooks {

    private final MessagingStarter openCosmeticsDispatcher;
    private final CosmeticsPublisher buildCosmeticsMenuDispatcher;
    private final SettingsSyncSender loadCosmeticsSettingsDispatcher;
    private final LauncherNavigator launcherNavigator;

    @Inject
    CosmeticsNavigationHandler(
            MessagingStarter openCosmeticsDispatcher,
            CosmeticsPublisher buildCosmeticsMenuDispatcher,
            SettingsSyncSender loadCosmeticsSettingsDispatcher,
            LauncherNavigator launcherNavigator
    ) {
        this.openCosmeticsDispatcher = openCosmeticsDispatcher;
        this.buildCosmeticsMenuDispatcher = buildCosmeticsMenuDispatcher;
        this.loadCosmeticsSettingsDispatcher = loadCosmeticsSettingsDispatcher;
        this.launcherNavigator = launcherNavigator;
    }

    @Override
    public void initialize() {
        // A true result from launch ends initialization, so the hello goes out only when launch
        // returns false.
        if (launcherNavigator.launch(LauncherNavigator.LauncherTarget.WARDROBE)) {
            // Opened via launcher, nothing else to do
            return;
        }

        // Fall back to in-game cosmetics menu
        openCosmeticsDispatcher.sendHello();
    }

    @Override
    public void dispose() {
        buildCosmeticsMenuDispatcher.publishCosmetics();
    }

    @Override
    public void refresh() {
        loadCosmeticsSettingsDispatcher.sendSettingsSync();
    }
}
