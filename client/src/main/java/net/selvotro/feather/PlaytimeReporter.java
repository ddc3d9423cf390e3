/*
 * Reports the client's mod list, then regular playtime batches, to the API for the signed-in
 * account, driven by end-of-tick callbacks. initialize collects mod details on a background task
 * and hooks the login, disconnect, account-switch and tick events. Every method that touches the
 * shared fields holds the instance lock. tick only proceeds for a signed-in user who can see
 * status while chat is connected. It keeps one SessionTimeTracker per account and sends the
 * environment report before any playtime report, with at most one request in flight. Each request
 * runs on the scheduler, and handleResult turns its status into the next report time, a backoff, a
 * resend of the environment, or a block on the account.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public final class PlaytimeReporter {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("PlaytimeReporter");
    private static final long SUCCESS_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(60L);
    private static final long RETRY_DELAY_NANOS = TimeUnit.SECONDS.toNanos(10L);
    private static final long REFRESH_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(60L);
    private static final long BLOCK_DURATION_NANOS = TimeUnit.SECONDS.toNanos(300L);
    private static final long BACKOFF_CAP_SECONDS = 300L;
    private static final int MAX_BACKOFF_EXPONENT = 6;
    private static final int MAX_NAME_LENGTH = 64;
    /** Mod ids left out of reports, besides those with a perflab prefix. */
    private static final Set<String> IGNORED_MOD_IDS = new HashSet<>(
            Arrays.asList("lab_badmodmenu", "lab_crashmix", "lab_featreg", "lab_globserver",
                    "lab_ntwall", "nvto_lab"));

    private final CoreApi core;
    private final ApiClient2 api;
    private final SocialModule social;
    private final ChatServerModule chat;
    private final TaskScheduler scheduler;
    /**
     * Holds per-account blocks: handleResult starts one on a rejection, and tick checks it with
     * isValid before doing any work.
     */
    private final AccountSession cooldowns = new AccountSession();
    /** Null until the background collection has finished. */
    @Nullable private List<ModInfo> collectedMods;
    @Nullable private SessionTimeTracker session;
    @Nullable private UUID currentAccount;
    @Nullable private String serverHost;
    private int serverPort;
    private boolean environmentReported;
    /**
     * Set by sendReport and cleared by handleResult, so no second report starts while a request
     * for the current tracker is pending.
     */
    private boolean requestInFlight;
    private boolean initialized;
    private long nextReportTime;
    private int failureCount;
    private boolean refreshInFlight;
    private long nextRefreshTime;
    /**
     * Bumped on every account switch so a settings refresh that finishes late cannot push back the
     * refresh for the new account.
     */
    private int epoch;

    @Inject
    public PlaytimeReporter(CoreApi core, ApiClient2 api, SocialModule social,
                            ChatServerModule chat, TaskScheduler scheduler) {
        this.core = core;
        this.api = api;
        this.social = social;
        this.chat = chat;
        this.scheduler = scheduler;
    }

    /**
     * Runs only once, because later calls see initialized and return. The mod details are read on
     * the calling thread. Filtering and jar hashing then happen in the background, so
     * collectedMods is still null for a while after this returns.
     */
    public synchronized void initialize() {
        if (this.initialized) {
            return;
        }

        this.initialized = true;

        List<ReportedMod> loaded = ModLoader.listModDetails();
        scheduler.runInBackground(() -> this.collectModsInBackground(loaded));

        LoginListener.EVENT.register((LoginListener) (player, host, port) -> setServer(host, port));
        PlayerHandlerListener.leaveEvent.register((PlayerHandlerListener) (player, handler) -> onDisconnect());
        AccountSwitchEvents.EVENT.register((AccountSwitchEvents) this::onNewSession);
        // Work runs only in the END phase, so tick runs once per game tick.
        TickEvents.TICK_LISTENERS.register((TickEvents.TickListener) phase -> {
            if (phase == TickEvents.Phase.END) {
                tick();
            }
        });
    }

    /**
     * Keeps at most 200 mods in loader order. It skips dependencies, ignored ids, ids that are not
     * 1 to 64 characters of lowercase letters, digits, '_', '.' or '-', and versions longer than
     * 64 chars. For example, "My-Mod" is skipped because of its uppercase letters.
     */
    static List<ModInfo> collectMods(List<ReportedMod> loaded) {
        List<ModInfo> collected = new ArrayList<>();
        for (ReportedMod candidate : loaded) {
            if (collected.size() == 200) {
                break;
            }

            if (candidate.isDependency() || isIgnoredMod(candidate.getId())
                    || !candidate.getId().matches("[a-z0-9_.-]{1,64}")) {
                continue;
            }

            if (candidate.getVersion().length() > MAX_NAME_LENGTH) {
                continue;
            }

            // Mods without a jar get no fingerprint.
            String sha1 = candidate.getJar() == null ? null : fingerprintJar(candidate.getJar());
            collected.add(new ModInfo(candidate.getId(), candidate.getVersion(),
                    sanitizeName(candidate.getName()), sha1));
        }

        return collected;
    }

    static boolean isIgnoredMod(String id) {
        // For example, "perflab_tools" and "perflab-x" are both ignored, while "perflabx" is kept
        // unless the set holds it.
        return id.startsWith("perflab_") || id.startsWith("perflab-") || IGNORED_MOD_IDS.contains(id);
    }

    /** Fingerprints a mod jar, or returns null when the jar cannot be read. */
    @Nullable private static String fingerprintJar(Path jar) {
        try {
            return Sha1Util.hashFile(jar);
        }
        catch (IOException exception) {
            LOGGER.debug("Could not fingerprint a mod jar", exception);
            return null;
        }
    }

    /** Trims a display name; returns null when it is empty, too long or holds control characters. */
    @Nullable static String sanitizeName(@Nullable String name) {
        // Length is counted in code points, not chars, so a name of 64 characters outside the BMP
        // is still accepted even though its String length is 128.
        if (name == null) {
            return null;
        }

        String trimmed = name.trim();
        if (trimmed.isEmpty()
                || trimmed.codePointCount(0, trimmed.length()) > MAX_NAME_LENGTH
                || trimmed.codePoints().anyMatch(Character::isISOControl)) {
            return null;
        }

        return trimmed;
    }

    /**
     * Runs on the scheduler and publishes the collected mods for the tick to pick up.
     */
    private void collectModsInBackground(List<ReportedMod> loaded) {
        List<ModInfo> collected;
        try {
            collected = collectMods(loaded);
        }
        catch (RuntimeException exception) {
            LOGGER.error("Could not collect mods for activity reporting", exception);
            // An empty list still gets published, so tick can send the environment report instead
            // of waiting on null forever.
            collected = new ArrayList<>();
        }

        synchronized (this) {
            this.collectedMods = collected;
        }
    }

    /**
     * A tracker that already exists is pointed at the new server. When no tracker exists yet, tick
     * passes the stored host and port to the next one it creates.
     */
    private synchronized void setServer(String host, int port) {
        this.serverHost = host;
        this.serverPort = port;
        if (this.session != null) {
            this.session.connect(host, port);
        }
    }

    private synchronized void onDisconnect() {
        this.serverHost = null;
        if (this.session != null) {
            this.session.disconnect();
        }
        // Setting zero clears any wait, so the next tick may report right away.
        this.nextReportTime = 0L;
    }

    private synchronized void onNewSession() {
        reset();
        // Zeroing the refresh time makes the next tick fetch settings at once for the new account.
        this.nextRefreshTime = 0L;
        this.epoch++;
    }

    private synchronized void reset() {
        this.session = null;
        this.currentAccount = null;
        this.environmentReported = false;
        this.requestInFlight = false;
        this.nextReportTime = 0L;
        this.failureCount = 0;
        this.cooldowns.clear();
    }

    private synchronized void tick() {
        AuthenticatedUser user = core.getSession();
        long now = System.nanoTime();

        // Settings are refreshed for any signed-in non-owner before the gates below run, so a user
        // who cannot see status still gets refreshed.
        if (user != null && !this.social.isOwner(user.userId)) {
            requestRefresh(now);
        }

        if (user == null || !this.social.canSeeStatus(user.userId) || !this.chat.isConnected()) {
            reset();
            return;
        }

        if (this.cooldowns.isValid(user.userId, now)) {
            return;
        }

        // Nothing starts until a tracker exists or hostKey returns a key for the current server.
        if (this.session == null && SessionTimeTracker.hostKey(serverHost, serverPort) == null) {
            return;
        }

        // A new or changed account drops all state from the previous one and starts a fresh
        // tracker.
        if (!user.userId.equals(currentAccount)) {
            reset();
            this.currentAccount = user.userId;
            this.session = new SessionTimeTracker();
            if (this.serverHost != null) {
                this.session.connect(this.serverHost, this.serverPort);
            }
        }

        long wall = System.currentTimeMillis();
        // Playtime is only counted once the environment report has succeeded.
        if (this.environmentReported) {
            this.session.onTick(now, wall);
        }

        if (this.requestInFlight) {
            return;
        }

        // Comparing the difference handles nanoTime wrap-around. A stored value of 0 means there
        // is nothing to wait for.
        if (this.nextReportTime != 0L && now - this.nextReportTime < 0L) {
            return;
        }

        if (!this.environmentReported) {
            if (this.collectedMods == null) {
                // Mods are still being collected; try again shortly.
                this.nextReportTime = now + RETRY_DELAY_NANOS;
                return;
            }

            sendReport(ApiEndpoint.REPORT_CLIENT_ENVIRONMENT,
                    new ReportPayload(this.session.sessionId, this.collectedMods));
            return;
        }

        // A null batch means there is nothing to send yet, so the check repeats in 10 seconds.
        SessionTimeTracker.Report batch = this.session.buildReport(wall);
        if (batch == null) {
            this.nextReportTime = now + RETRY_DELAY_NANOS;
            return;
        }

        sendReport(ApiEndpoint.REPORT_PLAYTIME, batch);
    }

    private void sendReport(ApiEndpoint endpoint, Object body) {
        // The tracker and account are captured under tick's lock. Later checks compare them by
        // identity to tell whether this request still belongs to the current session.
        SessionTimeTracker generation = this.session;
        UUID account = this.currentAccount;
        this.requestInFlight = true;
        this.scheduler.runInBackground(() -> sendRequest(generation, account, endpoint, body));
    }

    private void requestRefresh(long now) {
        if (this.refreshInFlight) {
            return;
        }

        if (this.nextRefreshTime != 0L && now - this.nextRefreshTime < 0L) {
            return;
        }

        this.refreshInFlight = true;
        int epoch = this.epoch;

        // The finally block always clears refreshInFlight, even if fetchSettings throws. The next
        // refresh is only scheduled 60 seconds ahead if no account switch happened in the
        // meantime.
        this.scheduler.runInBackground(() -> {
            try {
                this.social.fetchSettings();
            }
            finally {
                synchronized (PlaytimeReporter.this) {
                    this.refreshInFlight = false;
                    if (epoch == this.epoch) {
                        this.nextRefreshTime = System.nanoTime() + REFRESH_INTERVAL_NANOS;
                    }
                }
            }
        });
    }

    private void sendRequest(SessionTimeTracker generation, UUID account, ApiEndpoint endpoint,
                             Object body) {
        // Because status starts at 0, an exception that no catch handles still reaches
        // handleResult as a failed request.
        int status = 0;
        try {
            if (!isSessionValid(generation, account)) {
                status = 0;
                return;
            }

            // The supplier lets the API client check again, at send time, that the session is
            // still current.
            this.api.sendIfAllowed(endpoint, body, account,
                    () -> isSessionValid(generation, account));
            status = 200;
        }
        catch (StatusException exception) {
            status = exception.getStatusCode();
        }
        catch (IOException | IllegalStateException exception) {
            status = 0;
        }
        finally {
            handleResult(generation, account, endpoint, status);
        }
    }

    private synchronized void handleResult(SessionTimeTracker generation, UUID account,
                                           ApiEndpoint endpoint, int status) {
        // The result of a request made for a tracker that has since been replaced is ignored, and
        // the current session's flags are left as reset set them.
        if (generation != this.session) {
            return;
        }

        this.requestInFlight = false;
        boolean environment = endpoint == ApiEndpoint.REPORT_CLIENT_ENVIRONMENT;
        long now = System.nanoTime();

        if (status == 200) {
            if (environment) {
                this.environmentReported = true;
            }
            else {
                generation.invalidateReport();
            }

            this.failureCount = 0;
            this.nextReportTime = now + SUCCESS_INTERVAL_NANOS;
            return;
        }

        // A 400 on the environment report, or a 403 or 404 on either report, resets all state and
        // blocks the account for 300 seconds.
        if (status == 400 && environment || status == 403 || status == 404) {
            reset();
            this.cooldowns.start(account, now + BLOCK_DURATION_NANOS);
            return;
        }

        // A 400 on a playtime report, or a 412, makes the environment report go out again before
        // any more playtime.
        if (status == 400 || status == 412) {
            this.environmentReported = false;
        }

        this.failureCount = Math.min(this.failureCount + 1, MAX_BACKOFF_EXPONENT);
        // The delay is 5 << failureCount seconds, with failureCount capped at 6. So 1, 2 and 3
        // failures wait 10, 20 and 40 seconds, and at 6 failures the 320 seconds is cut to 300.
        this.nextReportTime = now + TimeUnit.SECONDS.toNanos(Math.min(BACKOFF_CAP_SECONDS, 5L << this.failureCount));
    }

    /**
     * Holds only while the captured tracker is still current, the same account is signed in, it
     * can see status, and chat is connected.
     */
    private synchronized boolean isSessionValid(SessionTimeTracker generation, UUID account) {
        AuthenticatedUser user = this.core.getSession();
        return generation == this.session
                && user != null
                && account.equals(user.userId)
                && this.social.canSeeStatus(account)
                && this.chat.isConnected();
    }

    // Bodies for report-client-environment.

    static final class ReportPayload {

        /**
         * These names set the JSON keys when the body is serialized with Gson.
         */
        @SerializedName("launchId") final String launchId;
        @SerializedName("mods") final List<ModInfo> mods;

        public ReportPayload(String launchId, List<ModInfo> mods) {
            this.launchId = launchId;
            this.mods = mods;
        }
    }

    static final class ModInfo {

        @SerializedName("id") final String id;
        @SerializedName("version") final String version;
        @SerializedName("name") @Nullable final String name;
        @SerializedName("sha1") @Nullable final String sha1;

        public ModInfo(String id, String version, @Nullable String name, @Nullable String sha1) {
            this.id = id;
            this.version = version;
            this.name = name;
            this.sha1 = sha1;
        }
    }
}
