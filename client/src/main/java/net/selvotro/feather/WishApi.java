/*
 * Reshapes the responses of a JSON REST backend (profiles, friends, presence, blocks,
 * conversations, partner servers, daily streaks) into a second JSON layout with fields such as
 * mcID, mcUsername, friendRequestID and userByID, working on Gson trees throughout. Public methods
 * build a request path and send it through apiClient by way of small get/post/put/delete helpers,
 * each of which calls coreApi.load() first. They then read the answers with null-tolerant helpers
 * that accept camelCase or snake_case names and ids wrapped as {"value": ...}. Methods that list
 * users first collect every referenced user id into a set, then fetch profiles and presences for
 * those ids concurrently on a shared daemon pool, and only then build one user card per id. When a
 * profile can't be fetched, it falls back to the public Minecraft profile lookup, whose results
 * are kept in a bounded LRU cache.
 */
package net.selvotro.feather;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public class WishApi {
	private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FrontendRestShim");
	/**
	 * Each entry is a custom-field prefix probed by getLinkedAccounts, and its order here is the
	 * order of the accounts it returns.
	 */
	private static final String[] SUPPORTED_PLATFORMS = new String[]{"discord", "youtube", "twitter", "tiktok", "twitch"};
	private static final Gson GSON = GsonProvider.getGson();
	/**
	 * Eight daemon threads, shared by every instance, run the concurrent friend and request
	 * fetches and the per-user profile and presence lookups. Because the threads are daemons, the
	 * JVM can exit while lookups are still pending.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(8, new ThreadFactoryBuilder().setDaemon(true).setNameFormat("dawn-frontend-api-%d").build());
	private final ApiClient2 apiClient;
	private final CoreApi coreApi;
	/**
	 * Receives the serialized event frame when the user changes their own status (see
	 * publishOwnStatus).
	 */
	private final ScreenshotApi chatOverlayDispatcher;
	// Access-ordered LRU cache of profiles resolved through Mojang, capped at 512 entries
	private final Map<String, JsonObject> mojangProfileCache = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>(64, 0.75F, true) {
		// Runs after every put. Because the map is access-ordered, the entry dropped once there
		// are 513 entries is the one least recently read or written. The synchronized wrapper is
		// needed because loadProfiles writes to the cache from several pool threads at once, and
		// in access order even get() reorders the map.
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, JsonObject> eldest) {
			return this.size() > 512;
		}
	});

	@Inject
	WishApi(ApiClient2 dawnApiClient, CoreApi coreAPI, ScreenshotApi chatOverlayDispatcher) {
		this.apiClient = dawnApiClient;
		this.coreApi = coreAPI;
		this.chatOverlayDispatcher = chatOverlayDispatcher;
	}

	public JsonArray getLinkedAccounts(String idOrMe) throws IOException {
		JsonObject profile = this.getProfile("me".equals(idOrMe) ? this.getCurrentUserId() : idOrMe);
		// Missing or non-object customFields gives an empty object, so every lookup below returns
		// null and the result is an empty array.
		JsonObject fields = getObject(profile, "customFields", "custom_fields");
		JsonArray accounts = new JsonArray();

		for (String platform : SUPPORTED_PLATFORMS) {
			String username = getFirstNonEmptyString(fields, platform, platform + "_username", platform + "Username");
			if (username != null && !username.isEmpty()) {
				JsonObject account = new JsonObject();
				account.addProperty("id", platform + ":" + username);
				account.addProperty("username", username);
				account.addProperty("platform", platform);
				// Gson stores a null String as JsonNull, which is why the next line tests
				// isJsonNull instead of has().
				account.addProperty("profileUrl", getFirstNonEmptyString(fields, platform + "_url", platform + "Url", platform + "_profile_url"));
				// With no stored URL the link is built from the handle. For discord,
				// buildProfileUrl returns "", so the field ends up as an empty string.
				if (!account.has("profileUrl") || account.get("profileUrl").isJsonNull()) {
					account.addProperty("profileUrl", buildProfileUrl(platform, username));
				}

				accounts.add(account);
			}
		}

		return accounts;
	}

	/**
	 * The card id uses the resolved user id, while getProfile receives the raw argument so that
	 * "me" still selects the /profile/me endpoint.
	 */
	public JsonObject getUserCard(String idOrMe) throws IOException {
		String userId = "me".equals(idOrMe) ? this.getCurrentUserId() : idOrMe;
		JsonObject profile = this.getProfile(idOrMe);
		return this.buildUserCard(userId, profile, null);
	}

	/**
	 * Runs in one of two modes. If the payload carries an "id" array, those exact ids are turned
	 * into cards. Otherwise a text query goes to /profile/search. Either way, each card must also
	 * pass cardMatchesFilter against the payload's id, mcID and mcUsername arrays, and the result
	 * is wrapped as {total, results}.
	 */
	public JsonObject searchUsers(JsonObject payload) throws IOException {
		JsonArray exactUserIds = getJsonArray(payload, "id");
		if (exactUserIds.size() > 0) {
			return wrapSearchResults(this.buildCardsForIds(payload, exactUserIds));
		} else {
			String query = extractSearchQuery(payload);
			// Queries shorter than two characters after trimming, or no query at all, return
			// {total 0, results []} without any request.
			if (query != null && query.trim().length() >= 2) {
				// Clamps limit to 1..100, defaulting to 25 when it is absent. For example, 500
				// becomes 100, and 0 or -3 becomes 1.
				int pageSize = Math.max(1, Math.min(getIntField(payload, "limit", 25), 100));
				String encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name());
				JsonObject response = this.getJson("/profile/search?query=" + encodedQuery + "&page.pageSize=" + pageSize);
				JsonArray profiles = getJsonArray(response, "profiles");
				Set<String> userIds = new HashSet<>();

				// The first pass keeps only profiles that have both a user id and a non-empty
				// minecraftUuid. That id set drives the presence fetch and also acts as the
				// whitelist in the second pass.
				for (JsonElement element : profiles) {
					if (!element.isJsonObject()) {
						continue;
					}

					JsonObject profile = element.getAsJsonObject();
					String userId = getFirstValueString(profile, "userId", "user_id");
					String minecraftUuid = getFirstNonEmptyString(profile, "minecraftUuid");
					if (userId != null && minecraftUuid != null && !minecraftUuid.isEmpty()) {
						userIds.add(userId);
					}
				}

				Map<String, JsonObject> presences = this.loadPresences(userIds);
				// When excludeFriends is true, the friend list is fetched and the current user is
				// added to it, so that neither friends nor the caller appear in the results.
				// Otherwise nothing is excluded.
				Set<String> excludedUserIds = getBooleanField(payload, "excludeFriends") ? this.getFriendIds() : new HashSet<>();
				if (getBooleanField(payload, "excludeFriends")) {
					excludedUserIds.add(this.getCurrentUserId());
				}

				JsonArray results = new JsonArray();

				// The second pass walks the profiles again in server order, reusing the already
				// fetched profile objects instead of loading them again.
				for (JsonElement element : profiles) {
					if (!element.isJsonObject()) {
						continue;
					}

					JsonObject profile = element.getAsJsonObject();
					String userId = getFirstValueString(profile, "userId", "user_id");
					if (userId != null && userIds.contains(userId) && !excludedUserIds.contains(userId)) {
						JsonObject card = this.buildUserCard(userId, profile, presences.get(userId));
						if (cardMatchesFilter(card, payload)) {
							results.add(card);
						}
					}
				}

				return wrapSearchResults(results);
			} else {
				return wrapSearchResults(new JsonArray());
			}
		}
	}

	/**
	 * Fetches friendships and requests in both directions in parallel, loads the profiles and
	 * presences of every other user they mention, and splits the requests by direction. A request
	 * whose toUserId is the current user counts as incoming, and every other request as outgoing.
	 * Each list reads only the first page of 100.
	 */
	public JsonObject getFriendsOverview() {
		String currentUserId = this.getCurrentUserId();
		CompletableFuture<JsonObject> friendsFuture = CompletableFuture.supplyAsync(() -> {
			return this.getJsonUnchecked("/friends?page_size=100");
		}, EXECUTOR);
		CompletableFuture<JsonObject> requestsFuture = CompletableFuture.supplyAsync(() -> {
			return this.getJsonUnchecked("/friends/requests?page_size=100&direction=FRIEND_REQUEST_DIRECTION_BOTH");
		}, EXECUTOR);
		// getJsonUnchecked wraps any IOException in a CompletionException, so a failed fetch
		// surfaces here as an unchecked exception; that is why this method declares no
		// IOException.
		JsonObject friendsResponse = friendsFuture.join();
		JsonObject requestsResponse = requestsFuture.join();
		JsonArray friendships = getJsonArray(friendsResponse, "friendships");
		JsonArray requests = getJsonArray(requestsResponse, "friendRequests", "friend_requests");
		Set<String> userIds = new HashSet<>();

		// The first pass over friendships and requests only gathers ids, so that profiles and
		// presences can be loaded in one batch before any card is built.
		for (JsonElement element : friendships) {
			String userId = getOtherUserId(element.getAsJsonObject(), currentUserId);
			if (userId != null) {
				userIds.add(userId);
			}
		}

		for (JsonElement element : requests) {
			JsonObject request = element.getAsJsonObject();
			String fromUserId = getFirstValueString(request, "fromUserId", "from_user_id");
			String toUserId = getFirstValueString(request, "toUserId", "to_user_id");
			// The current user's own id is skipped on both sides, which leaves only the
			// counterpart of each request in the set.
			if (fromUserId != null && !fromUserId.equals(currentUserId)) {
				userIds.add(fromUserId);
			}
			if (toUserId != null && !toUserId.equals(currentUserId)) {
				userIds.add(toUserId);
			}
		}

		ProfilesAndPresences profilesAndPresences = this.loadProfilesAndPresences(userIds);
		Map<String, JsonObject> profiles = profilesAndPresences.profiles;
		Map<String, JsonObject> presences = profilesAndPresences.presences;
		JsonArray friends = new JsonArray();
		JsonArray incoming = new JsonArray();
		JsonArray outgoing = new JsonArray();

		for (JsonElement element : friendships) {
			String userId = getOtherUserId(element.getAsJsonObject(), currentUserId);
			if (userId != null) {
				friends.add(this.buildUserCard(userId, profiles.get(userId), presences.get(userId)));
			}
		}

		for (JsonElement element : requests) {
			JsonObject request = element.getAsJsonObject();
			String fromUserId = getFirstValueString(request, "fromUserId", "from_user_id");
			String toUserId = getFirstValueString(request, "toUserId", "to_user_id");
			// On an incoming request the card shows the sender, and on an outgoing one the
			// recipient.
			String userId = currentUserId.equals(toUserId) ? fromUserId : toUserId;
			if (userId == null) {
				continue;
			}

			JsonObject card = this.buildUserCard(userId, profiles.get(userId), presences.get(userId));
			// The request id is put on the card so that a caller can later pass it to
			// respondToFriendRequest or cancelFriendRequest.
			card.addProperty("friendRequestID", getStringField(request, "requestId", "request_id"));
			if (currentUserId.equals(toUserId)) {
				incoming.add(card);
			} else {
				outgoing.add(card);
			}
		}

		JsonObject state = new JsonObject();
		state.add("friends", friends);
		state.add("incomingRequests", incoming);
		state.add("outgoingRequests", outgoing);
		return state;
	}

	/**
	 * Counts only the entries on the first page of up to 100 incoming requests whose recipient is
	 * the current user.
	 */
	public int countIncomingRequests() throws IOException {
		String currentUserId = this.getCurrentUserId();
		JsonObject response = this.getJson("/friends/requests?page_size=100&direction=FRIEND_REQUEST_DIRECTION_INCOMING");
		JsonArray requests = getJsonArray(response, "friendRequests", "friend_requests");
		int count = 0;

		for (JsonElement jsonElement : requests) {
			String toUserId = getFirstValueString(jsonElement.getAsJsonObject(), "toUserId", "to_user_id");
			if (currentUserId.equals(toUserId)) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Returns the presence in the reshaped form from buildLegacyPresence: a status string, plus
	 * lastChangeDate and location when present.
	 */
	public JsonObject getPresence(String idOrMe) throws IOException {
		String userId = "me".equals(idOrMe) ? this.getCurrentUserId() : idOrMe;
		return buildLegacyPresence(this.getJson("/presence/" + userId));
	}

	public void sendFriendRequest(String userId) throws IOException {
		JsonObject body = new JsonObject();
		// User ids go out wrapped as {"value": id}, the same shape elementToString unwraps on the
		// way in.
		body.add("toUserId", toValueObject(userId));
		this.postRequest("/friends/requests", body);
	}

	public void respondToFriendRequest(String requestId, boolean accept) throws IOException {
		JsonObject body = new JsonObject();
		// Any value other than true is sent as a deny decision.
		body.addProperty("decision", accept ? "FRIEND_REQUEST_DECISION_ACCEPT" : "FRIEND_REQUEST_DECISION_DENY");
		this.postRequest("/friends/requests/" + requestId + "/respond", body);
	}

	public void cancelFriendRequest(String requestId) throws IOException {
		this.deleteRequest("/friends/requests/" + requestId);
	}

	public void removeFriend(String userId) throws IOException {
		this.deleteRequest("/friends/" + userId);
	}

	/**
	 * Sends the new status to the server, then announces it locally. toApiPresenceStatus and
	 * toEventPresenceStatus map null or unknown values to online, so both sides agree. The custom
	 * status is cleared to "" on every change.
	 */
	public void setPresenceStatus(@Nullable String status) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("status", toApiPresenceStatus(status));
		body.addProperty("customStatus", "");
		this.putRequest("/presence/me/status", body);
		// Runs only after the PUT succeeds, because an IOException from putRequest skips it.
		this.publishOwnStatus(status);
	}

	public void blockUser(String userId) throws IOException {
		this.postRequest("/blocks/" + userId, null);
	}

	public void unblockUser(String userId) throws IOException {
		this.deleteRequest("/blocks/" + userId);
	}

	/**
	 * Builds {total, results}, where each result pairs the current user's card with the blocked
	 * user's card. Blocks without a blocked id are skipped, and only the first 100 blocks are
	 * read.
	 */
	public JsonObject getBlockedUsers() throws IOException {
		String currentUserId = this.getCurrentUserId();
		JsonObject blocksResponse = this.getJson("/blocks?page_size=100");
		JsonArray blocks = getJsonArray(blocksResponse, "blocks");
		Set<String> userIds = new HashSet<>();
		Iterator iterator = blocks.iterator();

		while(iterator.hasNext()) {
			JsonElement element = (JsonElement)iterator.next();
			String blockedId = getFirstValueString(element.getAsJsonObject(), "blockedId", "blocked_id");
			if (blockedId != null) {
				userIds.add(blockedId);
			}
		}

		ProfilesAndPresences profilesAndPresences = this.loadProfilesAndPresences(userIds);
		Map<String, JsonObject> profiles = profilesAndPresences.profiles;
		Map<String, JsonObject> presences = profilesAndPresences.presences;
		// A single card object is built once and the same instance is added to every result item.
		JsonObject currentCard = this.buildCurrentUserCard();
		JsonArray results = new JsonArray();
		Iterator blockIterator = blocks.iterator();

		// The do/while skips blocks that have no blocked id, and the loop returns once the
		// iterator is exhausted.
		while(true) {
			String blockedId;
			JsonObject block;
			do {
				if (!blockIterator.hasNext()) {
					JsonObject response = new JsonObject();
					response.addProperty("total", results.size());
					response.add("results", results);
					return response;
				}

				JsonElement element = (JsonElement)blockIterator.next();
				block = element.getAsJsonObject();
				blockedId = getFirstValueString(block, "blockedId", "blocked_id");
			} while(blockedId == null);

			JsonObject item = new JsonObject();
			item.addProperty("id", currentUserId + ":" + blockedId);
			item.add("user", currentCard);
			item.add("blockedUser", this.buildUserCard(blockedId, profiles.get(blockedId), presences.get(blockedId)));
			// Taken from createdAt or created_at, and left out when that value is missing or
			// empty.
			item.addProperty("blockedAt", getNonEmptyString(block, "createdAt", "created_at"));
			results.add(item);
		}
	}

	/**
	 * Returns {direct, group, userByID}. The first two map each conversation id to its reshaped
	 * state, and userByID holds a card for every member and owner mentioned in any conversation.
	 * Conversations without an id are dropped, and only the first 100 are read.
	 */
	public JsonObject getConversations() throws IOException {
		String currentUserId = this.getCurrentUserId();
		JsonObject response = this.getJson("/conversations?page_size=100");
		JsonArray conversations = getJsonArray(response, "conversations");
		Set<String> userIds = new HashSet<>();
		Iterator iterator = conversations.iterator();

		while(iterator.hasNext()) {
			JsonElement element = (JsonElement)iterator.next();
			// Member ids may arrive as plain strings or wrapped as {"value": ...}, and
			// elementToString handles both.
			JsonArray members = getJsonArray(element.getAsJsonObject(), "memberIds", "member_ids");
			Iterator memberIterator = members.iterator();

			while(memberIterator.hasNext()) {
				JsonElement member = (JsonElement)memberIterator.next();
				String value = elementToString(member);
				if (value != null) {
					userIds.add(value);
				}
			}

			String ownerId = getFirstValueString(element.getAsJsonObject(), "ownerId", "owner_id");
			if (ownerId != null) {
				userIds.add(ownerId);
			}
		}

		ProfilesAndPresences profilesAndPresences = this.loadProfilesAndPresences(userIds);
		Map<String, JsonObject> profiles = profilesAndPresences.profiles;
		Map<String, JsonObject> presences = profilesAndPresences.presences;
		JsonObject direct = new JsonObject();
		JsonObject group = new JsonObject();
		JsonObject userById = new JsonObject();
		// Cards are built for the whole id set, including the current user, whose card comes from
		// the session.
		Iterator cursor = userIds.iterator();

		String userId;
		while(cursor.hasNext()) {
			userId = (String)cursor.next();
			userById.add(userId, this.buildUserCard(userId, profiles.get(userId), presences.get(userId)));
		}

		cursor = conversations.iterator();

		while(true) {
			while(cursor.hasNext()) {
				JsonElement element = (JsonElement)cursor.next();
				JsonObject conversation = element.getAsJsonObject();
				// The variable that held user ids is reused here to hold the conversation id.
				userId = this.getConversationId(conversation);
				if (userId != null) {
					boolean isGroup = this.isGroupConversation(conversation);
					JsonObject legacy = buildConversationState(conversation, currentUserId, isGroup);
					if (isGroup) {
						group.add(userId, legacy);
					} else {
						direct.add(userId, legacy);
					}
				}
			}

			JsonObject state = new JsonObject();
			state.add("direct", direct);
			state.add("group", group);
			state.add("userByID", userById);
			return state;
		}
	}

	/**
	 * Fetches at most 1..100 messages (a limit of 0 becomes 1) and returns them in the reverse of
	 * the server's order, each with its sender's card.
	 */
	public JsonArray getConversationMessages(String conversationId, int limit) throws IOException {
		JsonObject response = this.getJson("/conversations/" + conversationId + "/messages?page_size=" + Math.max(1, Math.min(limit, 100)));
		JsonArray messages = getJsonArray(response, "messages");
		Set<String> userIds = new HashSet<>();
		Iterator iterator = messages.iterator();

		while(iterator.hasNext()) {
			JsonElement element = (JsonElement)iterator.next();
			String senderId = getFirstValueString(element.getAsJsonObject(), "senderId", "sender_id");
			if (senderId != null) {
				userIds.add(senderId);
			}
		}

		ProfilesAndPresences profilesAndPresences = this.loadProfilesAndPresences(userIds);
		Map<String, JsonObject> profiles = profilesAndPresences.profiles;
		Map<String, JsonObject> presencesc = profilesAndPresences.presences;
		JsonArray legacy = new JsonArray();

		// Walks backwards, so the server's last message comes first in the result.
		for(int i = messages.size() - 1; i >= 0; --i) {
			legacy.add(this.buildMessageCard(messages.get(i).getAsJsonObject(), profiles, presencesc));
		}

		return legacy;
	}

	/**
	 * Makes two calls in order: the first POST returns the direct conversation with the peer, and
	 * the second posts the message into that conversation's id. The result carries the new message
	 * id and the conversation id as chatID.
	 */
	public JsonObject sendDirectMessage(String userId, @Nullable String message, @Nullable String referenceId) throws IOException {
		JsonObject dmBody = new JsonObject();
		dmBody.add("peerUserId", toValueObject(userId));
		JsonObject conversation = this.postJson("/conversations/dm", dmBody);
		String conversationId = this.getConversationId(conversation);
		JsonObject messageBody = new JsonObject();
		// A null message or reference id is sent as a JSON null.
		messageBody.addProperty("body", message);
		messageBody.addProperty("clientMessageId", referenceId);
		JsonObject sent = this.postJson("/conversations/" + conversationId + "/messages", messageBody);
		JsonObject result = new JsonObject();
		result.addProperty("id", getStringField(sent, "messageId", "message_id"));
		result.addProperty("chatID", conversationId);
		return result;
	}

	/**
	 * Posts the message to an existing conversation and returns the server's message id, or null
	 * when the reply has none.
	 */
	@Nullable
	public String sendConversationMessage(String conversationId, @Nullable String message, @Nullable String referenceId) throws IOException {
		JsonObject messageBody = new JsonObject();
		messageBody.addProperty("body", message);
		messageBody.addProperty("clientMessageId", referenceId);
		JsonObject sent = this.postJson("/conversations/" + conversationId + "/messages", messageBody);
		return getStringField(sent, "messageId", "message_id");
	}

	public void setConversationClosed(String conversationId, boolean closed) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("closed", closed);
		this.putRequest("/conversations/" + conversationId + "/closed", body);
	}

	public void sendTypingIndicator(@Nullable String conversationId) throws IOException {
		// Does nothing unless the id parses as a UUID, so null or malformed ids never reach the
		// server.
		if (conversationId != null && isUuid(conversationId)) {
			this.postRequest("/conversations/" + conversationId + "/typing", null);
		}
	}

	/**
	 * Creates a group with the given members and returns the new conversation id. A null or empty
	 * label is sent as "Group".
	 */
	@Nullable
	public String createGroupConversation(@Nullable String label, List<String> userIds) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("name", coalesceNonEmpty(label, "Group"));
		JsonArray members = new JsonArray();
		Iterator iterator = userIds.iterator();

		while(iterator.hasNext()) {
			String userId = (String)iterator.next();
			members.add(toValueObject(userId));
		}

		body.add("initialMemberIds", members);
		JsonObject conversation = this.postJson("/conversations/group", body);
		return this.getConversationId(conversation);
	}

	public void leaveGroupConversation(String conversationId) throws IOException {
		this.deleteRequest("/conversations/" + conversationId + "/members/me");
	}

	/**
	 * Sends the ids as {"userIds": [{"value": id}, ...]} in list order.
	 */
	public void addConversationMembers(String conversationId, List<String> userIds) throws IOException {
		JsonObject body = new JsonObject();
		JsonArray ids = new JsonArray();
		Iterator iterator = userIds.iterator();

		while(iterator.hasNext()) {
			String userId = (String)iterator.next();
			ids.add(toValueObject(userId));
		}

		body.add("userIds", ids);
		this.postRequest("/conversations/" + conversationId + "/members", body);
	}

	/**
	 * Returns one string per zone: its id, else its region, else "global".
	 */
	public JsonObject getPartnerZones() throws IOException {
		JsonObject response = this.getJson("/partner-data/zones?page_size=100");
		JsonObject result = new JsonObject();
		JsonArray zones = new JsonArray();

		for(Iterator iterator = getJsonArray(response, "zones").iterator(); iterator.hasNext(); ) {
			JsonElement element = (JsonElement)iterator.next();
			JsonObject zone = element.getAsJsonObject();
			zones.add(firstNonEmptyOr(getStringField(zone, "id"), getStringField(zone, "region"), "global"));
		}

		result.add("zones", zones);
		return result;
	}

	/**
	 * Maps each server's name (or its hostname when the name is empty) to {background,
	 * mcVersions}. Servers without a hostname or a backgroundUrl are skipped, and a later server
	 * with the same key replaces an earlier one.
	 */
	public JsonObject getPartnerBackgrounds(@Nullable String zone) throws IOException {
		JsonObject response = this.getJson(buildServersPath(zone));
		JsonObject result = new JsonObject();

		for(Iterator iterator = getJsonArray(response, "servers").iterator(); iterator.hasNext(); ) {
			JsonElement element = (JsonElement)iterator.next();
			if (element.isJsonObject()) {
				JsonObject server = element.getAsJsonObject();
				String hostname = getStringField(server, "hostname");
				if (hostname != null && !hostname.isEmpty()) {
					String backgroundUrl = getStringField(server, "backgroundUrl");
					if (backgroundUrl != null && !backgroundUrl.isEmpty()) {
						JsonObject resultEntry = new JsonObject();
						resultEntry.addProperty("background", backgroundUrl);
						JsonArray mcVersions = new JsonArray();
						// mcVersions always has exactly one element, the value of
						// Abbreviations.getGameVersionName().
						mcVersions.add(Abbreviations.getGameVersionName());
						resultEntry.add("mcVersions", mcVersions);
						result.add(coalesceNonEmpty(getStringField(server, "name"), hostname), resultEntry);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Wraps each server that has a hostname as its own partner entry, with a one-server list and
	 * that host as closest_server. Player counts default to 0 when missing, and feather_players is
	 * always 0.
	 */
	public JsonArray getPartnerServers(@Nullable String zone) throws IOException {
		JsonObject response = this.getJson(buildServersPath(zone));
		JsonArray result = new JsonArray();

		for(Iterator iterator = getJsonArray(response, "servers").iterator(); iterator.hasNext(); ) {
			JsonElement element = (JsonElement)iterator.next();
			if (element.isJsonObject()) {
				JsonObject server = element.getAsJsonObject();
				String hostname = getStringField(server, "hostname");
				if (hostname != null && !hostname.isEmpty()) {
					JsonObject serverEntry = new JsonObject();
					serverEntry.addProperty("hostname", hostname);
					serverEntry.addProperty("country", coalesceNonEmpty(getStringField(server, "region"), ""));
					serverEntry.addProperty("feather_players", 0);
					serverEntry.addProperty("online_players", getIntField(server, "playerCount", 0));
					serverEntry.addProperty("max_players", getIntField(server, "maxPlayers", 0));
					putIfPresent(serverEntry, "icon_url", getStringField(server, "iconUrl"));
					putIfPresent(serverEntry, "motd", getStringField(server, "motd"));
					putIfPresent(serverEntry, "region", getStringField(server, "region"));
					JsonArray servers = new JsonArray();
					servers.add(serverEntry);
					JsonObject partner = new JsonObject();
					partner.addProperty("name", coalesceNonEmpty(getStringField(server, "name"), hostname));
					partner.add("servers", servers);
					partner.addProperty("closest_server", hostname);
					// Unlike the other fields, background accepts both backgroundUrl and
					// background_url.
					putIfPresent(partner, "background", getStringField(server, "backgroundUrl", "background_url"));
					result.add(partner);
				}
			}
		}

		return result;
	}

	/**
	 * A null or empty zone leaves the zone parameter off entirely. For example, zone "eu" gives
	 * "/partner-data/servers?page_size=100&zone=eu".
	 */
	private static String buildServersPath(@Nullable String zone) {
		return "/partner-data/servers?page_size=100" + (zone != null && !zone.isEmpty() ? "&zone=" + zone : "");
	}

	/**
	 * True when any of eligibleUnits, eligible_units or units is a non-empty array. Network
	 * failures count as false.
	 */
	public boolean hasEligibleAdUnits() {
		try {
			JsonObject dawn = this.getJson("/partner-data/ads/options");
			return !getJsonArray(dawn, "eligibleUnits", "eligible_units", "units").isEmpty();
		} catch (IOException ignored) {
			return false;
		}
	}

	/**
	 * Returns the two-letter code from countryIso2 or country_iso2, or null when neither is
	 * present.
	 */
	@Nullable
	public String getCountryCode() throws IOException {
		JsonObject geo = this.getJson("/geo");
		return getFirstNonEmptyString(geo, "countryIso2", "country_iso2");
	}

	/**
	 * can_claim is true when no next-claim time is given, or when that time is already in the
	 * past. next_reward ends up as the last reward in server order whose day is at most
	 * currentStreak + 1. For example, with currentStreak 2 and days 1..5 in ascending order, day 3
	 * is chosen; rewards with no day use Integer.MAX_VALUE and never match.
	 */
	public JsonObject getStreakStatus() throws IOException {
		JsonObject response = this.getJson("/gameplay/me/streak");
		JsonObject streak = getObject(response, "streak");
		int currentStreak = getIntField(streak, "currentStreak", 0);
		JsonArray rewards = getJsonArray(response, "rewards");
		JsonObject result = new JsonObject();
		String next = getNonEmptyString(streak, "nextClaimEligibleAt", "next_claim_eligible_at");
		// Instant.parse expects an ISO-8601 instant such as the value the API returns.
		result.addProperty("can_claim", next == null || Instant.parse(next).isBefore(Instant.now()));
		putIfPresent(result, "next_available", next);
		JsonObject nextReward = new JsonObject();
		Iterator iterator = rewards.iterator();

		while(iterator.hasNext()) {
			JsonElement rewardElem = (JsonElement)iterator.next();
			JsonObject reward = rewardElem.getAsJsonObject();
			int day = getIntField(reward, "day", Integer.MAX_VALUE);
			if (day <= currentStreak + 1) {
				nextReward.addProperty("name", getStringField(reward, "name"));
				nextReward.addProperty("image", getStringField(getObject(reward, "reward"), "imageUrl"));
			}
		}

		result.add("next_reward", nextReward);
		return result;
	}

	/**
	 * Claims first and then reads the streak again, so the returned details include the reward
	 * that was just granted.
	 */
	public JsonObject claimDailyReward() throws IOException {
		this.postRequest("/gameplay/me/streak/claim", new JsonObject());
		return this.getStreakDetails(true);
	}

	/**
	 * Returns every reward keyed by its day as a string ("1", "2", ...), along with the current
	 * and highest streak counts. When showClaimed is true, it also names the last claimed reward
	 * in server order as the one granted. Rewards without a day collapse onto the key
	 * "2147483647".
	 */
	public JsonObject getStreakDetails(boolean showClaimed) throws IOException {
		JsonObject response = this.getJson("/gameplay/me/streak");
		JsonArray rewards = getJsonArray(response, "rewards");
		JsonObject streak = getObject(response, "streak");
		JsonObject result = new JsonObject();
		JsonObject lastClaimedReward = null;
		JsonObject outRewards = new JsonObject();
		Iterator iterator = rewards.iterator();

		while (iterator.hasNext()) {
			JsonElement rewardElem = (JsonElement) iterator.next();
			JsonObject reward = rewardElem.getAsJsonObject();
			JsonObject outReward = new JsonObject();
			outReward.addProperty("name", getStringField(reward, "name"));
			outReward.addProperty("image", getStringField(getObject(reward, "reward"), "imageUrl"));
			boolean claimed = getBooleanField(reward, "claimed");
			if (claimed) {
				lastClaimedReward = outReward;
			}

			outReward.addProperty("claimed", claimed);
			outRewards.add(String.valueOf(getIntField(reward, "day", Integer.MAX_VALUE)), outReward);
		}

		result.add("rewards", outRewards);
		// Reads the camelCase count first and falls back to the snake_case one, then to 0.
		result.addProperty("current_streak", getIntField(streak, "currentStreak", getIntField(streak, "current_streak", 0)));
		result.addProperty("highest_streak", getIntField(streak, "longestStreak", getIntField(streak, "longest_streak", 0)));
		putIfPresent(result, "next_available", getNonEmptyString(streak, "nextClaimEligibleAt", "next_claim_eligible_at"));
		if (showClaimed && lastClaimedReward != null) {
			result.addProperty("reward", getStringField(lastClaimedReward, "name"));
			result.addProperty("reward_granted", true);
		}

		return result;
	}

	/**
	 * Returns the raw body bytes, using a stream reader that closes the stream in every case.
	 */
	public byte[] downloadBytes(String path) throws IOException {
		coreApi.load();
		return this.apiClient.requestAs(HttpMethod2.GET, path, null, 0, (con) -> {
			try (StreamInputSource resource = Sources.fromStream(con.getInputStream())) {
				return resource.readBytes();
			}
		});
	}

	/**
	 * Every request helper below calls coreApi.load() before it uses apiClient, so each call goes
	 * through that step first. An empty body becomes an empty object.
	 */
	public JsonObject getJson(String path) throws IOException {
		coreApi.load();
		return parseJsonObject(this.apiClient.requestPath(HttpMethod2.GET, path, null, 0));
	}

	/**
	 * Lets getJson run inside a CompletableFuture supplier, which can't throw checked exceptions.
	 * Callers unwrap the error from the CompletionException that join() raises.
	 */
	private JsonObject getJsonUnchecked(String path) {
		try {
			return this.getJson(path);
		} catch (IOException e) {
			throw new CompletionException(e);
		}
	}

	/**
	 * The void variants send the request and ignore the response body.
	 */
	private void putRequest(String path, @Nullable Object body) throws IOException {
		coreApi.load();
		this.apiClient.requestPath(HttpMethod2.PUT, path, body, 0);
	}

	public JsonObject putJson(String path, @Nullable Object body) throws IOException {
		coreApi.load();
		return parseJsonObject(this.apiClient.requestPath(HttpMethod2.PUT, path, body, 0));
	}

	private void postRequest(String path, @Nullable Object body) throws IOException {
		coreApi.load();
		this.apiClient.requestPath(HttpMethod2.POST, path, body, 0);
	}

	public JsonObject postJson(String path, @Nullable Object body) throws IOException {
		coreApi.load();
		return parseJsonObject(this.apiClient.requestPath(HttpMethod2.POST, path, body, 0));
	}

	public JsonObject deleteJson(String path) throws IOException {
		coreApi.load();
		return parseJsonObject(this.apiClient.requestPath(HttpMethod2.DELETE, path, null, 0));
	}

	private void deleteRequest(String path) throws IOException {
		coreApi.load();
		this.apiClient.requestPath(HttpMethod2.DELETE, path, null, 0);
	}

	/**
	 * Tries one bulk lookup for all ids first. Any id it doesn't return is then fetched alone on
	 * the pool, and if that fails too, through fetchMojangProfile. Ids that all three steps fail
	 * to resolve are simply absent from the map, and an empty set returns an empty map without any
	 * request.
	 */
	private Map<String, JsonObject> loadProfiles(Set<String> userIds) {
		Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
		if (userIds.isEmpty()) {
			return profiles;
		} else {
			JsonObject request = new JsonObject();
			JsonArray ids = new JsonArray();
			Iterator idIterator = userIds.iterator();

			while (idIterator.hasNext()) {
				String userId = (String) idIterator.next();
				ids.add(toValueObject(userId));
			}

			request.add("userIds", ids);

			// A failed bulk call is only logged at debug, because the per-id pass below then
			// covers every id.
			try {
				JsonObject response = this.postJson("/profile/bulk", request);
				Iterator profileIterator = getJsonArray(response, "profiles").iterator();

				while (profileIterator.hasNext()) {
					JsonElement element = (JsonElement) profileIterator.next();
					JsonObject profile = element.getAsJsonObject();
					String userId = getFirstValueString(profile, "userId", "user_id");
					if (userId != null) {
						profiles.put(userId, profile);
					}
				}
			} catch (IOException e) {
				LOGGER.debug("Wish bulk profile lookup failed, falling back to individual lookups", e);
			}

			// The map is a ConcurrentHashMap because the per-id tasks write to it from several
			// pool threads.
			List<CompletableFuture<Void>> futures = new ArrayList<>();
			Iterator userIterator = userIds.iterator();

			while (userIterator.hasNext()) {
				String userId2 = (String) userIterator.next();
				if (!profiles.containsKey(userId2)) {
					futures.add(CompletableFuture.runAsync(() -> {
						try {
							profiles.put(userId2, this.getProfile(userId2));
						} catch (IOException e) {
							LOGGER.debug("Wish profile lookup failed for {}", userId2, e);
							// The fallback only succeeds for ids made of 32 hex digits (dashes
							// allowed); other ids come back null and stay absent.
							JsonObject mojangProfile = this.fetchMojangProfile(userId2);
							if (mojangProfile != null) {
								profiles.put(userId2, mojangProfile);
							}
						}

					}, EXECUTOR));
				}
			}

			// Blocks until every per-id task is done, so callers see a complete map.
			CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
			return profiles;
		}
	}

	/**
	 * Carries the two maps that loadProfilesAndPresences fetches side by side. Either map may lack
	 * ids whose lookup failed, and callers then pass null on to buildUserCard.
	 */
	static final class ProfilesAndPresences {
		final Map<String, JsonObject> profiles;
		final Map<String, JsonObject> presences;

		ProfilesAndPresences(Map<String, JsonObject> profiles, Map<String, JsonObject> presences) {
			this.profiles = profiles;
			this.presences = presences;
		}
	}

	/**
	 * Runs the profile and presence loads at the same time and waits for both. Neither load throws
	 * for a single failed lookup, so the result is a pair of possibly partial maps.
	 */
	private ProfilesAndPresences loadProfilesAndPresences(Set<String> userIds) {
		// These two run outside EXECUTOR because each one waits on its own per-user tasks in that
		// pool.
		CompletableFuture<Map<String, JsonObject>> profilesFuture = CompletableFuture.supplyAsync(() -> {
			return this.loadProfiles(userIds);
		});
		CompletableFuture<Map<String, JsonObject>> presencesFuture = CompletableFuture.supplyAsync(() -> {
			return this.loadPresences(userIds);
		});
		return new ProfilesAndPresences(profilesFuture.join(), presencesFuture.join());
	}

	/**
	 * Turns the payload's exact ids into a deduplicated set, then keeps only the cards that pass
	 * the payload filters. The cards come out in the set's iteration order, not the order of the
	 * request.
	 */
	private JsonArray buildCardsForIds(JsonObject payload, JsonArray exactUserIds) {
		Set<String> userIds = new HashSet<>();
		Iterator idIterator = exactUserIds.iterator();

		while (idIterator.hasNext()) {
			JsonElement element = (JsonElement) idIterator.next();
			String userId = elementToString(element);
			if (userId != null) {
				userIds.add(userId);
			}
		}

		ProfilesAndPresences profilesAndPresences = this.loadProfilesAndPresences(userIds);
		Map<String, JsonObject> profiles = profilesAndPresences.profiles;
		Map<String, JsonObject> presences = profilesAndPresences.presences;
		JsonArray results = new JsonArray();
		Iterator userIterator = userIds.iterator();

		while (userIterator.hasNext()) {
			String userId = (String) userIterator.next();
			JsonObject card = this.buildUserCard(userId, profiles.get(userId), presences.get(userId));
			if (cardMatchesFilter(card, payload)) {
				results.add(card);
			}
		}

		return results;
	}

	/**
	 * "me" selects the current user's endpoint; any other value is used as a user id. A missing
	 * profile field gives an empty object.
	 */
	public JsonObject getProfile(String userIdOrMe) throws IOException {
		JsonObject response = "me".equals(userIdOrMe) ? this.getJson("/profile/me") : this.getJson("/profile/by-id/" + userIdOrMe);
		return getObject(response, "profile");
	}

	/**
	 * Sends one presence request per id in parallel and waits for all of them. Failed lookups are
	 * logged and left out, and an empty set finishes at once.
	 */
	private Map<String, JsonObject> loadPresences(Set<String> userIds) {
		Map<String, JsonObject> presences = new ConcurrentHashMap<>();
		List<CompletableFuture<Void>> futures = new ArrayList<>(userIds.size());
		Iterator iterator = userIds.iterator();

		while (iterator.hasNext()) {
			String userId = (String) iterator.next();
			futures.add(CompletableFuture.runAsync(() -> {
				try {
					presences.put(userId, this.getJson("/presence/" + userId));
				} catch (IOException e) {
					LOGGER.debug("Wish presence lookup failed for {}", userId, e);
				}

			}, EXECUTOR));
		}

		CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
		return presences;
	}

	/**
	 * Reads the first page of up to 100 friendships and returns the id on the other side of each
	 * one.
	 */
	private Set<String> getFriendIds() throws IOException {
		String currentUserId = this.getCurrentUserId();
		JsonObject response = this.getJson("/friends?page_size=100");
		Set<String> userIds = new HashSet<>();
		Iterator iterator = getJsonArray(response, "friendships").iterator();

		while (iterator.hasNext()) {
			JsonElement element = (JsonElement) iterator.next();
			if (element.isJsonObject()) {
				String userId = this.getOtherUserId(element.getAsJsonObject(), currentUserId);
				if (userId != null) {
					userIds.add(userId);
				}
			}
		}

		return userIds;
	}

	/**
	 * Builds the card from session data alone, always as online with the current time.
	 */
	private JsonObject buildCurrentUserCard() {
		AuthenticatedUser user = coreApi.getSession();
		JsonObject card = new JsonObject();
		card.addProperty("id", user.userId.toString());
		card.addProperty("mcID", user.minecraftId.toString());
		card.addProperty("mcUsername", user.minecraftUsername);
		// The current user is shown as online no matter what their presence status is.
		card.addProperty("status", "online");
		card.addProperty("lastChangeDate", Instant.now().toString());
		return card;
	}

	/**
	 * Builds the common card {id, mcID, mcUsername, status, lastChangeDate, location}. For the
	 * session user, the Minecraft fields come from the session. For anyone else they come from the
	 * profile, then its custom fields, and mcUsername finally falls back to the id. Without a
	 * presence, the status is offline and lastChangeDate is the current time.
	 */
	private JsonObject buildUserCard(String userId, @Nullable JsonObject profile, @Nullable JsonObject presence) {
		AuthenticatedUser current = this.coreApi.getSession();
		JsonObject card = new JsonObject();
		card.addProperty("id", userId);
		if (current != null && current.userId.toString().equals(userId)) {
			card.addProperty("mcID", current.minecraftId.toString());
			card.addProperty("mcUsername", current.minecraftUsername);
		} else {
			String mcId = profile == null ? null : getFirstNonEmptyString(profile, "minecraftUuid");
			// The display name takes precedence over the stored Minecraft username.
			String mcUsername = profile == null ? null : getFirstNonEmptyString(profile, "displayName", "display_name", "minecraftUsername");
			if (mcId == null || mcUsername == null) {
				JsonObject fields = profile == null ? new JsonObject() : getObject(profile, "customFields", "custom_fields");
				if (mcId == null) {
					mcId = getFirstNonEmptyString(fields, "minecraft_id", "mojang_id", "mcID");
				}

				if (mcUsername == null) {
					mcUsername = getFirstNonEmptyString(fields, "minecraft_username", "mcUsername");
				}
			}

			// A user id that is itself 32 hex digits is used as the mcID when none is found. For
			// example, "0123456789abcdef0123456789abcdef" becomes its own mcID.
			if ((mcId == null || mcId.isEmpty()) && normalizeHexId(userId) != null) {
				mcId = userId;
			}

			putIfPresent(card, "mcID", mcId);
			card.addProperty("mcUsername", coalesceNonEmpty(mcUsername, userId));
		}

		// A presence without lastSeenAt leaves lastChangeDate out of the card entirely, instead of
		// filling in the current time.
		JsonObject legacyPresence = presence == null ? null : buildLegacyPresence(presence);
		card.addProperty("status", legacyPresence == null ? "offline" : getStringField(legacyPresence, "status"));
		putIfPresent(card, "lastChangeDate", legacyPresence == null ? Instant.now().toString() : getStringField(legacyPresence, "lastChangeDate"));
		putIfPresent(card, "location", legacyPresence == null ? null : getStringField(legacyPresence, "location"));
		return card;
	}

	/**
	 * Collapses a presence into {status, lastChangeDate, location}. Location is the gamemode when
	 * one is given, otherwise the server id, and the field is omitted when neither exists.
	 */
	private JsonObject buildLegacyPresence(JsonObject presence) {
		JsonObject result = new JsonObject();
		result.addProperty("status", toPresenceStatus(getStringField(presence, "status")));
		putIfPresent(result, "lastChangeDate", getNonEmptyString(presence, "lastSeenAt", "last_seen_at"));
		JsonObject location = getObject(presence, "location");
		String locationValue = getFirstNonEmptyString(location, "gamemode");
		if (locationValue == null) {
			locationValue = getFirstValueString(location, "serverId", "server_id");
		}

		putIfPresent(result, "location", locationValue);
		return result;
	}

	/**
	 * Does nothing without a session. Otherwise it sends a frame ["onlineStatusChange", {userID,
	 * status, lastChangeDate}] as JSON text to chatOverlayDispatcher.open.
	 */
	private void publishOwnStatus(@Nullable String status) {
		AuthenticatedUser user = this.coreApi.getSession();
		if (user != null) {
			JsonObject payload = new JsonObject();
			payload.addProperty("userID", user.userId.toString());
			payload.addProperty("status", toEventPresenceStatus(status));
			payload.addProperty("lastChangeDate", Instant.now().toString());
			this.chatOverlayDispatcher.open(GSON.toJson(buildEventFrame("onlineStatusChange", payload)));
		}
	}

	/**
	 * A frame is a two-element array: the event name, then its payload.
	 */
	private static JsonArray buildEventFrame(String eventName, JsonObject payload) {
		JsonArray frame = new JsonArray();
		frame.add(eventName);
		frame.add(payload);
		return frame;
	}

	/**
	 * Builds the per-conversation state. In direct chats the current user is removed from userIDs,
	 * so only the peer remains. Unread count, last message and muted are fixed placeholders, and
	 * both timestamps are the update time, or the current time when it is missing.
	 */
	private JsonObject buildConversationState(JsonObject conversation, String currentUserId, boolean isGroup) {
		JsonObject legacy = new JsonObject();
		JsonArray members = new JsonArray();
		Iterator iterator = getJsonArray(conversation, "memberIds", "member_ids").iterator();

		while (iterator.hasNext()) {
			JsonElement element = (JsonElement) iterator.next();
			String member = elementToString(element);
			if (member != null) {
				if (!isGroup && member.equals(currentUserId)) {
					continue;
				}

				members.add(member);
			}
		}

		legacy.add("userIDs", members);
		putIfPresent(legacy, "label", getStringField(conversation, "name"));
		legacy.addProperty("closed", isClosedBy(conversation, currentUserId));
		legacy.addProperty("lastReadTs", getTimestampOrNow(conversation, "updatedAt", "updated_at"));
		// The update time is read in two separate calls, so when it is missing the two fallback
		// timestamps can differ slightly.
		legacy.addProperty("unreadMessages", 0);
		legacy.addProperty("lastMessage", "");
		legacy.addProperty("lastMessageTs", getTimestampOrNow(conversation, "updatedAt", "updated_at"));
		legacy.addProperty("muted", false);
		legacy.addProperty("isGroup", isGroup);
		if (isGroup) {
			putIfPresent(legacy, "admin", getFirstValueString(conversation, "ownerId", "owner_id"));
		}

		return legacy;
	}

	/**
	 * True only when the user's id appears, plain or wrapped, in closedByIds or closed_by_ids.
	 */
	private static boolean isClosedBy(JsonObject conversation, String userId) {
		Iterator iterator = getJsonArray(conversation, "closedByIds", "closed_by_ids").iterator();

		JsonElement element;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			element = (JsonElement) iterator.next();
		} while (!userId.equals(elementToString(element)));

		return true;
	}

	/**
	 * Messages carry the sender's card. A missing timestamp becomes the current time.
	 */
	private JsonObject buildMessageCard(JsonObject message, Map<String, JsonObject> profiles, Map<String, JsonObject> presences) {
		String senderId = getFirstValueString(message, "senderId", "sender_id");
		JsonObject legacy = new JsonObject();
		legacy.addProperty("id", getStringField(message, "messageId", "message_id"));
		legacy.addProperty("date", getTimestampOrNow(message, "sentAt", "sent_at"));
		legacy.addProperty("message", getStringField(message, "body"));
		// Messages without a sender are attributed to the current user
		String cardUserId = senderId == null ? this.getCurrentUserId() : senderId;
		legacy.add("sender", this.buildUserCard(cardUserId, profiles.get(cardUserId), presences.get(cardUserId)));
		return legacy;
	}

	private static JsonObject wrapSearchResults(JsonArray results) {
		JsonObject response = new JsonObject();
		response.addProperty("total", results.size());
		response.add("results", results);
		return response;
	}

	/**
	 * Returns the first non-empty candidate in this order: mcUsernameStartsWith, partialUsername,
	 * the first entry of the mcUsername array, the first entry of the email array.
	 */
	@Nullable
	private static String extractSearchQuery(JsonObject payload) {
		return firstNonEmptyOf(getFirstNonEmptyString(payload, "mcUsernameStartsWith"), getFirstNonEmptyString(payload, "partialUsername"), getFirstStringInArray(payload, "mcUsername"), getFirstStringInArray(payload, "email"));
	}

	/**
	 * All three checks must pass. A filter the payload leaves out, or leaves as an empty array,
	 * accepts any card.
	 */
	private static boolean cardMatchesFilter(JsonObject card, JsonObject payload) {
		return matchesExpected(payload, "id", getStringField(card, "id"), false) && matchesExpected(payload, "mcID", getStringField(card, "mcID"), true) && matchesExpected(payload, "mcUsername", getStringField(card, "mcUsername"), false);
	}

	/**
	 * Looks up a username on the public Minecraft profile service. A valid, non-excluded answer is
	 * cached under its dashed UUID and returned as a card without presence. Invalid names, 204/404
	 * answers, other statuses, excluded ids and any exception all return null.
	 */
	@Nullable
	private JsonObject lookupMojangProfile(String query, Set<String> excludedUserIds) {
		String username = query.trim();
		if (!isValidMinecraftUsername(username)) {
			return null;
		} else {
			HttpURLConnection connection = null;

			try {
				URL url = new URL("https://api.mojang.com/users/profiles/minecraft/" + URLEncoder.encode(username, StandardCharsets.UTF_8.name()));
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("User-Agent", "WishClient/1.0.0");
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.connect();
				int statusCode = connection.getResponseCode();
				// 204 and 404 mean there is no such name and return null silently. Other non-2xx
				// codes are logged at debug before returning null.
				if (statusCode != 204 && statusCode != 404) {
					if (statusCode >= 200 && statusCode < 300) {
						JsonObject profile = parseJsonObject(readResponseBody(connection));
						String mojangId = getStringField(profile, "id");
						String mojangUsername = getStringField(profile, "name");
						// The service returns the UUID without dashes, and formatUuid inserts
						// them.
						String userId = mojangId == null ? null : formatUuid(mojangId);
						if (userId != null && mojangUsername != null && !excludedUserIds.contains(userId)) {
							JsonObject mojangProfile = buildMojangProfile(userId, mojangUsername);
							this.mojangProfileCache.put(userId, mojangProfile);
							return this.buildUserCard(userId, mojangProfile, null);
						} else {
							return null;
						}
					} else {
						LOGGER.debug("Mojang username lookup failed for {} with status {}", username, statusCode);
						return null;
					}
				} else {
					return null;
				}
			} catch (IOException | RuntimeException e) {
				LOGGER.debug("Mojang username lookup failed for {}", username, e);
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}

			}
		}
	}

	/**
	 * Resolves a user id through the public session profile service, checking the cache first.
	 * Only ids of 32 hex digits (dashes allowed) are looked up. Results are cached under the id
	 * exactly as passed in, so a dashed and an undashed form of the same id occupy separate
	 * entries.
	 */
	@Nullable
	private JsonObject fetchMojangProfile(String userId) {
		JsonObject cached = this.mojangProfileCache.get(userId);
		if (cached != null) {
			return cached;
		} else {
			String mojangId = normalizeHexId(userId);
			if (mojangId == null) {
				return null;
			} else {
				HttpURLConnection connection = null;

				try {
					URL url = new URL("https://sessionserver.mojang.com/session/minecraft/profile/" + mojangId);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setRequestProperty("User-Agent", "WishClient/1.0.0");
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.connect();
					int statusCode = connection.getResponseCode();
					// Same status handling as lookupMojangProfile: 204/404 return null without
					// logging, and any other non-2xx is logged and returns null.
					if (statusCode != 204 && statusCode != 404) {
						if (statusCode >= 200 && statusCode < 300) {
							JsonObject response = parseJsonObject(readResponseBody(connection));
							String mojangUsername = getStringField(response, "name");
							if (mojangUsername == null) {
								return null;
							} else {
								JsonObject profile = buildMojangProfile(userId, mojangUsername);
								this.mojangProfileCache.put(userId, profile);
								return profile;
							}
						} else {
							LOGGER.debug("Mojang profile lookup failed for {} with status {}", userId, statusCode);
							return null;
						}
					} else {
						return null;
					}
				} catch (IOException | RuntimeException e) {
					LOGGER.debug("Mojang profile lookup failed for {}", userId, e);
					return null;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}

				}
			}
		}
	}

	/**
	 * Builds a minimal profile in the backend's own shape, so that buildUserCard reads its
	 * displayName and custom fields like any other profile.
	 */
	private static JsonObject buildMojangProfile(String userId, String username) {
		JsonObject profile = new JsonObject();
		profile.add("userId", toValueObject(userId));
		profile.addProperty("displayName", username);
		JsonObject fields = new JsonObject();
		fields.addProperty("minecraft_id", userId);
		fields.addProperty("minecraft_username", username);
		profile.add("customFields", fields);
		return profile;
	}

	/**
	 * Decodes the whole body as UTF-8 and closes the stream even when reading fails.
	 */
	private static String readResponseBody(HttpURLConnection connection) throws IOException {
		InputStream stream = connection.getInputStream();
		try (InputStream inputStream = stream) {
			return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Accepts 3 to 16 characters made only of ASCII letters, digits and underscores. For example,
	 * "ab" and "a-b" fail, while "a_b" passes.
	 */
	private static boolean isValidMinecraftUsername(String username) {
		if (username.length() >= 3 && username.length() <= 16) {
			for (int i = 0; i < username.length(); ++i) {
				char c = username.charAt(i);
				if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9') && c != '_') {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inserts dashes 8-4-4-4-12 and round-trips the result through UUID, which lowercases it. For
	 * example, "0123456789ABCDEF0123456789ABCDEF" becomes "01234567-89ab-cdef-0123-456789abcdef".
	 * Input that isn't 32 hex digits gives null.
	 */
	@Nullable
	private static String formatUuid(String id) {
		String normalized = normalizeHexId(id);
		if (normalized == null) {
			return null;
		} else {
			try {
				return UUID.fromString(normalized.substring(0, 8) + "-" + normalized.substring(8, 12) + "-" + normalized.substring(12, 16) + "-" + normalized.substring(16, 20) + "-" + normalized.substring(20)).toString();
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	/**
	 * Strips every dash and returns the rest only if exactly 32 hex digits remain, case unchanged.
	 * Otherwise it returns null.
	 */
	@Nullable
	private static String normalizeHexId(String id) {
		String normalized = id.replace("-", "");
		if (normalized.length() != 32) {
			return null;
		} else {
			for (int i = 0; i < normalized.length(); ++i) {
				char c = normalized.charAt(i);
				if ((c < 'a' || c > 'f') && (c < 'A' || c > 'F') && (c < '0' || c > '9')) {
					return null;
				}
			}

			return normalized;
		}
	}

	/**
	 * Passes when the payload has no values for the field. A card missing the field fails once
	 * values are given. Comparison ignores case, and for mcID it also ignores dashes, so "ABC-DEF"
	 * matches "abcdef".
	 */
	private static boolean matchesExpected(JsonObject payload, String name, @Nullable String actual, boolean normalizeUuid) {
		JsonArray expectedValues = getJsonArray(payload, name);
		if (expectedValues.size() == 0) {
			return true;
		} else if (actual == null) {
			return false;
		} else {
			String normalizedActual = normalizeUuid ? actual.replace("-", "") : actual;
			Iterator iterator = expectedValues.iterator();

			while (iterator.hasNext()) {
				JsonElement element = (JsonElement) iterator.next();
				String expected = elementToString(element);
				if (expected != null) {
					String normalizedExpected = normalizeUuid ? expected.replace("-", "") : expected;
					if (normalizedActual.equalsIgnoreCase(normalizedExpected)) {
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Returns the other party of a friendship. When the current user is on neither side, it
	 * prefers userB and falls back to userA.
	 */
	@Nullable
	private String getOtherUserId(JsonObject friendship, String currentUserId) {
		String userA = getFirstValueString(friendship, "userAId", "user_a_id");
		String userB = getFirstValueString(friendship, "userBId", "user_b_id");
		if (currentUserId.equals(userA)) {
			return userB;
		} else if (currentUserId.equals(userB)) {
			return userA;
		} else {
			return userB == null ? userA : userB;
		}
	}

	@Nullable
	private String getConversationId(JsonObject conversation) {
		// getStringField yields null when the id is wrapped in an object, and the next call then
		// unwraps {"value": ...}.
		String direct = getStringField(conversation, "conversationId", "conversation_id");
		if (direct != null) {
			return direct;
		} else {
			return getFirstValueString(conversation, "conversationId", "conversation_id");
		}
	}

	/**
	 * A conversation counts as a group when its type is either the enum name or the string "2".
	 * Anything else, including a missing type, is treated as direct.
	 */
	private boolean isGroupConversation(JsonObject conversation) {
		String type = getStringField(conversation, "type");
		return "CONVERSATION_TYPE_GROUP".equals(type) || "2".equals(type);
	}

	/**
	 * Reads the id from the current session, which must exist when this is called.
	 */
	private String getCurrentUserId() {
		return this.coreApi.getSession().userId.toString();
	}

	/**
	 * Wraps a value as {"value": value}, the shape the backend uses for ids in request bodies.
	 */
	private static JsonObject toValueObject(String value) {
		JsonObject object = new JsonObject();
		object.addProperty("value", value);
		return object;
	}

	/**
	 * An empty body, or a body that is valid JSON but not an object (an array or a primitive),
	 * becomes an empty object, so callers can read fields without null checks.
	 */
	public static JsonObject parseJsonObject(String json) {
		if (json.isEmpty()) {
			return new JsonObject();
		} else {
			JsonElement element = (new JsonParser()).parse(json);
			return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
		}
	}

	/**
	 * Missing fields and fields of the wrong type both yield an empty container, so lookups can be
	 * chained without null checks.
	 */
	private static JsonObject getObject(JsonObject object, String... names) {
		JsonElement element = getFirstElement(object, names);
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
	}

	private static JsonArray getJsonArray(JsonObject object, String... names) {
		JsonElement element = getFirstElement(object, names);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}

	/**
	 * Returns the first listed name that is present and not JSON null. A JSON null counts as
	 * absent, so the next name is tried.
	 */
	@Nullable
	private static JsonElement getFirstElement(JsonObject object, String... names) {
		for (String name : names) {
			if (object.has(name) && !object.get(name).isJsonNull()) {
				return object.get(name);
			}
		}

		return null;
	}

	/**
	 * Only the first present name is considered. For example, if "a" holds an object and "b" holds
	 * "x", asking for ("a", "b") gives null, not "x". Numbers and booleans come back as their
	 * text.
	 */
	@Nullable
	private static String getStringField(JsonObject object, String... names) {
		JsonElement element = getFirstElement(object, names);
		if (element != null && !element.isJsonNull()) {
			return element.isJsonPrimitive() ? element.getAsString() : null;
		} else {
			return null;
		}
	}

	/**
	 * Unlike getStringField, each name is checked in turn, and empty strings are skipped as well.
	 * For example, ("a" = "", "b" = "x") gives "x".
	 */
	@Nullable
	private static String getFirstNonEmptyString(JsonObject object, String... names) {
		for (String name : names) {
			String value = getStringField(object, name);
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}

		return null;
	}

	/**
	 * Like getStringField, but an object holding a "value" field is unwrapped, so both "id" and
	 * {"value": "id"} give the id.
	 */
	@Nullable
	private static String getFirstValueString(JsonObject object, String... names) {
		JsonElement element = getFirstElement(object, names);
		return elementToString(element);
	}

	@Nullable
	private static String elementToString(@Nullable JsonElement element) {
		if (element != null && !element.isJsonNull()) {
			if (element.isJsonObject()) {
				JsonObject object = element.getAsJsonObject();
				return getStringField(object, "value");
			} else {
				return element.isJsonPrimitive() ? element.getAsString() : null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns the first non-empty string in the named array. Elements may be plain strings or
	 * {"value": ...} objects.
	 */
	@Nullable
	private static String getFirstStringInArray(JsonObject object, String name) {
		Iterator iterator = getJsonArray(object, name).iterator();

		while (iterator.hasNext()) {
			JsonElement element = (JsonElement) iterator.next();
			String value = elementToString(element);
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}

		return null;
	}

	@Nullable
	private static String firstNonEmptyOf(@Nullable String... values) {
		for (String value : values) {
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}

		return null;
	}

	/**
	 * A missing field or a non-primitive is false. A string is true only when it reads "true" in
	 * any letter case.
	 */
	private static boolean getBooleanField(JsonObject object, String name) {
		JsonElement element = getFirstElement(object, name);
		return element != null && element.isJsonPrimitive() && element.getAsBoolean();
	}

	/**
	 * The fallback is used when the field is missing or is not a primitive.
	 */
	private static int getIntField(JsonObject object, String name, int fallback) {
		JsonElement element = getFirstElement(object, name);
		return element != null && element.isJsonPrimitive() ? element.getAsInt() : fallback;
	}

	@Nullable
	private static String getNonEmptyString(JsonObject object, String... names) {
		String value = getStringField(object, names);
		return value != null && !value.isEmpty() ? value : null;
	}

	/**
	 * The fallback is the current time as an ISO-8601 instant, so repeated calls give different
	 * values.
	 */
	private static String getTimestampOrNow(JsonObject object, String... names) {
		String value = getNonEmptyString(object, names);
		return value == null ? Instant.now().toString() : value;
	}

	/**
	 * Null and empty values leave the object untouched, so the field is omitted instead of being
	 * written as null or "".
	 */
	private static void putIfPresent(JsonObject object, String name, @Nullable String value) {
		if (value != null && !value.isEmpty()) {
			object.addProperty(name, value);
		}

	}

	private static String coalesceNonEmpty(@Nullable String first, @Nullable String second) {
		return firstNonEmptyOr(first, second, "");
	}

	/**
	 * Picks the first non-empty of the two values, else the fallback. For example, (null, "",
	 * "global") returns "global".
	 */
	private static String firstNonEmptyOr(@Nullable String first, @Nullable String second, String fallback) {
		if (first != null && !first.isEmpty()) {
			return first;
		} else {
			return second != null && !second.isEmpty() ? second : fallback;
		}
	}

	/**
	 * Accepts the enum names, plain words or numeric codes, with any surrounding spaces and in any
	 * case. For example, " dnd " becomes "busy". Null and unrecognized values become "offline".
	 */
	private static String toPresenceStatus(@Nullable String status) {
		if (status == null) {
			return "offline";
		} else {
			String normalized = status.trim().toUpperCase(Locale.ROOT);
			switch (normalized) {
				case "PRESENCE_STATUS_ONLINE":
				case "ONLINE":
				case "1":
					return "online";
				case "PRESENCE_STATUS_AWAY":
				case "AWAY":
				case "2":
					return "away";
				case "PRESENCE_STATUS_DND":
				case "DND":
				case "BUSY":
				case "3":
					return "busy";
				case "PRESENCE_STATUS_INVISIBLE":
				case "INVISIBLE":
				case "4":
					return "invisible";
				case "PRESENCE_STATUS_OFFLINE":
				case "OFFLINE":
				case "5":
					return "offline";
				default:
					return "offline";
			}
		}
	}

	/**
	 * The inverse mapping for requests. "busy" becomes the DND enum, and null or unknown input
	 * becomes online.
	 */
	private static String toApiPresenceStatus(@Nullable String status) {
		if ("away".equals(status)) {
			return "PRESENCE_STATUS_AWAY";
		} else if ("busy".equals(status)) {
			return "PRESENCE_STATUS_DND";
		} else if ("invisible".equals(status)) {
			return "PRESENCE_STATUS_INVISIBLE";
		} else {
			return "offline".equals(status) ? "PRESENCE_STATUS_OFFLINE" : "PRESENCE_STATUS_ONLINE";
		}
	}

	/**
	 * Passes the four known words through unchanged. Null or any other value becomes "online",
	 * matching toApiPresenceStatus.
	 */
	private static String toEventPresenceStatus(@Nullable String status) {
		if ("away".equals(status)) {
			return "away";
		} else if ("busy".equals(status)) {
			return "busy";
		} else if ("invisible".equals(status)) {
			return "invisible";
		} else {
			return "offline".equals(status) ? "offline" : "online";
		}
	}

	/**
	 * Builds a profile link for four platforms from the handle. Any other platform, discord
	 * included, gets "".
	 */
	private static String buildProfileUrl(String platform, String username) {
		if ("youtube".equals(platform)) {
			return "https://youtube.com/@" + username;
		} else if ("twitter".equals(platform)) {
			return "https://x.com/" + username;
		} else if ("tiktok".equals(platform)) {
			return "https://tiktok.com/@" + username;
		} else {
			return "twitch".equals(platform) ? "https://twitch.tv/" + username : "";
		}
	}

	/**
	 * True only when UUID.fromString accepts the value. Null and malformed strings are false.
	 */
	private static boolean isUuid(@Nullable String value) {
		if (value == null) {
			return false;
		} else {
			try {
				UUID.fromString(value);
				return true;
			} catch (IllegalArgumentException ignored) {
				return false;
			}
		}
	}

}
