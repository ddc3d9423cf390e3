package net.selvotro.feather;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;

/**
 * Provides UI actions such as opening links, copying text to clipboard, or opening default UI concerns (Favorite &amp; Custom Servers).
 */
@Singleton
public class UiActionsService {
    /**
     * Shared by every instance and used only to log failures from openLink.
     */
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("UiActionsService");

    public static final String STORE_URL = "https://shop.example/store";

    /**
     * These dependencies are Providers, so each one is resolved by get() at call time and not when
     * the service is built.
     */
    private final Provider<FavoriteServerManager> favoriteServers;
    private final Provider<ServerListManager> serverList;
    private final FlowDataTasks tasks;
    private final Provider<LauncherNavigator> launcherNavigator;

    @Inject
    UiActionsService(Provider<FavoriteServerManager> favoriteServers,
                     Provider<ServerListManager> serverList,
                     FlowDataTasks tasks,
                     Provider<LauncherNavigator> launcherNavigator
    ) {
        this.favoriteServers = favoriteServers;
        this.serverList = serverList;
        this.tasks = tasks;
        this.launcherNavigator = launcherNavigator;
    }

    /**
     * Opens the given URL
     *
     * @param url URL to open
     * @return <code>true</code> if the URL was opened, otherwise <code>false</code>
     */
    public boolean openLink(String url) {
        // Any failure is caught, including a malformed URL or a null url, so callers only ever see
        // false and never an exception.
        try {
            return Platform2.openUri(new URI(url));
        } catch (Exception exception) {
            LOG.warn("Couldn't open link {}", url, exception);
        }

        return false;
    }

    /**
     * Returns true if either the launcher or the browser fallback opened the store.
     */
    public boolean openStore() {
        // First try to navigate via Launcher
        if (this.launcherNavigator.get().launch(LauncherNavigator.LauncherTarget.STORE)) {
            return true;
        }

        // Fallback to opening the link directly
        return openLink(STORE_URL);
    }

    /**
     * Copies given string to clipboard
     *
     * @param text Text to put in clipboard
     */
    public CompletableFuture<Void> copyToClipboard(String text) {
        // The returned future completes once the task runner has run the clipboard write.
        return this.tasks.submit(() -> {
            Platform2.setClipboardText(text);
        });
    }

    /**
     * <p>Currently, only a menu click is played.</p>
     */
    public void showDefaultUi() {
        SoundUtil.playUiClick();
    }

    /**
     * Adds a server to the favorite servers
     *
     * @param address server address
     */
    public CompletableFuture<Void> addFavoriteServer(String address) {
        // The manager is looked up inside the task, so the Provider is resolved when the task
        // runs.
        return this.tasks.submit(() -> {
            this.favoriteServers.get().connectTo(address);
        });
    }

    /**
     * Adds a server to the custom servers
     *
     * @param name name for the entry in the custom servers
     * @param address server address
     */
    public CompletableFuture<Void> addServer(String name, String address) {
        // The server is added via addServer when the task runs; the future reports its completion
        // or failure.
        return this.tasks.submit(() -> {
            this.serverList.get().addServer(name, address);
        });
    }

}
