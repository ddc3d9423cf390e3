package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Reads social profiles: one by id, a text search, and a bulk read of many ids at once.
 */
@Singleton
public class ProfilesService {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ProfilesService");

    private final ApiClient api;

    @Inject
    ProfilesService(ApiClient requests) {
        this.api = requests;
    }

    /** The profile of one user; null when the response has none. */
    @Nullable
    public SocialApiModels.Profile getProfile(String userId) throws IOException {
        ProfileResponse response = this.api.request(ProfileResponse.class, ApiEndpoint.PROFILE_BY_ID, ApiClient.urlEncode(userId));
        return response == null ? null : toProfile(response.profile);
    }

    /** Profiles matching the query, at most {@code limit} of them, in the API's order. */
    public List<SocialApiModels.Profile> searchProfiles(String query, int limit) throws IOException {
        ProfilesResponse response = this.api.request(ProfilesResponse.class, ApiEndpoint.PROFILE_SEARCH,
                ApiClient.urlEncode(query.trim()), String.valueOf(limit));
        List<SocialApiModels.Profile> profiles = new ArrayList<>();
        if (response != null && response.profiles != null) {
            for (ProfileDto dto : response.profiles) {
                SocialApiModels.Profile profile = toProfile(dto);
                if (profile != null) {
                    profiles.add(profile);
                }
            }
        }
        return Collections.unmodifiableList(profiles);
    }

    /**
     * Profiles (and the presences the response carries) of many users in one request. A failed
     * request gives empty maps, so callers fall back to bare cards and single presence lookups.
     */
    public BulkRead bulkRead(Collection<String> userIds) {
        Map<String, SocialApiModels.Profile> profiles = new LinkedHashMap<>();
        Map<String, SocialApiModels.Presence> presences = new LinkedHashMap<>();
        if (userIds.isEmpty()) {
            return new BulkRead(profiles, presences);
        }
        List<SocialApiModels.WireValue> ids = new ArrayList<>(userIds.size());
        for (String userId : userIds) {
            ids.add(new SocialApiModels.WireValue(userId));
        }
        try {
            BulkResponse response = this.api.requestWithBody(BulkResponse.class, ApiEndpoint.PROFILE_BULK, new BulkRequest(ids));
            if (response != null) {
                if (response.profiles != null) {
                    for (ProfileDto dto : response.profiles) {
                        SocialApiModels.Profile profile = toProfile(dto);
                        if (profile != null) {
                            profiles.put(profile.getUserId(), profile);
                        }
                    }
                }
                if (response.presences != null) {
                    for (FriendsService.PresenceDto dto : response.presences) {
                        String userId = SocialApiModels.parseStringValue(dto.userId);
                        if (userId != null) {
                            presences.put(userId, FriendsService.toPresence(userId, dto));
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.debug("Bulk profile read failed", e);
        }
        return new BulkRead(profiles, presences);
    }

    /** Null when the profile or its user id is missing. */
    @Nullable
    static SocialApiModels.Profile toProfile(@Nullable ProfileDto dto) {
        if (dto == null) return null;
        String userId = SocialApiModels.parseStringValue(dto.userId);
        if (userId == null) return null;
        return new SocialApiModels.Profile(userId, dto.displayName, dto.minecraftUuid,
                dto.customFields == null ? Collections.emptyMap() : Collections.unmodifiableMap(dto.customFields));
    }

    /** The result of {@link #bulkRead}: profiles and presences keyed by user id. */
    public static final class BulkRead {
        private final Map<String, SocialApiModels.Profile> profiles;
        private final Map<String, SocialApiModels.Presence> presences;

        BulkRead(Map<String, SocialApiModels.Profile> profiles, Map<String, SocialApiModels.Presence> presences) {
            this.profiles = profiles;
            this.presences = presences;
        }

        public Map<String, SocialApiModels.Profile> getProfiles() {
            return this.profiles;
        }

        public Map<String, SocialApiModels.Presence> getPresences() {
            return this.presences;
        }
    }

    // ── DTOs ────────────────────────────────────────────────────────────────

    static class ProfileDto {
        @SerializedName(value = "userId", alternate = "user_id")
        JsonElement userId;

        @SerializedName(value = "displayName", alternate = "display_name")
        String displayName;

        @SerializedName(value = "minecraftUuid", alternate = "minecraft_uuid")
        String minecraftUuid;

        @SerializedName(value = "customFields", alternate = "custom_fields")
        Map<String, String> customFields;
    }

    static class ProfileResponse {
        @SerializedName("profile")
        ProfileDto profile;
    }

    static class ProfilesResponse {
        @SerializedName("profiles")
        List<ProfileDto> profiles;
    }

    static class BulkResponse {
        @SerializedName("profiles")
        List<ProfileDto> profiles;

        @SerializedName("presences")
        List<FriendsService.PresenceDto> presences;
    }

    static class BulkRequest {
        @SerializedName("userIds")
        final List<SocialApiModels.WireValue> userIds;

        BulkRequest(List<SocialApiModels.WireValue> userIds) {
            this.userIds = userIds;
        }
    }
}
