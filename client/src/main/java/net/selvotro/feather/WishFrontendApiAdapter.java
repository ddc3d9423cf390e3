/*
 * Exposes a fixed set of HTTP-style routes in the shared EndpointRegistry2 and answers each one,
 * either by calling WishApi or by returning a fixed JSON value. Routes are registered once, from
 * the constructor, as method references bound to this instance. Each handler receives a
 * Preferences request context, which supplies path variables through lookup and also a title, a
 * description used as the request body, and alias values, plus a ResultCallback that receives
 * exactly one Resource on the normal path. Most handlers wrap their work in runSafely, which turns
 * any exception into a JSON error with status 500. Bodies are parsed by readJsonBody and read
 * through lenient field helpers, and responses are built as JSON ResponseBuffers by the static
 * helpers at the end.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class WishFrontendApiAdapter {

    /**
     * Used only by runSafely to log each failed request together with its exception.
     */
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishFrontendApiAdapter");

    /**
     * Shared by toJsonResponse and stringResponse, so both serialize with the same settings.
     */
    private static final Gson gson = GsonProvider.getGson();

    /**
     * Ignores the context and answers at once with a literal JSON empty array, without going
     * through runSafely; it serves /partner/events.
     */
    private static final EventHandler emptyArrayHandler = (context, callback) -> callback.onResult(rawJsonResponse("[]"));

    /**
     * Assigns api before calling registerRoutes, so the field is already set by the time the
     * registry holds handlers that can be invoked.
     */
    @Inject
    WishFrontendApiAdapter(@NotNull WishApi api) {
        this.api = api;
        registerRoutes();
    }

    private void registerRoutes() {
        // Every route goes into the single registry instance returned by getInstance, not into a
        // registry owned by this adapter.
        EndpointRegistry2 router = EndpointRegistry2.getInstance();

        /* Social */
        router.register(HttpMethod2.GET, "/social/list/{idOrMe}", this::listSocial);
        // The {platform} variable is never looked up; getOauthUrl always answers with an empty
        // JSON string.
        router.register(HttpMethod2.GET, "/social/oauth-url/{platform}", this::getOauthUrl);
        /* Users */
        router.register(HttpMethod2.GET, "/user/{idOrMe}", this::getUser);
        /* Friends */
        router.register(HttpMethod2.GET, "/friend-list/state", this::getFriendListState);
        router.register(HttpMethod2.GET, "/friend-list/pending-counter", this::getPendingCounter);
        router.register(HttpMethod2.GET, "/friend-list/status-location/{idOrMe}", this::getStatusLocation);
        // The friend routes from here through removal pass their {id} path variable to WishApi
        // unchanged.
        router.register(HttpMethod2.POST, "/friend-list/friend-request/{id}", this::sendFriendRequest);
        router.register(HttpMethod2.POST, "/friend-list/resolve", this::resolveFriendRequest);
        router.register(HttpMethod2.POST, "/friend-list/cancel/{id}", this::cancelFriendRequest);
        router.register(HttpMethod2.DELETE, "/friend-list/remove/{id}", this::removeFriend);
        router.register(HttpMethod2.POST, "/friend-list/online-status/{status}", this::setOnlineStatus);
        /* Comms */
        router.register(HttpMethod2.POST, "/communication/block", this::blockUser);
        router.register(HttpMethod2.POST, "/communication/unblock", this::unblockUser);
        // Registered as POST, but getBlockedList never reads the request body.
        router.register(HttpMethod2.POST, "/communication/blocked-list", this::getBlockedList);
        /* Chat */
        router.register(HttpMethod2.GET, "/chat-message/conversations", this::getConversations);
        router.register(HttpMethod2.POST, "/chat-message/history", this::getChatHistory);
        router.register(HttpMethod2.POST, "/chat-message/direct-message", this::sendDirectMessage);
        router.register(HttpMethod2.POST, "/chat-message/closed-status", this::setClosedStatus);
        // The {kind} and {id} variables are not read; the handler returns the current time.
        router.register(HttpMethod2.POST, "/chat-message/read-ts/{kind}/{id}", this::getReadTimestamp);
        // Shares its handler with the group-chat typing route; only {chatID} is looked up, so
        // {recipientID} has no effect on the call.
        router.register(HttpMethod2.POST, "/chat-message/typing/{chatID}/{recipientID}", this::sendTypingIndicator);
        /* Group chat */
        router.register(HttpMethod2.POST, "/group-chat/create", this::createGroupChat);
        router.register(HttpMethod2.POST, "/group-chat/message", this::sendGroupMessage);
        router.register(HttpMethod2.DELETE, "/group-chat/leave/{chatID}", this::leaveGroupChat);
        router.register(HttpMethod2.POST, "/group-chat/add-members", this::addGroupMembers);
        router.register(HttpMethod2.POST, "/group-chat/typing/{chatID}", this::sendTypingIndicator);
        /* Partner */
        router.register(HttpMethod2.GET, "/partner/zones", this::getPartnerZones);
        router.register(HttpMethod2.GET, "/partner/servers", this::getPartnerServers);
        router.register(HttpMethod2.GET, "/partner/metadata", this::getPartnerMetadata);
        // Served by the constant handler, which never calls WishApi.
        router.register(HttpMethod2.GET, "/partner/events", emptyArrayHandler);
        /* Partner-data */
        router.register(HttpMethod2.GET, "/partner-data/servers", this::forwardGet);
        router.register(HttpMethod2.GET, "/partner-data/zones", this::forwardGet);
        /* Community */
        router.register(HttpMethod2.GET, "/community/articles/latest", this::forwardGet);
        router.register(HttpMethod2.GET, "/community/news/latest", this::forwardGet);
        /* Ads */
        router.register(HttpMethod2.GET, "/ads/options", this::getAdsOptions);
        router.register(HttpMethod2.GET, "/ads/ad_units", this::getAdUnits);
        /* Geolocation */
        router.register(HttpMethod2.GET, "/geo/geolocation", this::getGeolocation);
        /* Streak */
        router.register(HttpMethod2.GET, "/streak/view", this::getStreakView);
        router.register(HttpMethod2.GET, "/streak/can_claim", this::canClaimStreak);
        router.register(HttpMethod2.POST, "/streak/claim", this::claimStreak);
        /* Medal */
        router.register(HttpMethod2.GET, "/medal/state", this::getMedalState);
        /* Account search */
        router.register(HttpMethod2.POST, "/minecraft/account-search", this::searchAccounts);
        /* Mod profiles */
        router.register(HttpMethod2.POST, "/mod-profiles/profile", this::getOauthUrl);

        /* Commerce */
        router.register(HttpMethod2.POST, "/commerce/calculate-price", this::forwardPost);
        router.register(HttpMethod2.GET, "/commerce/me/balance", this::forwardGet);
        router.register(HttpMethod2.GET, "/commerce/me/ledger", this::forwardGet);
        router.register(HttpMethod2.GET, "/commerce/me/purchases", this::forwardGet);
        router.register(HttpMethod2.POST, "/commerce/paynow/checkouts", this::forwardPost);
        router.register(HttpMethod2.GET, "/commerce/products", this::forwardGet);
        // The {value} routes use fetchByValue, which makes the same getJson call on the title as
        // forwardGet.
        router.register(HttpMethod2.GET, "/commerce/products/{value}", this::fetchByValue);
        router.register(HttpMethod2.POST, "/commerce/purchase", this::forwardPost);
        router.register(HttpMethod2.GET, "/commerce/sales", this::forwardGet);
        router.register(HttpMethod2.GET, "/commerce/store/featured", this::forwardGet);
        router.register(HttpMethod2.GET, "/commerce/store/partner-catalog", this::forwardGet);
        router.register(HttpMethod2.GET, "/commerce/store/products", this::forwardGet);
        /* Integrations */
        router.register(HttpMethod2.POST, "/integrations/paynow/webhook", this::forwardPost);
        /* Cosmetics */
        router.register(HttpMethod2.GET, "/cosmetics/assets/bundles/manifest", this::forwardGet);
        router.register(HttpMethod2.GET, "/cosmetics/catalog", this::forwardGet);
        router.register(HttpMethod2.GET, "/cosmetics/catalog/{value}", this::fetchByValue);
        router.register(HttpMethod2.GET, "/cosmetics/counts/{value}", this::fetchByValue);
        router.register(HttpMethod2.GET, "/cosmetics/equipped", this::forwardGet);
        // The same path is served by forwardGet for GET; the registry keeps the two apart by HTTP
        // method, and PUT sends the parsed body through api.putJson.
        router.register(HttpMethod2.PUT, "/cosmetics/equipped", this::setEquippedCosmetics);
        // DELETE goes to unequipCosmetic, which calls api.deleteJson on the title and sends no
        // body.
        router.register(HttpMethod2.DELETE, "/cosmetics/equipped/{value}", this::unequipCosmetic);
        router.register(HttpMethod2.GET, "/cosmetics/equipped/{value}", this::fetchByValue);
        router.register(HttpMethod2.GET, "/cosmetics/instances", this::forwardGet);
        router.register(HttpMethod2.GET, "/cosmetics/owned", this::forwardGet);
        router.register(HttpMethod2.GET, "/cosmetics/owned/{value}", this::fetchByValue);
        router.register(HttpMethod2.GET, "/cosmetics/partner/{value}", this::fetchByValue);
        /* Discord (base) */
        router.register(HttpMethod2.GET, "/discord/me", this::forwardGet);
        router.register(HttpMethod2.GET, "/discord/oauth/url", this::forwardGet);
        router.register(HttpMethod2.POST, "/discord/link/initiate", this::forwardPost);
        router.register(HttpMethod2.POST, "/discord/me/unlink", this::forwardPost);
        /* Discord (mcpvp) */
        router.register(HttpMethod2.GET, "/mcpvp/discord/me", this::forwardGet);
        router.register(HttpMethod2.GET, "/mcpvp/discord/oauth/url", this::forwardGet);
        router.register(HttpMethod2.POST, "/mcpvp/discord/me/unlink", this::forwardPost);
    }

    /**
     * Set once in the constructor and read by every handler that calls WishApi.
     */
    @NotNull
    private final WishApi api;

    private void getAdUnits(@NotNull Preferences context, @NotNull ResultCallback callback) {
        // Fixed payload with empty ad_units and ad_placements objects and an empty domains array;
        // WishApi is not consulted.
        callback.onResult(jsonResponse("{\"ad_units\":{},\"ad_placements\":{},\"domains\":[]}"));
    }

    /**
     * Package-private and absent from registerRoutes; it downloads bytes for the context's title
     * and wraps them in a PNG-typed response.
     */
    void getImage(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            byte[] bytes = api.downloadBytes(context.title());
            Resource response = new ResponseBuffer();
            response.loadFrom(ContentType.IMAGE_PNG);
            response.loadBytes(bytes);
            return response;
        });
    }

    private void getUser(@NotNull Preferences context, @NotNull ResultCallback callback) {
        // The {idOrMe} value is passed to getUserCard as-is; this adapter does no special handling
        // of any particular value.
        runSafely(callback, () -> toJsonResponse(api.getUserCard(context.lookup("idOrMe"))));
    }

    private void searchAccounts(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            // Forwards the whole parsed body; an empty or missing body is sent as {}.
            JsonObject body = readJsonBody(context);
            return toJsonResponse(api.searchUsers(body));
        });
    }

    private void listSocial(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> toJsonResponse(api.getLinkedAccounts(context.lookup("idOrMe"))));
    }

    private void getFriendListState(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> toJsonResponse(api.getFriendsOverview()));
    }

    private void getPendingCounter(@NotNull Preferences context, @NotNull ResultCallback callback) {
        // Returns the count as a bare JSON number, for example 3 becomes the body 3.
        runSafely(callback, () -> intResponse(api.countIncomingRequests()));
    }

    private void getStatusLocation(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> toJsonResponse(api.getPresence(context.lookup("idOrMe"))));
    }

    private void sendFriendRequest(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            api.sendFriendRequest(context.lookup("id"));
            // A 204 with no body signals success; failures still come back as 500 through
            // runSafely.
            return noContentResponse();
        });
    }

    private void resolveFriendRequest(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject body = readJsonBody(context);
            // A missing id is passed as null, and a missing or non-primitive result is passed as
            // false.
            api.respondToFriendRequest(getStringField(body, "id"), getBooleanField(body, "result"));
            return noContentResponse();
        });
    }

    private void cancelFriendRequest(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            api.cancelFriendRequest(context.lookup("id"));
            return noContentResponse();
        });
    }

    private void removeFriend(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            api.removeFriend(context.lookup("id"));
            return noContentResponse();
        });
    }

    private void setOnlineStatus(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            api.setPresenceStatus(context.lookup("status"));
            return noContentResponse();
        });
    }

    private void blockUser(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject body = readJsonBody(context);
            api.blockUser(getStringField(body, "id"));
            return noContentResponse();
        });
    }

    private void unblockUser(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject body = readJsonBody(context);
            api.unblockUser(getStringField(body, "id"));
            return noContentResponse();
        });
    }

    private void getBlockedList(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> toJsonResponse(api.getBlockedUsers()));
    }

    private void getConversations(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> toJsonResponse(api.getConversations()));
    }

    private void getChatHistory(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject body = readJsonBody(context);
            JsonElement limitElement = body.get("limit");
            // Defaults to 25 when limit is absent, JSON null, an array or an object. A primitive
            // is read with getAsInt, so 10 and "10" both give 10, while "ten" throws and runSafely
            // answers 500.
            int limit = limitElement != null && limitElement.isJsonPrimitive() ? limitElement.getAsInt() : 25;
            return toJsonResponse(api.getConversationMessages(getStringField(body, "id"), limit));
        });
    }

    private void sendDirectMessage(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject body = readJsonBody(context);
            // Missing string fields reach WishApi as null; the reply is the serialized JSON that
            // sendDirectMessage returns.
            return toJsonResponse(api.sendDirectMessage(
                    getStringField(body, "id"),
                    getStringField(body, "message"),
                    getStringField(body, "referenceID")));
        });
    }

    private void sendGroupMessage(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject body = readJsonBody(context);
            // Unlike sendDirectMessage, the result here is a plain string sent as a JSON string
            // literal, and null becomes "".
            return stringResponse(api.sendConversationMessage(
                    getStringField(body, "chatID"),
                    getStringField(body, "message"),
                    getStringField(body, "referenceID")));
        });
    }

    private void setClosedStatus(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject body = readJsonBody(context);
            // A missing or non-boolean closed field is passed as false.
            api.setConversationClosed(getStringField(body, "id"), getBooleanField(body, "closed"));
            return noContentResponse();
        });
    }

    private void getReadTimestamp(@NotNull Preferences context, @NotNull ResultCallback callback) {
        // Answers without runSafely, using the ISO-8601 UTC text of Instant.toString as a JSON
        // string.
        callback.onResult(stringResponse(Instant.now().toString()));
    }

    private void sendTypingIndicator(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            // Both typing routes declare {chatID}, so the lookup finds a value whichever route
            // matched.
            api.sendTypingIndicator(context.lookup("chatID"));
            return noContentResponse();
        });
    }

    private void createGroupChat(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject body = readJsonBody(context);
            // The label may be null; member IDs come from parseUserIds and form an empty list when
            // neither field holds an array.
            return stringResponse(api.createGroupConversation(getStringField(body, "label"), parseUserIds(body)));
        });
    }

    private void leaveGroupChat(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            api.leaveGroupConversation(context.lookup("chatID"));
            return noContentResponse();
        });
    }

    private void addGroupMembers(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject body = readJsonBody(context);
            // Any chatID absent from the body is passed as null.
            api.addConversationMembers(getStringField(body, "chatID"), parseUserIds(body));
            return noContentResponse();
        });
    }

    private void getPartnerZones(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> toJsonResponse(api.getPartnerZones()));
    }

    private void getPartnerMetadata(@NotNull Preferences context, @NotNull ResultCallback callback) {
        // The "zone" value comes from the context's resolveAlias, not from lookup;
        // getPartnerServers does the same.
        runSafely(callback, () -> toJsonResponse(api.getPartnerBackgrounds(context.resolveAlias("zone"))));
    }

    private void getPartnerServers(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> toJsonResponse(api.getPartnerServers(context.resolveAlias("zone"))));
    }

    private void getAdsOptions(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject result = new JsonObject();
            // Produces {"showAds":true} or {"showAds":false}.
            result.addProperty("showAds", api.hasEligibleAdUnits());
            return toJsonResponse(result);
        });
    }

    private void getGeolocation(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> {
            JsonObject result = new JsonObject();
            result.addProperty("country", api.getCountryCode());
            // Only the country comes from WishApi; the currency is always the literal USD.
            result.addProperty("currency", "USD");
            return toJsonResponse(result);
        });
    }

    private void getStreakView(@NotNull Preferences context, @NotNull ResultCallback callback) {
        // Passes false to getStreakDetails; the flag's meaning lies in WishApi.
        runSafely(callback, () -> toJsonResponse(api.getStreakDetails(false)));
    }

    private void canClaimStreak(@NotNull Preferences context, @NotNull ResultCallback callback) {
        runSafely(callback, () -> toJsonResponse(api.getStreakStatus()));
    }

    private void claimStreak(@NotNull Preferences context, @NotNull ResultCallback callback) {
        // Registered as POST but ignores the body; the claim result is serialized as returned.
        runSafely(callback, () -> toJsonResponse(api.claimDailyReward()));
    }

    private void getMedalState(@NotNull Preferences context, @NotNull ResultCallback callback) {
        JsonObject result = new JsonObject();
        // Always answers {"state":"HIDDEN"} without consulting WishApi.
        result.addProperty("state", "HIDDEN");
        callback.onResult(toJsonResponse(result));
    }

    private void getOauthUrl(@NotNull Preferences context, @NotNull ResultCallback callback) {
        // gson is not used here; stringResponse serializes "" as a two-character JSON string.
        callback.onResult(stringResponse(""));
    }

    private void fetchByValue(@NotNull Preferences ctxAdapt, ResultCallback resultCallbackAdapt) {
        // Uses the context's title, not a lookup of {value}; the callback parameter carries no
        // NotNull annotation, unlike forwardGet.
        runSafely(resultCallbackAdapt, () -> { return toJsonResponse(api.getJson(ctxAdapt.title())); });
    }

    private void forwardGet(@NotNull Preferences ctxAdapt, @NotNull ResultCallback resultCallbackAdapt) {
        runSafely(resultCallbackAdapt, () -> { return toJsonResponse(api.getJson(ctxAdapt.title())); });
    }

    private void forwardPost(@NotNull Preferences ctxAdapt, @NotNull ResultCallback resultCallbackAdapt) {
        runSafely(resultCallbackAdapt, () -> {
            JsonObject body = readJsonBody(ctxAdapt);
            // An empty body is posted as {} because readJsonBody returns a new empty object.
            return toJsonResponse(api.postJson(ctxAdapt.title(), body));
        });
    }

    private void setEquippedCosmetics(@NotNull Preferences ctxAdapt, ResultCallback resultCallbackAdapt) {
        runSafely(resultCallbackAdapt, () -> {
            JsonObject body = readJsonBody(ctxAdapt);
            return toJsonResponse(api.putJson(ctxAdapt.title(), body));
        });
    }

    private void unequipCosmetic(@NotNull Preferences ctxAdapt, ResultCallback resultCallbackAdapt) {
        runSafely(resultCallbackAdapt, () -> { return toJsonResponse(api.deleteJson(ctxAdapt.title())); });
    }

    /**
     * Lets handler bodies throw checked exceptions, which java.util.function.Supplier cannot.
     */
    interface ThrowingSupplier {
        Resource get() throws Exception;
    }

    /**
     * callback.onResult sits inside the try, so an exception thrown by the callback itself is also
     * caught and leads to a second onResult call carrying the error response.
     */
    private void runSafely(@NotNull ResultCallback callback, @NotNull ThrowingSupplier supplier) {
        try {
            callback.onResult(supplier.get());
        } catch (Exception e) {
            logger.error("Wish frontend API adapter request failed", e);
            JsonObject error = new JsonObject();
            // Falls back to a fixed text when the exception has no message, as with a
            // NullPointerException created without one.
            error.addProperty("message", e.getMessage() == null ? "Wish request failed" : e.getMessage());
            Resource response = toJsonResponse(error);
            // Uses the same setStatusCode call that noContentResponse uses with 204. Here it marks the
            // error body with 500.
            response.setStatusCode(500);
            callback.onResult(response);
        }
    }

    @NotNull
    private JsonObject readJsonBody(@NotNull Preferences context) {
        // A null or empty description yields an empty object, so the field helpers return null or
        // false instead of failing; any other text goes to WishApi.parseJsonObject.
        String body = context.getDescription();
        if (body == null || body.isEmpty())
            return new JsonObject();
        return WishApi.parseJsonObject(body);
    }

    @NotNull
    private static Resource toJsonResponse(@NotNull JsonElement element) {
        // Serializes with the shared Gson from GsonProvider, so any settings it carries apply to
        // every JSON response here.
        return jsonResponse(gson.toJson(element));
    }

    @NotNull
    private static Resource jsonResponse(@NotNull String json) {
        // Writes UTF-8 bytes under the JSON content type and sets no status code, unlike
        // noContentResponse and the error path in runSafely.
        ResponseBuffer response = new ResponseBuffer();
        response.loadFrom(ContentType.APPLICATION_JSON);
        response.loadBytes(json.getBytes(StandardCharsets.UTF_8));
        return response;
    }

    @NotNull
    private static Resource rawJsonResponse(@NotNull String json) {
        // Passes the text through unchanged and does not check that it is valid JSON.
        return jsonResponse(json);
    }

    @NotNull
    private static Resource stringResponse(@Nullable String value) {
        // gson quotes and escapes the value, so abc becomes "abc" and null becomes "".
        return jsonResponse(gson.toJson(value == null ? "" : value));
    }

    @NotNull
    private static Resource intResponse(int value) {
        // No quoting is added, so the body is a JSON number such as 42.
        return jsonResponse(Integer.toString(value));
    }

    @NotNull
    private Resource noContentResponse() {
        ResponseBuffer response = new ResponseBuffer();
        // Sets status 204 and the JSON content type but loads no bytes.
        response.setStatusCode(204);
        response.loadFrom(ContentType.APPLICATION_JSON);
        return response;
    }

    @Nullable
    private static String getStringField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Returns null for a missing key, JSON null, an array or an object; numbers and booleans
        // come back as text, so 5 becomes "5".
        return element == null || !element.isJsonPrimitive() ? null : element.getAsString();
    }

    private static boolean getBooleanField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Non-boolean primitives are parsed as text, so "true" gives true while 1 or "yes" gives
        // false; a missing or non-primitive value gives false.
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    // Accepts both "userIDs" and "userIds"; the former wins when present and not null.
    private static List<String> parseUserIds(JsonObject payload) {
        // Checks for JSON null so that "userIDs": null falls back to "userIds" instead of hiding
        // it.
        JsonElement ids = payload.has("userIDs") && !payload.get("userIDs").isJsonNull() ? payload.get("userIDs") : payload.get("userIds");
        List<String> result = new ArrayList<>();
        // If neither field holds an array, the result is an empty list. An element that is JSON
        // null or an object makes getAsString throw, and the calling handler's runSafely answers
        // 500.
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray())
                result.add(id.getAsString());
        }
        return result;
    }

}
