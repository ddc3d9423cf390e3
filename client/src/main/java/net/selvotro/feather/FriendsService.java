package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import wish.client.account.WishAccountSyncManager;

/**
 * Friends, friend requests and presences via the social API, with a cache of the last presence
 * seen per user (filled by lookups and by the chat socket's presence events).
 */
@Singleton
public class FriendsService {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FriendsService");

    private final ApiClient api;
    private final Map<String, SocialApiModels.Presence> presenceCache = new ConcurrentHashMap<>();

    @Inject
    FriendsService(ApiClient requests) {
        this.api = requests;
    }

    /** The wire direction filter of the friend-request listing. */
    public enum FriendRequestDirection {
        INCOMING,
        OUTGOING,
        BOTH;

        String toWire() {
            return "FRIEND_REQUEST_DIRECTION_" + name();
        }
    }

    /** Fetches a user's presence and caches it. */
    public SocialApiModels.Presence getPresence(String userId) throws IOException {
        PresenceDto dto = this.api.request(PresenceDto.class, ApiEndpoint.PRESENCE_GET, ApiClient.urlEncode(userId));
        SocialApiModels.Presence presence = toPresence(userId, dto);
        this.cachePresence(presence);
        return presence;
    }

    /**
     * Presences of the given users, fetched in parallel on the executor. A failed lookup falls
     * back to the cached presence, or leaves the user out.
     */
    public Map<String, SocialApiModels.Presence> getPresences(List<String> userIds, ExecutorService executor) {
        Map<String, SocialApiModels.Presence> presences = new ConcurrentHashMap<>();
        List<CompletableFuture<Void>> futures = new ArrayList<>(userIds.size());
        for (String userId : userIds) {
            futures.add(CompletableFuture.runAsync(() -> {
                try {
                    presences.put(userId, this.getPresence(userId));
                } catch (IOException e) {
                    LOGGER.debug("Presence lookup failed for {}", userId, e);
                    SocialApiModels.Presence cached = this.presenceCache.get(userId);
                    if (cached != null) {
                        presences.put(userId, cached);
                    }
                }
            }, executor));
        }
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
        // Keeps the order of the requested ids.
        Map<String, SocialApiModels.Presence> result = new LinkedHashMap<>();
        for (String userId : userIds) {
            SocialApiModels.Presence presence = presences.get(userId);
            if (presence != null) {
                result.put(userId, presence);
            }
        }
        return result;
    }

    public void cachePresence(SocialApiModels.Presence presence) {
        if (presence.getUserId() != null) {
            this.presenceCache.put(presence.getUserId(), presence);
        }
    }

    /** Ids of the current user's friends, across all pages. */
    public List<String> getFriendIds() throws IOException {
        String me = WishAccountSyncManager.getInstance().getUuid();
        return ApiClient.fetchAll(nextPageToken -> {
            FriendsResponse response = nextPageToken == null
                    ? this.api.request(FriendsResponse.class, ApiEndpoint.FRIENDS)
                    : this.api.request(FriendsResponse.class, ApiEndpoint.FRIENDS_PAGE, ApiClient.urlEncode(nextPageToken));
            List<String> ids = new ArrayList<>();
            if (response != null && response.friendships != null) {
                for (FriendshipDto dto : response.friendships) {
                    String userA = SocialApiModels.parseStringValue(dto.userAId);
                    String userB = SocialApiModels.parseStringValue(dto.userBId);
                    // The friend is the side that is not the current user.
                    String other = me.equals(userA) ? userB : me.equals(userB) ? userA : (userB == null ? userA : userB);
                    if (other != null) {
                        ids.add(other);
                    }
                }
            }
            return ApiClient.Page.of(ids, response != null && response.page != null ? response.page.nextPageToken : null);
        });
    }

    /** Pending friend requests in the given direction, across all pages. */
    public List<SocialApiModels.FriendRequest> getFriendRequests(FriendRequestDirection direction) throws IOException {
        String wireDirection = direction.toWire();
        return ApiClient.fetchAll(nextPageToken -> {
            FriendRequestsResponse response = nextPageToken == null
                    ? this.api.request(FriendRequestsResponse.class, ApiEndpoint.FRIEND_REQUESTS, wireDirection)
                    : this.api.request(FriendRequestsResponse.class, ApiEndpoint.FRIEND_REQUESTS_PAGE,
                            wireDirection, ApiClient.urlEncode(nextPageToken));
            List<SocialApiModels.FriendRequest> requests = new ArrayList<>();
            if (response != null && response.friendRequests != null) {
                for (FriendRequestDto dto : response.friendRequests) {
                    String id = SocialApiModels.parseStringValue(dto.requestId);
                    String from = SocialApiModels.parseStringValue(dto.fromUserId);
                    String to = SocialApiModels.parseStringValue(dto.toUserId);
                    // Rows missing an id or a side are dropped.
                    if (id != null && from != null && to != null) {
                        requests.add(new SocialApiModels.FriendRequest(id, from, to, dto.sentAt));
                    }
                }
            }
            return ApiClient.Page.of(requests, response != null && response.page != null ? response.page.nextPageToken : null);
        });
    }

    public void sendFriendRequest(String userId) throws IOException {
        this.api.send(ApiEndpoint.FRIEND_REQUEST_SEND, new SendRequestBody(new SocialApiModels.WireValue(userId)));
    }

    public void respondToRequest(String requestId, boolean accept) throws IOException {
        this.api.send(ApiEndpoint.FRIEND_REQUEST_RESPOND,
                new RespondBody(accept ? "FRIEND_REQUEST_DECISION_ACCEPT" : "FRIEND_REQUEST_DECISION_DENY"),
                ApiClient.urlEncode(requestId));
    }

    public void cancelFriendRequest(String requestId) throws IOException {
        this.api.send(ApiEndpoint.FRIEND_REQUEST_CANCEL, null, ApiClient.urlEncode(requestId));
    }

    public void removeFriend(String userId) throws IOException {
        this.api.send(ApiEndpoint.FRIEND_REMOVE, null, ApiClient.urlEncode(userId));
    }

    /**
     * A missing response or status gives OFFLINE. The location is the gamemode, else the server
     * id.
     */
    static SocialApiModels.Presence toPresence(String userId, @Nullable PresenceDto dto) {
        if (dto == null) {
            return new SocialApiModels.Presence(userId, SocialApiModels.PresenceStatus.OFFLINE, null, null);
        }
        String location = null;
        if (dto.location != null) {
            location = dto.location.gamemode != null && !dto.location.gamemode.isEmpty()
                    ? dto.location.gamemode : SocialApiModels.parseStringValue(dto.location.serverId);
        }
        String id = SocialApiModels.parseStringValue(dto.userId);
        return new SocialApiModels.Presence(id == null ? userId : id,
                SocialApiModels.PresenceStatus.fromWire(dto.status), dto.lastSeenAt, location);
    }

    // ── DTOs ────────────────────────────────────────────────────────────────

    static class PresenceDto {
        @SerializedName(value = "userId", alternate = "user_id")
        JsonElement userId;

        @SerializedName("status")
        String status;

        @SerializedName(value = "lastSeenAt", alternate = "last_seen_at")
        String lastSeenAt;

        @SerializedName("location")
        LocationDto location;
    }

    static class LocationDto {
        @SerializedName("gamemode")
        String gamemode;

        @SerializedName(value = "serverId", alternate = "server_id")
        JsonElement serverId;
    }

    static class FriendshipDto {
        @SerializedName(value = "userAId", alternate = "user_a_id")
        JsonElement userAId;

        @SerializedName(value = "userBId", alternate = "user_b_id")
        JsonElement userBId;
    }

    static class FriendsResponse {
        @SerializedName("friendships")
        List<FriendshipDto> friendships;

        @SerializedName("page")
        ApiClient.PageResponse page;
    }

    static class FriendRequestDto {
        @SerializedName(value = "requestId", alternate = {"request_id", "id"})
        JsonElement requestId;

        @SerializedName(value = "fromUserId", alternate = "from_user_id")
        JsonElement fromUserId;

        @SerializedName(value = "toUserId", alternate = "to_user_id")
        JsonElement toUserId;

        @SerializedName(value = "sentAt", alternate = {"sent_at", "createdAt", "created_at"})
        String sentAt;
    }

    static class FriendRequestsResponse {
        @SerializedName(value = "friendRequests", alternate = "friend_requests")
        List<FriendRequestDto> friendRequests;

        @SerializedName("page")
        ApiClient.PageResponse page;
    }

    static class SendRequestBody {
        @SerializedName("toUserId")
        final SocialApiModels.WireValue toUserId;

        SendRequestBody(SocialApiModels.WireValue toUserId) {
            this.toUserId = toUserId;
        }
    }

    static class RespondBody {
        @SerializedName("decision")
        final String decision;

        RespondBody(String decision) {
            this.decision = decision;
        }
    }
}
