/*
 * Watches the web UI screen at the start of every tick and lets its browser go once no web UI
 * screen has been current for the delay. That happens only when the title screen is not web-only
 * and the frontend channel is journaling. The constructor queues onWebTitleChanged to run when the
 * mod is ready and registers the tick listener right away. Until that check runs, release stays
 * false, so no browser is released. Live and released transitions are logged with the JVM's
 * child-process count and plotted.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_437;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Releases the web UI browser once the web UI has stayed closed for the idle
 * delay, and starts it at launch when the title screen is served by the web UI.
 */
@Singleton
public class CefLifecycle {

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("WishCefLifecycle");

    /** Default seconds the web UI must stay closed before its browser is released. */
    private static final int IDLE_TIMEOUT_SECONDS_DEFAULT = 5;

    private final ScreenHolder2 webUi;
    private final Provider<FrontendChannel> feChannel;
    private final WishScreenRouter router;
    /** Idle delay in milliseconds, read from WISH_CEF_IDLE_SECONDS and never negative. */
    private final long idleDelayMs = Math.max(0,
            DebugConfig.getInt("WISH_CEF_IDLE_SECONDS", IDLE_TIMEOUT_SECONDS_DEFAULT)) * 1000L;

    /**
     * True only when the title is not web-only; tick releases the browser only while it is set.
     */
    private boolean release;
    private boolean browserLive;
    /**
     * Time of the last live/released transition, or of the last tick with a web UI screen current;
     * the idle delay is measured from it.
     */
    private long lastLiveTime;

    /**
     * -1 until the plot has been registered.
     */
    private long cefTrackId = -1L;

    @Inject
    CefLifecycle(ScreenHolder2 webUi, Provider<FrontendChannel> feChannel, WishScreenRouter router) {
        this.webUi = webUi;
        this.feChannel = feChannel;
        this.router = router;

        WishMod.runWhenReady(this::onWebTitleChanged);
        TickEvents.TICK_LISTENERS.register(phase -> {
            // Only the START phase runs tick, so it runs once per tick.
            if (phase != TickEvents.Phase.START) {
                return;
            }
            tick();
        });
    }

    private void onWebTitleChanged() {
        boolean webTitle = router.isWebOnly(WishUiDestination.TITLE);
        this.release = !webTitle;
        LOG.info("Web UI lifecycle: webTitle={} release={} delay={}s cefChildProcesses={}",
                webTitle, release, idleDelayMs / 1000, countCefChildProcesses());

        if (!release) {
            // When the browser is kept, journaling stops, and tick never releases while the
            // channel isn't journaling.
            this.feChannel.get().stopJournaling();
        }

        // The browser is created at launch only if the web UI screen is already visible.
        if (webTitle && this.webUi.isScreenVisible()) {
            LOG.info("Title is served by the web UI, starting CEF at launch");
            this.webUi.getOrCreateScreen().createBrowser();
        }
    }

    private void tick() {
        WebUiScreen screen = this.webUi.peekScreen();
        boolean live = screen != null && screen.isBrowserCreated();

        // Each transition restarts the timer, so the delay counts from the moment the browser
        // became live.
        if (live != this.browserLive) {
            this.browserLive = live;
            this.lastLiveTime = System.currentTimeMillis();
            updateCefTrack(live);
            LOG.info("Web UI browser {} (cefChildProcesses={})",
                    live ? "live" : "released", countCefChildProcesses());
        }

        if (!live) {
            return;
        }

        long now = System.currentTimeMillis();
        // While a web UI screen is current, the timer keeps moving. With the default 5000 ms, a
        // screen closed at t=10000 lets the browser go at the first tick with now at 15000 or
        // later.
        if (isWebScreen(MinecraftHelper.getCurrentScreen())) {
            this.lastLiveTime = now;
            return;
        }

        if (this.release && now - this.lastLiveTime >= this.idleDelayMs) {
            if (!this.feChannel.get().isJournaling()) {
                return;
            }

            LOG.info("Web UI closed {} ms ago, releasing its browser",
                    now - this.lastLiveTime);
            // The next tick sees the browser as not live, logs it as released and resets the
            // timer.
            screen.releaseBrowser();
        }
    }

    private static boolean isWebScreen(@Nullable class_437 screen) {
        return screen instanceof WebUiScreen;
    }

    /** Number of child processes of this JVM, or {@code -1} when they can't be queried. */
    static long countCefChildProcesses() {
        try {
            // Counts every direct child of this JVM, not only CEF processes.
            return ProcessHandle.current().children().count();
        }
        catch (RuntimeException exception) {
            return -1;
        }
    }

    /** Registers the plot on first use. */
    private void updateCefTrack(boolean live) {
        if (DisableFlags.isDisabled()) {
            return;
        }

        if (this.cefTrackId == -1) {
            this.cefTrackId = DisableFlags.registerPlot("Web UI browser live", 0, true, false, 0x3399FF);
        }

        DisableFlags.plotValueInt(this.cefTrackId, live ? 1 : 0);
    }
}
