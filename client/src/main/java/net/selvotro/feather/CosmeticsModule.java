/*
 * Connects cosmetics state to client events. start() loads cosmetics, registers the reset and
 * update handlers on incomingMessagingHandler, and calls cosmeticsDispatcher.dispose() after the
 * initial load and after every later change. Ownership events add or remove a slug before that
 * call. Resync and auth events reload owned cosmetics on the scheduler and only then queue dispose
 * on the main thread. Each call to start() registers another set of listeners.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@Singleton
public class CosmeticsModule {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("CosmeticsModule");

    @NotNull
    private final CosmeticsHandler cosmeticHandler;
    @NotNull
    private final RenderGraphService incomingMessagingHandler;
    @NotNull
    private final ResetCosmeticsHandler resetSettingsListener;
    @NotNull
    private final UpdateCosmeticsHandler updateSettingsListener;
    @NotNull
    private final LifecycleHooks cosmeticsDispatcher;

    @Inject
    CosmeticsModule(@NotNull CosmeticsHandler cosmeticHandler,
                    @NotNull RenderGraphService incomingMessagingHandler,
                    @NotNull ResetCosmeticsHandler resetCosmeticsSettingsFEListener,
                    @NotNull UpdateCosmeticsHandler updateCosmeticsFEListener,
                    @NotNull LifecycleHooks cosmeticsDispatcher) {
        this.cosmeticHandler = cosmeticHandler;
        this.incomingMessagingHandler = incomingMessagingHandler;
        this.resetSettingsListener = resetCosmeticsSettingsFEListener;
        this.updateSettingsListener = updateCosmeticsFEListener;
        this.cosmeticsDispatcher = cosmeticsDispatcher;
    }

    public void start() {
        cosmeticHandler.loadCosmetics();

        incomingMessagingHandler.register(this.resetSettingsListener);
        incomingMessagingHandler.register(this.updateSettingsListener);

        // Runs after the initial load and both handler registrations; it runs again after each
        // ownership or resync change below.
        cosmeticsDispatcher.dispose();

        OwnershipListener.EVENT
                .register((slug, owned) -> {
                    if (owned) {
                        cosmeticHandler.addOwnedSlug(slug);
                    } else {
                        cosmeticHandler.removeOwnedSlug(slug);
                    }

                    cosmeticsDispatcher.dispose();
                });

        ResyncListener.RESYNC_BUS
                .register(this::resyncCosmetics);

        // The user argument is ignored; every auth event triggers the same resync.
        AuthListener.EVENT.register(user -> resyncCosmetics());
    }

    private void resyncCosmetics() {
        WishMod.getScheduler().execute(() -> {
            // The reload runs through the scheduler. A failure is logged and swallowed, and
            // dispose is still queued afterwards, so the main thread runs it whether or not the
            // reload succeeded.
            try {
                cosmeticHandler.loadOwnedCosmetics();
            } catch (Exception e) {
                LOGGER.error("Failed to resync owned cosmetics", e);
            }

            WishMod.getScheduler()
                    .runOnMainThread(this.cosmeticsDispatcher::dispose);
        });
    }
}
