package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Thin client for the mod-profile sharing endpoints.
 */
@Singleton
public class ProfileClient {

	private final ApiClient2 apiClient;

	@Inject
	ProfileClient(ApiClient2 apiClient) {
		this.apiClient = apiClient;
	}

	/**
	 * Fetches the profile content for the given id. Returns null when the
	 * request fails or no profile is returned.
	 */
	public @Nullable String getProfile(String profileId) {
		// Only IOException is mapped to null. Other exceptions reach the caller.
		try {
			ProfileResponse response = this.apiClient.request(
					ProfileResponse.class, ApiEndpoint.MODPROFILE_GET, profileId);
			return response == null ? null : response.profileContent;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Uploads profile content and returns its id. Returns null if the upload
	 * fails.
	 */
	public @Nullable String createProfile(String profileContent) {
		try {
			CreateResponse response = this.apiClient.requestWithBody(
					CreateResponse.class,
					ApiEndpoint.MODPROFILE_CREATE,
					new CreateRequest(profileContent));
			return response == null ? null : response.profileId;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sent as the JSON body {"profileContent": ...}.
	 */
	static final class CreateRequest {
		@SerializedName("profileContent")
		final String profileContent;

		CreateRequest(String profileContent) {
			this.profileContent = profileContent;
		}
	}

	/**
	 * Gson fills this through reflection. A response that lacks profileId yields a null id.
	 */
	static final class CreateResponse {
		@SerializedName("profileId")
		String profileId;

		private CreateResponse() {
		}
	}

	/**
	 * A response that lacks profileContent makes getProfile return null.
	 */
	static final class ProfileResponse {
		@SerializedName("profileContent")
		String profileContent;

		private ProfileResponse() {
		}
	}

}
