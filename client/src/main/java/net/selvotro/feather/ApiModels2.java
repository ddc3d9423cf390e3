/*
 * Gson data classes for the account service's JSON: request classes with final fields set through
 * constructors for sending, and response classes with plain fields that Gson fills on receipt.
 * Every field carries @SerializedName, so the JSON key stays fixed even if the Java field is
 * renamed. The two privacy classes also translate between the service's enum-like strings and the
 * boolean flags of PrivacySettings.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class ApiModels2 {

	private ApiModels2() {
	}

	static class RefreshTokenRequest {
		@SerializedName("refreshToken")
		final String refreshToken;

		RefreshTokenRequest(@NotNull String refreshToken) {
			this.refreshToken = refreshToken;
		}
	}

	static class TokenResponse {
		@SerializedName("token")
		String token;
	}

	static class SessionResponse {
		@SerializedName("accessToken")
		String accessToken;

		@SerializedName("refreshToken")
		String refreshToken;

		/**
		 * Left at 0 when the key is absent, since Gson only assigns keys it finds in the JSON.
		 */
		@SerializedName("expiresIn")
		int expiresIn;

		@SerializedName("userId")
		UserId userId;

		@SerializedName("displayName")
		String displayName;
	}

	/**
	 * Wraps a user id string under the JSON key "value"; the public no-argument constructor leaves
	 * value null for Gson to fill.
	 */
	public static class UserId {
		@SerializedName("value")
		public String value;

		public UserId() {
		}

		public UserId(@NotNull UUID value) {
			this.value = value.toString();
		}

		public UserId(@NotNull String value) {
			this.value = value;
		}

		/**
		 * UUID.fromString throws IllegalArgumentException for a malformed value and
		 * NullPointerException when value is still null, for example after the no-argument
		 * constructor with the key missing.
		 */
		public UUID toUuid() {
			return UUID.fromString(value);
		}
	}

	public static class ProfileResponse {
		@SerializedName("profile")
		public UserProfile profile;
	}

	public static class UserProfile {
		@SerializedName("userId")
		public UserId userId;

		@SerializedName("displayUsername")
		public String displayUsername;

		@SerializedName("presenceStatus")
		public PresenceStatus presenceStatus;
	}

	/**
	 * Gson matches these constants by name, so the JSON strings must equal them exactly.
	 */
	public enum PresenceStatus {
		PRESENCE_STATUS_UNSPECIFIED,
		PRESENCE_STATUS_ONLINE,
		PRESENCE_STATUS_AWAY,
		PRESENCE_STATUS_DND,
		PRESENCE_STATUS_INVISIBLE,
		PRESENCE_STATUS_OFFLINE
	}

	static class JoinSessionRequest {
		@SerializedName("accessToken")
		final String accessToken;

		@SerializedName("selectedProfile")
		final String selectedProfile;

		@SerializedName("serverId")
		final String serverId;

		JoinSessionRequest(
				@NotNull String accessToken,
				@NotNull String selectedProfile,
				@NotNull String serverID
		) {
			this.accessToken = accessToken;
			this.selectedProfile = selectedProfile;
			this.serverId = serverID;
		}
	}

	static class LoginResponse {
		@SerializedName("token")
		String token;

		@SerializedName("refreshToken")
		String refreshToken;

		@SerializedName("expiresIn")
		int expiresIn;

		@SerializedName("user")
		FeatherAccount user;
	}

	static class FeatherAccount {
		@SerializedName("id")
		String id;

		@SerializedName("username")
		String username;

		@SerializedName("mcId")
		String mcId;

		@SerializedName("mcUsername")
		String mcUsername;
	}

	static class PrivacySettingsResponse {
		@SerializedName("allowDmFrom")
		String allowDmFrom;

		@SerializedName("allowFriendRequestsFrom")
		String allowFriendRequestsFrom;

		/**
		 * Any value other than the exact EVERYONE string, including null when the key is missing,
		 * becomes a block flag: "ALLOW_DM_FROM_FRIENDS" gives blockNonFriendChats true. The
		 * PrivacySettings arguments take the friend-request flag first and the chat flag second,
		 * the reverse of the field order here, and the third argument is always false.
		 */
		PrivacySettings toSettings() {
			boolean blockNonFriendChats = !"ALLOW_DM_FROM_EVERYONE".equals(allowDmFrom);
			boolean blockUnknownFriendRequests = !"ALLOW_FRIEND_REQUESTS_FROM_EVERYONE".equals(allowFriendRequestsFrom);
			return new PrivacySettings(blockUnknownFriendRequests, blockNonFriendChats, false);
		}
	}

	static class PrivacySettingsRequest {
		@SerializedName("allowDmFrom")
		final String allowDmFrom;

		@SerializedName("allowFriendRequestsFrom")
		final String allowFriendRequestsFrom;

		/**
		 * Private, so requests are built only through fromSettings.
		 */
		private PrivacySettingsRequest(String allowDmFrom, String allowFriendRequestsFrom) {
			this.allowDmFrom = allowDmFrom;
			this.allowFriendRequestsFrom = allowFriendRequestsFrom;
		}

		/**
		 * The inverse of toSettings for the two flags, but not lossless: a set flag always sends
		 * the FRIENDS or FRIENDS_OF_FRIENDS string, so any other non-EVERYONE value read earlier
		 * comes back as one of these two.
		 */
		static PrivacySettingsRequest fromSettings(@NotNull PrivacySettings settings) {
			String allowDmFrom = settings.isBlockNonFriendChats()
					? "ALLOW_DM_FROM_FRIENDS"
					: "ALLOW_DM_FROM_EVERYONE";
			String allowFriendRequestsFrom = settings.isBlockUnknownFriendRequests()
					? "ALLOW_FRIEND_REQUESTS_FROM_FRIENDS_OF_FRIENDS"
					: "ALLOW_FRIEND_REQUESTS_FROM_EVERYONE";
			return new PrivacySettingsRequest(allowDmFrom, allowFriendRequestsFrom);
		}
	}

	static class StatusRequest {
		@SerializedName("status")
		final String status;

		@SerializedName("customStatus")
		final String customStatus;

		StatusRequest(@NotNull String status, @NotNull String customStatus) {
			this.status = status;
			this.customStatus = customStatus;
		}
	}

	static class FeaturesResponse {
		@SerializedName("effective")
		Entitlements effective;
	}

	/**
	 * Each list is null rather than empty when its key is absent.
	 */
	static class Entitlements {
		@SerializedName("permissions")
		List<String> permissions;

		@SerializedName("roles")
		List<String> roles;

		@SerializedName("features")
		List<String> features;
	}

	static class BansResponse {
		@SerializedName("bans")
		List<BanEntry> bans;
	}

	/**
	 * expiresAt stays the raw string from the JSON; nothing here parses it.
	 */
	static class BanEntry {
		@SerializedName("reason")
		String reason;

		@SerializedName("expiresAt")
		String expiresAt;
	}

}
