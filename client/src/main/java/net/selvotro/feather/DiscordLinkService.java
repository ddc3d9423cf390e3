/*
 * Reads and changes a Discord link through an injected ApiClient: it looks up the linked account,
 * obtains an OAuth authorize URL, creates a link code and unlinks. The three edition-dependent
 * endpoints are fixed when the class loads, from EditionFlags.isMcpvpEdition().
 * fetchDiscordProfile and getDiscordOauthUrl ignore that flag and use the plain DISCORD endpoints.
 * Responses are parsed into the nested Gson envelope classes and then checked field by field. A
 * missing required field makes an account lookup return null, and makes a URL or code request
 * throw IOException.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class DiscordLinkService {

    /**
     * Chosen once when the class loads, so a later change to the edition flag does not affect
     * these three endpoints.
     */
    private static final ApiEndpoint ME_URL = EditionFlags.isMcpvpEdition()
            ? ApiEndpoint.MCPVP_DISCORD_ME
            : ApiEndpoint.DISCORD_ME;
    private static final ApiEndpoint OAUTH_URL = EditionFlags.isMcpvpEdition()
            ? ApiEndpoint.MCPVP_DISCORD_OAUTH_URL
            : ApiEndpoint.DISCORD_OAUTH_URL;
    private static final ApiEndpoint UNLINK_URL = EditionFlags.isMcpvpEdition()
            ? ApiEndpoint.MCPVP_DISCORD_UNLINK
            : ApiEndpoint.DISCORD_UNLINK;

    private final ApiClient requests;

    @Inject
    DiscordLinkService(ApiClient requests) {
        this.requests = requests;
    }

    @Nullable
    public ApiModels.Account fetchLinkedAccount() throws IOException {
        return fetchAccount(ME_URL);
    }

    @Nullable
    public ApiModels.Account fetchDiscordProfile() throws IOException {
        return fetchAccount(ApiEndpoint.DISCORD_ME);
    }

    public String getOauthUrl() throws IOException {
        return fetchOauthUrl(OAUTH_URL);
    }

    // Always hits the Wish Discord OAuth endpoint, regardless of edition
    public String getDiscordOauthUrl() throws IOException {
        return fetchOauthUrl(ApiEndpoint.DISCORD_OAUTH_URL);
    }

    @Nullable
    private ApiModels.Account fetchAccount(ApiEndpoint endpoint) throws IOException {
        LinkedAccountEnvelope response;
        try {
            response = requests.request(LinkedAccountEnvelope.class, endpoint);
        } catch (StatusException e) {
            if (e.getStatusCode() == 404) {
                return null;
            }
            throw e;
        }
        if (response == null || response.linkedAccount == null || response.linkedAccount.username == null) {
            return null;
        }
        return new ApiModels.Account(
                response.linkedAccount.username,
                response.linkedAccount.globalName,
                response.linkedAccount.linkedAt
        );
    }

    /**
     * Unlike fetchAccount, a missing body or authorizeUrl is an error rather than null, so both
     * URL methods either return a non-null string or throw.
     */
    private String fetchOauthUrl(ApiEndpoint endpoint) throws IOException {
        AuthorizeUrlResponse response = requests.request(AuthorizeUrlResponse.class, endpoint);
        if (response != null && response.authorizeUrl != null) {
            return response.authorizeUrl;
        }
        throw new IOException("Wish returned no Discord OAuth URL");
    }

    /**
     * Posts an empty object as the body. The result carries the code and its expiresAt string,
     * which may be null; a missing code throws instead.
     */
    public ApiModels.LinkStatus createLinkCode() throws IOException {
        LinkCodeEnvelope response =
                requests.requestWithBody(LinkCodeEnvelope.class, ApiEndpoint.DISCORD_LINK_INITIATE, new Object());
        if (response != null && response.linkCode != null && response.linkCode.code != null) {
            return new ApiModels.LinkStatus(response.linkCode.code, response.linkCode.expiresAt);
        }
        throw new IOException("Wish returned no Discord link code");
    }

    public void unlink() throws IOException {
        requests.send(UNLINK_URL, new Object());
    }

    static class LinkedAccountEnvelope {

        @SerializedName("linkedAccount")
        LinkedAccountResponse linkedAccount;

        private LinkedAccountEnvelope() {}
    }

    static class LinkedAccountResponse {

        @SerializedName("discordUsername")
        String username;

        @SerializedName("discordGlobalName")
        String globalName;

        @SerializedName("linkedAt")
        String linkedAt;

        private LinkedAccountResponse() {}
    }

    static class AuthorizeUrlResponse {

        @SerializedName("authorizeUrl")
        String authorizeUrl;

        private AuthorizeUrlResponse() {}
    }

    static class LinkCodeEnvelope {

        @SerializedName("linkCode")
        LinkCode linkCode;

        private LinkCodeEnvelope() {}
    }

    static class LinkCode {

        @SerializedName("code")
        String code;

        @SerializedName("expiresAt")
        String expiresAt;

        private LinkCode() {}
    }
}
