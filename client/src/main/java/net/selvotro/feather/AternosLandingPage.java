package net.selvotro.feather;

import java.lang.ref.WeakReference;
import java.util.Locale;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_642;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a landing page when the server the player is on is an Aternos host and reports a status other than online,
 * requests an auto-start for that host, and closes the page again once the server is reported online.
 */
@Singleton
public class AternosLandingPage {
    /**
     * Lookups and retries all log through this one logger.
     */
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("AternosPromo");

    /** Default Aternos host. */
    private static final String DEFAULT_HOST = "play.aternos.me";

    private static final String DEFAULT_URL = "http://127.0.0.1:3001";

    /** The only reported status that dismisses the landing page; every other status shows it. */
    private static final int ONLINE_STATUS = 1;

    /** Retry ticks the landing page may stay covered before the auto-start is requested without it. */
    private static final int MAX_COVERED_TICKS = 40;

    /** The connection that was live when a non-online status was last reported; null when none is tracked. */
    @Nullable
    private static volatile WeakReference<Object> currentConnection;

    private final class_310 minecraft;
    private final Provider<CefManager> app;
    private final AternosAutoStarter autoStartClient;
    private final Provider<PauseScreenHandler> pauseScreenHandler;
    private final WishScreenRouter router;

    /** The handler of the last handled game join, so each join is handled only once. */
    @Nullable
    private WeakReference<class_634> connectionHandler;

    /** The hostname the auto-start was last requested for. */
    @Nullable
    private String lastHostname;

    /** Whether the landing page should be shown and brought back when another screen replaces it. */
    private boolean landingRequested;

    /** The last reported server status, sent to the landing page once it's open. */
    private int lastStatus;

    /** Whether {@link #lastStatus} holds a reported status. */
    private boolean statusKnown;

    /** The landing page we opened, or null. */
    @Nullable
    private LandingPageScreen landingScreen;

    /** The task that brings the landing page back once an interrupting screen is gone; null while no retry runs. */
    @Nullable
    private RepeatingTask retryTask;

    /** Consecutive retry ticks in which another screen covered the landing page. */
    private int coveredTicks;

    /** Whether {@code connection} is the connection recorded for the current landing-page session. */
    public static boolean isCurrentConnection(Object connection) {
        // Read the volatile field once so the null check and get() use the same reference even if
        // another thread clears it in between.
        WeakReference<Object> target = currentConnection;
        return target != null && target.get() == connection;
    }

    @Inject
    AternosLandingPage(class_310 mc, Provider<CefManager> app, AternosAutoStarter autoStartClient, Provider<PauseScreenHandler> pauseScreenHandler,
                       WishScreenRouter router) {
        this.minecraft = mc;
        this.app = app;
        this.autoStartClient = autoStartClient;
        this.pauseScreenHandler = pauseScreenHandler;
        this.router = router;
    }

    /** Registers the game-join handler: each join (see onGameJoined) may open the landing page. */
    public void onJoinServer() {
        PlayerHandlerListener.joinEvent.register((player, handler) ->
                onGameJoined(isEnabled(), getAternosHost(), getLandingUrl(), player, handler));
    }

    public void onLeaveServer() {
    }

    /**
     * A status reply, handled on the client thread: any status but online shows or updates the landing page, online
     * resets the session and closes the landing page.
     */
    public void onStatusUpdate(int status) {
        // Every state change below runs inside this posted task, not on the thread that delivered
        // the status.
        this.minecraft.method_20493(() -> {
            // The host is checked when the task runs, so a status that arrives after switching to
            // a non-Aternos server is ignored.
            if (!isAternosHost()) {
                return;
            }
            if (status != ONLINE_STATUS) {
                lastStatus = status;
                statusKnown = true;
                landingRequested = true;
                // Refreshed on every non-online status so isCurrentConnection follows the
                // connection that is live now.
                captureConnection();
                // When our page is already showing, only the status is pushed; the page is not
                // reopened.
                if (isLandingPageOpen()) {
                    landingScreen.setServerStatus(status);
                } else if (isScreenFreeForLanding()) {
                    LOGGER.info("Server reported the target as status {}, showing the landing page", status);
                    showLandingPage(getLandingUrl());
                } else {
                    // Another screen covers the landing spot: retry until it's gone.
                    scheduleRetry();
                }
            } else {
                // Clearing lastHostname lets a later non-online status request the auto-start
                // again for the same host.
                lastHostname = null;
                // Cleared before the page is closed, so if the close reaches onLandingScreenClosed
                // it schedules no retry.
                landingRequested = false;
                statusKnown = false;
                currentConnection = null;
                cancelRetry();
                // Only a landing page is closed; any other screen on top is left open.
                if (MinecraftHelper.getScreenOf(minecraft) instanceof LandingPageScreen) {
                    LOGGER.info("Server reported the target online, closing the landing page");
                    ((LandingPageScreen) MinecraftHelper.getScreenOf(minecraft)).method_25419();
                }
                landingScreen = null;
            }
        });
    }

    /** Whether the landing page we opened is still the current screen and alive. */
    private boolean isLandingPageOpen() {
        // All three must hold: a disposed page counts as closed even while it is still the current
        // screen.
        return landingScreen != null && MinecraftHelper.getScreenOf(minecraft) == landingScreen
                && !landingScreen.isDisposed();
    }

    /** Whether the landing page may be opened now: no screen is open, or a landing page is. */
    private boolean isScreenFreeForLanding() {
        class_437 screen = MinecraftHelper.getScreenOf(minecraft);
        // An open landing page counts as free, so showLandingPage may replace it.
        return screen == null || screen instanceof LandingPageScreen;
    }

    /** Records the current network handler's connection, or clears it when there is no handler. */
    private void captureConnection() {
        class_634 handler = this.minecraft.method_1562();
        // Held weakly, so tracking a connection does not keep it from being collected after it
        // closes.
        currentConnection = (handler == null) ? null : new WeakReference<>(handler.method_48296());
    }

    /** Requests the auto-start for the current server's hostname, once per hostname. */
    private void requestAutoStart() {
        String host = getServerHostname();
        // Skipped when there is no host or the host was already requested, so repeated statuses
        // and retry ticks send one request per host until lastHostname is reset.
        if (host == null || host.equals(this.lastHostname)) {
            return;
        }
        // Set before dispatch, so a request that fails is not repeated for the same host.
        this.lastHostname = host;
        WishMod.getScheduler().execute(() -> this.autoStartClient.requestAutoStart(host));
    }

    /**
     * Whether the current server is a known Aternos host or matches the configured {@code WISH_ATERNOS_HOST} pattern;
     * false when no hostname is known.
     */
    private boolean isAternosHost() {
        String hostname = getServerHostname();
        if (hostname == null) {
            return false;
        }
        if (ServerHostMatcher.matchesKnownHost(hostname)) {
            return true;
        }
        String pattern = DebugConfig.getString("WISH_ATERNOS_HOST", "");
        // An empty pattern means none is configured; the pattern is lowercased because
        // getServerHostname returns lowercase.
        return !pattern.isEmpty() && ServerHostMatcher.matchesPattern(hostname, pattern.toLowerCase(Locale.ROOT));
    }

    /**
     * Opens the landing page for {@code url} (natively when the router handles it, otherwise in CEF), pushes the
     * known status and requests the auto-start.
     */
    private void showLandingPage(String url) {
        // On the native path landingScreen is never set, so isLandingPageOpen stays false; the
        // auto-start is requested even when no screen is created.
        if (this.router.isNativeActive(WishUiDestination.ATERNOS)) {
            class_437 nativeScreen = this.router.createScreen(WishUiDestination.ATERNOS, url);
            if (nativeScreen != null) {
                MinecraftHelper.openScreenOn(this.minecraft, nativeScreen);
            } else {
                LOGGER.info("Aternos web page is switched off by {}, not showing it", "WISH_NATIVE_UI");
            }
            requestAutoStart();
            return;
        }
        // Without CEF the page is skipped, but the server is still asked to start.
        if (!this.app.get().isAvailableOrPending()) {
            LOGGER.warn("CEF is unavailable, not showing the Aternos landing page");
            requestAutoStart();
            return;
        }
        // Replacing an earlier landing page: mark it closing so its close callback doesn't fire.
        if (MinecraftHelper.getScreenOf(this.minecraft) instanceof LandingPageScreen) {
            ((LandingPageScreen) MinecraftHelper.getScreenOf(this.minecraft)).markClosing();
        }
        LandingPageScreen screen = LandingPageScreen.open(this.app.get(), url, () -> {}, this::onLandingScreenClosed);
        this.landingScreen = screen;
        MinecraftHelper.openScreenOn(this.minecraft, screen);
        // Pushes the last non-online status, so a page reopened by a retry shows it immediately.
        if (this.statusKnown) {
            screen.setServerStatus(this.lastStatus);
        }
        requestAutoStart();
    }

    /** The landing page was closed: drop our reference and, while the page is still wanted, schedule a retry. */
    private void onLandingScreenClosed() {
        this.landingScreen = null;
        if (!this.landingRequested) {
            return;
        }
        LOGGER.info("Landing page was replaced by another screen, will bring it back");
        scheduleRetry();
    }

    /** Starts the retry loop that brings the landing page back, unless one is already running. */
    private void scheduleRetry() {
        // At most one retry loop runs; a second call keeps the running loop and its covered count.
        if (this.retryTask != null) {
            return;
        }
        this.coveredTicks = 0;
        // First check after 20 scheduler ticks, then every 10; covered on every check, the
        // auto-start fires on the 40th, 20 + 39 × 10 = 410 ticks in.
        this.retryTask = WishMod.getScheduler().scheduleRepeating(
                this::checkLandingPageRetry, 20L, 10L);
    }

    /**
     * One retry tick: stop when the landing page is no longer wanted or already open, wait while another screen covers
     * it, otherwise open it again.
     */
    private void checkLandingPageRetry() {
        // Ends the loop when the page is no longer wanted, field_1687 is null, or the server is no
        // longer an Aternos host.
        if (!this.landingRequested || this.minecraft.field_1687 == null
                || !isAternosHost()) {
            cancelRetry();
            return;
        }
        if (isLandingPageOpen()) {
            cancelRetry();
            return;
        }
        if (!isScreenFreeForLanding()) {
            // Covered for too long: request the auto-start without the landing page.
            if (++this.coveredTicks == MAX_COVERED_TICKS) {
                LOGGER.info("Landing page is still covered, requesting the start without it");
                requestAutoStart();
            }
            return;
        }
        // Cancelled first so a later close of the reopened page can start a fresh loop.
        cancelRetry();
        LOGGER.info("Interrupting screen closed, showing the landing page again");
        showLandingPage(getLandingUrl());
    }

    /** Cancel the landing-page retry task, if any. Idempotent. */
    private void cancelRetry() {
        if (this.retryTask != null) {
            this.retryTask.cancel();
            this.retryTask = null;
        }
    }

    /** Whether {@code handler} is the handler of the join that was already handled. */
    private boolean isCurrentHandler(class_634 handler) {
        return this.connectionHandler != null && this.connectionHandler.get() == handler;
    }

    /**
     * The hostname of the current server entry, lowercased with any port suffix stripped, or {@code null} when
     * there is no address on record.
     */
    @Nullable
    private String getServerHostname() {
        class_642 server = this.minecraft.method_1558();
        // An empty address is treated like a missing one.
        if (server == null || server.field_3761 == null || server.field_3761.isEmpty()) {
            LOGGER.warn("Joined a server with no address on record, skipping the landing page");
            return null;
        }
        String address = server.field_3761; // ServerInfo.address
        // Strips everything after the last colon: "Play.Aternos.me:25565" becomes
        // "play.aternos.me".
        int colon = address.lastIndexOf(':');
        if (colon >= 0) {
            address = address.substring(0, colon);
        }
        return address.toLowerCase(Locale.ROOT);
    }

    private static boolean isEnabled() {
        return false;
    }

    /** The configured landing page URL, or {@link #DEFAULT_URL}. */
    private static String getLandingUrl() {
        // An empty value means unset.
        String url = DebugConfig.getString("WISH_ATERNOS_URL", "");
        return url.isEmpty() ? DEFAULT_URL : url;
    }

    /** The configured Aternos host, lowercased, or {@link #DEFAULT_HOST}. */
    private static String getAternosHost() {
        String configured = DebugConfig.getString("WISH_ATERNOS_HOST", "");
        return configured.isEmpty() ? DEFAULT_HOST : configured.toLowerCase(Locale.ROOT);
    }

    /**
     * A game join: once per handler, resets the session state and, when enabled on a remote server matching
     * {@code host}, opens the landing page for {@code landingUrl} on the client thread.
     */
    private void onGameJoined(boolean capabilityValid, String host, String landingUrl, class_1657 player, class_634 connection) {
        if (isCurrentHandler(connection)) {
            return;
        }
        this.connectionHandler = new WeakReference<>(connection);
        this.lastHostname = null;
        this.landingRequested = false;
        this.statusKnown = false;
        this.landingScreen = null;
        currentConnection = null;
        cancelRetry();
        if (capabilityValid && !ScreenState.isScreenOpen() && !connection.method_48296().method_10756()
                && !this.minecraft.method_1496()) {
            String hostname = getServerHostname();
            if (hostname != null && ServerHostMatcher.matchesPattern(hostname, host)) {
                LOGGER.info("Joined {}, showing the landing page", hostname);
                this.minecraft.method_20493(() -> {
                    this.landingRequested = true;
                    showLandingPage(landingUrl);
                });
                return;
            }
            return;
        }
    }
}
