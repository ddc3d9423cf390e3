/*
 * Holds back overlay setup until a non-empty page list has arrived. requestRefresh calls
 * setupOverlays on ScreenStateHandler at once when the list is loaded; otherwise it sets a flag
 * that the next non-empty list or config-open event clears and acts on. initialize must be called
 * to register those hooks, or deferred requests never run.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;

public class RefreshCoordinator {

    /**
     * Static, so one pending request is shared by all instances, while listLoaded belongs to each
     * instance.
     */
    private static boolean pendingRefresh = false;
    private final Provider<ScreenStateHandler> refresherProvider;
    private final Provider<OverlayController> eventProvider;
    private final Provider<UiActions> stateProvider;
    TaskScheduler screenHandler;
    private boolean listLoaded = false;

    @Inject
    RefreshCoordinator(
            Provider<ScreenStateHandler> refresherProvider,
            Provider<OverlayController> eventProvider,
            Provider<UiActions> stateProvider,
            TaskScheduler screenHandler
    ) {
        this.refresherProvider = refresherProvider;
        this.eventProvider = eventProvider;
        this.stateProvider = stateProvider;
        this.screenHandler = screenHandler;
    }

    public void initialize() {
        this.registerHooks();
    }

    private void registerHooks() {
        PageListener.LISTENERS.register(list -> {
            // A null or empty list marks the list as unloaded, so later requests are deferred
            // again.
            if (list == null || list.isEmpty()) {
                listLoaded = false;
                return;
            }
            listLoaded = true;
            this.flushPendingRefresh();
        });

        // Opening the config also runs a pending request, even if no list has loaded yet.
        ConfigOpener.configOpeners.register(this::flushPendingRefresh);
    }

    private void flushPendingRefresh() {
        if (!pendingRefresh) {
            return;
        }

        // The flag is cleared before setup runs, so each request is carried out once, however many
        // events follow.
        pendingRefresh = false;
        ScreenStateHandler refresher = this.refresherProvider.get();
        refresher.setupOverlays();
    }

    public void requestRefresh() {
        if (this.listLoaded) {
            this.refresherProvider.get().setupOverlays();
        } else {
            pendingRefresh = true;
        }
    }
}
