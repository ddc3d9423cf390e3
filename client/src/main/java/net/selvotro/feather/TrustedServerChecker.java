/*
 * Asks the backend API whether overlay content for a hostname and URL may be shown, and maps every
 * outcome to an AccessStatus instead of throwing.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lightweight client for overlay trusted-server authorization.
 *
 * Intentionally fail-closed: any failure to determine authorization is reported
 * as a status other than {@code ALLOWED}.
 */
@Singleton
public class TrustedServerChecker {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("TrustedServers");
    private static final FeatherAssert auditLog = Assertions.forName("TrustedServers");
    private static final int NOT_FOUND_STATUS = 404;
    private static final int HTTP_OK = 200;

    @NotNull
    private final ApiClient2 apiClient;

    @Inject
    TrustedServerChecker(@NotNull ApiClient2 dawnApiClient) {
        this.apiClient = dawnApiClient;
    }

    /**
     * Asks the API whether overlay content for the given hostname and url may be shown.
     */
    @NotNull
    public AccessStatus authorize(@NotNull String hostname, @NotNull String url) {
        try {
            // Sends hostname and url as a JSON body to the authorize endpoint and expects HTTP
            // 200.
            AuthorizeResponse response = this.apiClient.requestExpecting(
                    AuthorizeResponse.class,
                    ApiEndpoint.TRUSTED_SERVERS_AUTHORIZE_CONTENT,
                    new AuthorizeRequest(hostname, url),
                    HTTP_OK
            );
            // Only an explicit true allows; a response without the field leaves it false and gives
            // DENIED.
            if (response.authorized) {
                return AccessStatus.ALLOWED;
            }

            return AccessStatus.DENIED;
        } catch (StatusException exception) {
            // A 404 means the endpoint is missing and returns its own status; any other failed
            // status is audit-logged and returns ERROR.
            if (exception.getStatusCode() == NOT_FOUND_STATUS) {
                logger.error(
                        "Authorize endpoint unavailable (404); denying overlay content for {}",
                        hostname
                );
                return AccessStatus.ENDPOINT_MISSING;
            }

            auditLog.fail(
                    "Authorize request failed ({}) for {}: {}",
                    exception.getStatusCode(),
                    hostname,
                    exception.getMessage()
            );
            return AccessStatus.ERROR;
        } catch (IOException exception) {
            auditLog.fail("Authorize request failed for {}: {}", hostname, exception.toString());
            return AccessStatus.ERROR;
        }
    }

    /**
     * Request body, serialized with the keys hostname and url.
     */
    static class AuthorizeRequest {

        @SerializedName("hostname")
        private final String hostname;

        @SerializedName("url")
        private final String url;

        AuthorizeRequest(final String hostname, final String url) {
            this.hostname = hostname;
            this.url = url;
        }

    }

    /**
     * Response body, filled by Gson through the private constructor; only the authorized flag
     * decides the result.
     */
    static class AuthorizeResponse {

        @SerializedName("authorized")
        boolean authorized;

        @SerializedName("reason")
        @Nullable
        private String reason;

        private AuthorizeResponse() {
        }

    }

}
