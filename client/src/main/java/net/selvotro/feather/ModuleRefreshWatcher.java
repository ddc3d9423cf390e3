/*
 * Delays stopping the ClientBootstrap after module changes until a page hierarchy exists.
 * onModsChanged refreshes module states and stops the bootstrap at once when the last page event
 * was non-empty. Otherwise it sets a pending flag, which flushPending consumes when a non-empty
 * page arrives or config opens. start() must run before either listener is registered.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;

public class ModuleRefreshWatcher {

    private final Provider<ClientBootstrap> frontendHandlerProvider;
    private final Provider<OverlayController> frontendDispatcherProvider;
    private final Provider<UiActions> moduleDispatcherProvider;
    private final Provider<ModuleManager> modsDataProvider;
    TaskScheduler featherScheduler;

    /**
     * Static, so every instance of this class shares the pending flag.
     */
    private static boolean pendingRefresh = false;
    private boolean hasPageHierarchy = false;

    @Inject
    ModuleRefreshWatcher(
            Provider<ClientBootstrap> frontendHandlerProvider,
            Provider<OverlayController> frontendDispatcherProvider,
            Provider<UiActions> moduleDispatcherProvider,
            TaskScheduler featherScheduler,
            Provider<ModuleManager> modsData
    ) {
        this.frontendHandlerProvider = frontendHandlerProvider;
        this.frontendDispatcherProvider = frontendDispatcherProvider;
        this.moduleDispatcherProvider = moduleDispatcherProvider;
        this.featherScheduler = featherScheduler;
        this.modsDataProvider = modsData;
    }

    public void start() {
        subscribeListeners();
    }

    private  void subscribeListeners() {
        PageListener.LISTENERS.register((page) -> {
            // A null or empty page clears the hierarchy flag, so later changes are deferred again.
            if (page == null || page.isEmpty()) {
                hasPageHierarchy = false;
            } else {
                hasPageHierarchy = true;
                flushPending();
            }
        });

        ClientHost.OPEN_CONFIG.register(this::flushPending);
    }

    private void flushPending() {
        if (!pendingRefresh) return;
        // Cleared before stopping, so a flush triggers at most one stop per pending change.
        pendingRefresh = false;
        frontendHandlerProvider.get().stop();
    }

    public void onModsChanged() {
        modsDataProvider.get().refreshStates();

        if (hasPageHierarchy) {
            frontendHandlerProvider.get().stop();
        } else {
            pendingRefresh = true;
        }
    }
}
