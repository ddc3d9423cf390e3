package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Fetches, blocks, and unblocks users via the social API.
 *
 * <p>Responses arrive with both camelCase ({@code blockedId}) and snake_case ({@code blocked_id})
 * field names; {@link SocialApiModels#parseStringValue} extracts the string value
 * from the field's JSON element.
 */
@Singleton
public class BlockListApi {

    private final ApiClient api;

    @Inject
    BlockListApi(ApiClient requests) {
        this.api = requests;
    }

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Fetches the full list of users blocked by the current authenticated user.
     * Paginates internally until all entries have been retrieved.
     *
     * @throws IOException on request failure
     */
    public List<SocialApiModels.Block> fetchBlockedUsers() throws IOException {
        // The first request has no token and uses BLOCKS; later pages pass the URL-encoded token
        // to BLOCKS_PAGE.
        return ApiClient.fetchAll(nextPageToken -> {
            BlockListResponse response = nextPageToken == null
                    ? this.api.request(BlockListResponse.class, ApiEndpoint.BLOCKS)
                    : this.api.request(BlockListResponse.class, ApiEndpoint.BLOCKS_PAGE, new String[]{ApiClient.urlEncode(nextPageToken)});

            List<SocialApiModels.Block> blocks = new ArrayList<>();
            // A null response or missing blocks array yields an empty page.
            if (response != null && response.blocks != null) {
                for (BlockedUserDto dto : response.blocks) {
                    String blockedId = SocialApiModels.parseStringValue(dto.blockedId);
                    // Rows whose id cannot be parsed are dropped without error.
                    if (blockedId != null) {
                        blocks.add(new SocialApiModels.Block(blockedId, dto.createdAt));
                    }
                }
            }
            // A missing response or page object gives a null next token.
            return ApiClient.Page.of(
                    blocks,
                    response != null && response.page != null ? response.page.nextPageToken : null);
        });
    }

    /** Blocks the specified user. */
    public void blockUser(String userId) throws IOException {
        // The id is URL-encoded because it goes into the request path.
        this.api.send(ApiEndpoint.BLOCK, null, ApiClient.urlEncode(userId));
    }

    /** Unblocks the specified user. */
    public void unblockUser(String userId) throws IOException {
        this.api.send(ApiEndpoint.UNBLOCK, null, ApiClient.urlEncode(userId));
    }

    // ── Response DTOs ────────────────────────────────────────────────────────

    /** A single row in the {@code blocks} array of the response. */
    static class BlockedUserDto {
        /**
         * Gson accepts either spelling, matching both forms the API returns.
         */
        @SerializedName(value = "blockedId", alternate = "blocked_id")
        JsonElement blockedId;

        @SerializedName(value = "createdAt", alternate = "created_at")
        String createdAt;

        /**
         * Instances come only from Gson deserialization.
         */
        private BlockedUserDto() {}
    }

    static class BlockListResponse {
        @SerializedName("blocks")
        List<BlockedUserDto> blocks;

        @SerializedName("page")
        ApiClient.PageResponse page;

        private BlockListResponse() {}
    }
}
