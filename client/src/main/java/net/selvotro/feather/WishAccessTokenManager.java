/*
 * Holds the access token and its expiry clock. A repeating scheduler task and getJwtToken both
 * call refreshToken, which calls CoreApi.save() and, on success, restarts the clock. lastAuthTime
 * doubles as the authenticated flag with zero meaning none, so after resetAndRefresh or
 * stopRefresh, getJwtToken throws until setAccessToken runs again. Failures open a growing backoff
 * window, which lock guards together with the refresh itself.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class WishAccessTokenManager {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("JwtTokenSupplier");

    @NotNull
    private final TaskScheduler scheduler;

    @NotNull
    private final Provider<CoreApi> coreApi;

    private RepeatingTask refreshTask;

    @Nullable
    private volatile String accessToken;

    @Nullable
    private String refreshToken;
    /**
     * The default of 900 seconds holds until setTokens supplies a positive value.
     */
    private int tokenLifetimeSeconds = (int) TimeUnit.MINUTES.toSeconds(15L);

    private volatile long lastAuthTime;

    @NotNull
    private final OverlayController frontendDispatcher;

    private static final long INITIAL_RETRY_DELAY = TimeUnit.SECONDS.toMillis(30L);
    private static final long MAX_RETRY_DELAY = TimeUnit.MINUTES.toMillis(10L);
    private final Object lock = new Object();
    private volatile long nextRetryTime;
    private long retryDelay;

    @Inject
    WishAccessTokenManager(@NotNull TaskScheduler scheduler, @NotNull Provider<CoreApi> coreAPI, @NotNull OverlayController frontendDispatcher) {
        this.scheduler = scheduler;
        this.coreApi = coreAPI;
        this.frontendDispatcher = frontendDispatcher;
    }

    void startRefresh() {
        this.scheduleRefresh();
    }

    public void resetAndRefresh() {
        this.lastAuthTime = 0L;
        this.scheduleRefresh();
    }

    public void stopRefresh() {
        this.lastAuthTime = 0L;
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
        }
    }

    /**
     * The previous task is cancelled first, so only one runs, and the delay and period are both 12
     * * 60 * 20 = 14400 scheduler units. Each run forces a refresh that still respects the
     * backoff, then calls resetColor and reset even if the refresh was skipped or failed. A
     * RuntimeException is logged, not thrown out of the task.
     */
    private void scheduleRefresh() {
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
        }
        this.refreshTask = this.scheduler.scheduleRepeating(() -> {
            try {
                this.refreshToken(true);
                this.frontendDispatcher.resetColor();
                this.coreApi.get().reset();
            } catch (RuntimeException e) {
                LOGGER.error("Error during refreshing JWT Token", e);
            }
        }, TimeUnit.MINUTES.toSeconds(12L) * 20L, TimeUnit.MINUTES.toSeconds(12L) * 20L);
    }

    @Nullable
    public String getJwtToken() {
        if (this.lastAuthTime == 0L) {
            throw new IllegalStateException("getJwtToken called before authentication");
        }
        // Checks expiry and backoff without the lock first, so the common path skips it;
        // refreshToken repeats both checks under the lock.
        if (this.isTokenExpired() && System.currentTimeMillis() >= this.nextRetryTime) {
            LOGGER.info("Refreshing Wish access token");
            this.refreshToken(false);
        }

        return this.accessToken;
    }

    private boolean isTokenExpired() {
        // Expiry comes 60 seconds before the lifetime ends, but never sooner than 60 seconds after
        // authentication: 900 gives 840, and 90 gives 60.
        return System.currentTimeMillis() > this.lastAuthTime + TimeUnit.SECONDS.toMillis(Math.max(60, this.tokenLifetimeSeconds - 60));
    }

    @Nullable
    public String getAuthorizationHeader() {
        String token = this.getJwtToken();
        return token == null ? null : "Bearer " + token;
    }

    public boolean isAuthenticated() {
        return this.lastAuthTime != 0L;
    }

    void setAccessToken(@NotNull String jwtToken) {
        LOGGER.info("Setting Wish access token");
        // Strips a leading "Bearer " in any case, so getAuthorizationHeader does not add it twice.
        // A new token also clears the backoff.
        if (jwtToken.regionMatches(true, 0, "Bearer ", 0, "Bearer ".length())) {
            jwtToken = jwtToken.substring("Bearer ".length());
        }
        this.lastAuthTime = System.currentTimeMillis();
        this.accessToken = jwtToken;
        synchronized (this.lock) {
            this.retryDelay = 0L;
            this.nextRetryTime = 0L;
        }
    }

    void setTokens(@NotNull String jwtToken, @Nullable String refreshToken, int expiresInSeconds) {
        this.setAccessToken(jwtToken);
        // A null or empty refresh token keeps the old one, and a non-positive expiresInSeconds
        // keeps the old lifetime.
        if (refreshToken != null && !refreshToken.isEmpty()) {
            this.refreshToken = refreshToken;
        }
        if (expiresInSeconds > 0) {
            this.tokenLifetimeSeconds = expiresInSeconds;
        }
    }

    @Nullable
    String getRefreshToken() {
        return this.refreshToken;
    }

    private void refreshToken(boolean force) {
        Object monitor = this.lock;
        synchronized (monitor) {
            if (!force && !this.isTokenExpired()) {
                return;
            }
            if (System.currentTimeMillis() < this.nextRetryTime) {
                return;
            }
            try {
                this.coreApi.get().save();
                this.lastAuthTime = System.currentTimeMillis();
                this.retryDelay = 0L;
                this.nextRetryTime = 0L;
            } catch (IOException e) {
                // Exponential backoff with jitter
                this.retryDelay = this.retryDelay == 0L ? INITIAL_RETRY_DELAY : Math.min(this.retryDelay * 2L, MAX_RETRY_DELAY);
                // Delays run 30, 60, 120, 240 and 480 s, then stay at 600 s, plus a random extra
                // of up to a quarter of the delay. After the third failure, the next try comes 120
                // to 150 s later.
                this.nextRetryTime = System.currentTimeMillis() + this.retryDelay + (long) (Math.random() * (double) this.retryDelay * 0.25);
                LOGGER.error("Error during fetching JWT Token", e);
            }
        }
    }

    @Nullable
    public String getToken() {
        return this.getJwtToken();
    }
}
