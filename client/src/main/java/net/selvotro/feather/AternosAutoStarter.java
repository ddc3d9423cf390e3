package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Asks the backend to start an Aternos server. A {@code 403} reply means the auto-start was declined; any other
 * failure is logged and reported as an error.
 */
@Singleton
public class AternosAutoStarter {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("AternosAutoStart");
    private static final int HTTP_FORBIDDEN = 403;

    @NotNull
    private final ApiClient2 apiClient;

    /** Whether an auto-start was actually requested, was declined, or could not be attempted. */
    public enum AutoStartResult {
        REQUESTED,
        DECLINED,
        ERROR
    }

    @Inject
    AternosAutoStarter(@NotNull ApiClient2 dawnApiClient) {
        this.apiClient = dawnApiClient;
    }

    /**
     * Requests that the backend start the Aternos server reachable at {@code serverAddress}.
     *
     * @param serverAddress the raw server address
     */
    @NotNull
    public AutoStartResult requestAutoStart(@NotNull String serverAddress) {
        try {
            this.apiClient.requestText(ApiEndpoint.ATERNOS_AUTO_START, new AutoStartRequest(serverAddress), 0);
            LOGGER.info("Requested auto-start for {}", serverAddress);
            return AutoStartResult.REQUESTED;
        } catch (StatusException exception) {
            // Only 403 counts as declined. Every other status is treated as an error.
            if (exception.getStatusCode() == HTTP_FORBIDDEN) {
                LOGGER.info("Auto-start declined for {}: server disallows it or the player lacks permission",
                        serverAddress);
                return AutoStartResult.DECLINED;
            }
            LOGGER.warn("Auto-start request failed for {} ({})", serverAddress, exception.getStatusCode());
            return AutoStartResult.ERROR;
        } catch (IOException exception) {
            // Only the exception text is logged, with no stack trace.
            LOGGER.warn("Auto-start request failed for {}: {}", serverAddress, exception.toString());
            return AutoStartResult.ERROR;
        }
    }

    static class AutoStartRequest {

        /**
         * The JSON key is pinned here, so renaming the Java field does not change the request
         * body.
         */
        @SerializedName("serverAddress")
        private final String serverAddress;

        AutoStartRequest(String serverAddress) {
            this.serverAddress = serverAddress;
        }
    }
}
