/*
 * Wraps the conversation endpoints of the injected ApiClient: each public method builds a request,
 * URL-encodes any path argument, and, where the reply matters, maps the Gson-decoded DTO into
 * SocialApiModels types. Reply DTOs accept both camelCase and snake_case keys and keep ids as raw
 * JsonElement values, which SocialApiModels.parseStringValue turns into strings. Conversations and
 * messages whose id does not parse are dropped instead of failing the whole call. Paging is
 * cursor-based: a null token selects the first-page endpoint, and the reply's page.nextPageToken
 * is handed back so the next page can be requested. The only state is the client, shared by every
 * call.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.selvotro.feather.SocialModels.Conversation;

import org.jetbrains.annotations.Nullable;

/** Conversations and messages. */
@Singleton
public class ConversationService {

    private final ApiClient requests;

    @Inject
    ConversationService(ApiClient requests) {
        this.requests = requests;
    }

    /** All of the user's conversations, paging through every page. */
    public List<SocialApiModels.Conversation> listConversations() throws IOException {
        // This per-page lambda goes to fetchAll; it uses the plain endpoint for a null token and
        // the cursor endpoint otherwise, and returns the next token with the page.
        return ApiClient.fetchAll(token -> {
            ConversationsResponse resp = token == null
                    ? requests.request(ConversationsResponse.class, ApiEndpoint.CONVERSATIONS)
                    : requests.request(ConversationsResponse.class, ApiEndpoint.CONVERSATIONS_PAGE,
                            new String[]{ApiClient.urlEncode(token)});
            // A null reply or a missing conversations list yields an empty page rather than an
            // exception.
            List<SocialApiModels.Conversation> accumulator = new ArrayList<>();
            if (resp != null && resp.conversations != null) {
                for (ConversationDto dto : resp.conversations) {
                    SocialApiModels.Conversation conversation = toConversation(dto);
                    if (conversation != null) accumulator.add(conversation);
                }
            }
            // A missing page object leaves the next token null.
            return ApiClient.Page.of(accumulator,
                    resp != null && resp.page != null ? resp.page.nextPageToken : null);
        });
    }

    /** A page of messages in a conversation (page size clamped to 1..100); {@code pageToken} continues
     *  from a previous page cursor. */
    public ApiClient.Page<SocialApiModels.Message2> listMessages(String conversationId, int pageSize, @Nullable String pageToken) throws IOException {
        // Clamps before formatting: 0 or -5 becomes "1", 250 becomes "100", and 40 stays "40".
        String size = String.valueOf(Math.max(1, Math.min(pageSize, 100)));
        // The size is the second path argument for both endpoints; only the cursor variant adds
        // the encoded token as a third.
        MessagesResponse resp = pageToken == null
                ? requests.request(MessagesResponse.class, ApiEndpoint.CONVERSATION_MESSAGES,
                        new String[]{ApiClient.urlEncode(conversationId), size})
                : requests.request(MessagesResponse.class, ApiEndpoint.CONVERSATION_MESSAGES_PAGE,
                        new String[]{ApiClient.urlEncode(conversationId), size, ApiClient.urlEncode(pageToken)});
        List<SocialApiModels.Message2> messages = new ArrayList<>();
        if (resp != null && resp.messages != null) {
            for (MessageDto dto : resp.messages) {
                // Messages whose id does not parse are skipped; the sender id is passed on even if
                // it parses to null, and a missing body becomes an empty string.
                String messageId = SocialApiModels.parseStringValue(dto.messageId);
                if (messageId != null) {
                    messages.add(new SocialApiModels.Message2(messageId, SocialApiModels.parseStringValue(dto.senderId),
                            dto.body == null ? "" : dto.body, dto.sentAt));
                }
            }
        }
        return ApiClient.Page.of(messages, resp != null && resp.page != null ? resp.page.nextPageToken : null);
    }

    /** Opens a 1:1 conversation with a peer, by user id; returns the conversation id. */
    public String openDirectMessage(String peerUserId) throws IOException {
        // The peer id is sent as a WireValue under the peerUserId key.
        ConversationDto dto = requests.requestWithBody(ConversationDto.class, ApiEndpoint.CONVERSATION_OPEN_DM,
                new OpenDmRequest(new SocialApiModels.WireValue(peerUserId)));
        // Unlike sendMessage, a null reply or an unparseable id becomes an IOException here, so
        // this method never returns null.
        String conversationId = dto == null ? null : conversationIdOf(dto);
        if (conversationId == null) throw new IOException("Wish returned no conversation for the DM");
        return conversationId;
    }

    /** Sends a plain-text message tagged with a client-generated id. Returns the new message id, or
     *  {@code null} when none came back. */
    public @Nullable String sendMessage(String conversationId, String body, String clientMessageId) throws IOException {
        // The body carries the text and the caller's clientMessageId; the conversation id travels
        // encoded in the path.
        MessageDto dto = requests.requestWithBody(MessageDto.class, ApiEndpoint.CONVERSATION_SEND,
                new SendMessageRequest(body, clientMessageId), ApiClient.urlEncode(conversationId));
        // A null reply or an id that does not parse returns null instead of throwing.
        return dto == null ? null : SocialApiModels.parseStringValue(dto.messageId);
    }

    /** Opens ({@code closed=false}) or closes a conversation. */
    public void setClosed(String conversationId, boolean closed) throws IOException {
        // One endpoint serves both directions; the flag goes in the body as the boolean closed.
        requests.send(ApiEndpoint.CONVERSATION_CLOSED, new CloseRequest(closed), ApiClient.urlEncode(conversationId));
    }

    /** Tells Wish that you are typing. */
    public void sendTyping(String conversationId) throws IOException {
        // No request body is sent; the conversation is identified only by the encoded path
        // argument.
        requests.send(ApiEndpoint.CONVERSATION_TYPING, null, ApiClient.urlEncode(conversationId));
    }

    /** Creates a group conversation with the given name and initial members; returns the new conversation id. */
    public String createGroup(String name, Collection<String> memberIds) throws IOException {
        // Member ids are wrapped by toUserIds and sent as initialMemberIds next to the name; a
        // missing id in the reply throws as in openDirectMessage.
        ConversationDto dto = requests.requestWithBody(ConversationDto.class, ApiEndpoint.CONVERSATION_CREATE_GROUP,
                new CreateGroupRequest(name, toUserIds(memberIds)));
        String conversationId = dto == null ? null : conversationIdOf(dto);
        if (conversationId == null) throw new IOException("Wish returned no conversation for the new group");
        return conversationId;
    }

    /** Leaves a group conversation. */
    public void leaveConversation(String conversationId) throws IOException {
        requests.send(ApiEndpoint.CONVERSATION_LEAVE, null, ApiClient.urlEncode(conversationId));
    }

    /** Adds members to a group conversation. */
    public void addMembers(String conversationId, Collection<String> userIds) throws IOException {
        // Same id wrapping as createGroup, sent under the userIds key.
        requests.send(ApiEndpoint.CONVERSATION_ADD_MEMBERS, new AddMembersRequest(toUserIds(userIds)),
                ApiClient.urlEncode(conversationId));
    }

    /**
     * Wraps each raw id in a WireValue, keeping input order and any duplicates; the list is
     * presized to the collection's size.
     */
    private static List<SocialApiModels.WireValue> toUserIds(Collection<String> ids) {
        List<SocialApiModels.WireValue> out = new ArrayList<>(ids.size());
        for (String id : ids) out.add(new SocialApiModels.WireValue(id));
        return out;
    }

    private static @Nullable String conversationIdOf(ConversationDto dto) {
        return SocialApiModels.parseStringValue(dto.conversationId);
    }

    /**
     * Returns null when the id does not parse, which lets listConversations drop the entry.
     */
    static @Nullable SocialApiModels.Conversation toConversation(ConversationDto dto) {
        String id = conversationIdOf(dto);
        if (id == null) return null;
        // Group status accepts either the text CONVERSATION_TYPE_GROUP or the string "2"; any
        // other value, including a missing type, gives a non-group conversation.
        boolean group = "CONVERSATION_TYPE_GROUP".equals(dto.type) || "2".equals(dto.type);
        // Member and closed-by lists go through parseIds, the owner id through parseStringValue;
        // name and updatedAt are copied unparsed.
        return new SocialApiModels.Conversation(id, group, SocialApiModels.parseIds(dto.memberIds),
                SocialApiModels.parseStringValue(dto.ownerId), dto.name, SocialApiModels.parseIds(dto.closedByIds),
                dto.updatedAt);
    }

    /**
     * Gson writes the value name and, when reading, also fills the field from the alternate name,
     * so conversationId and conversation_id land in the same field.
     */
    static class ConversationDto {
        @SerializedName(value = "conversationId", alternate = "conversation_id") JsonElement conversationId;
        @SerializedName("type") String type;
        @SerializedName(value = "memberIds", alternate = "member_ids") List<JsonElement> memberIds;
        @SerializedName(value = "ownerId", alternate = "owner_id") JsonElement ownerId;
        @SerializedName("name") String name;
        @SerializedName(value = "closedByIds", alternate = "closed_by_ids") List<JsonElement> closedByIds;
        @SerializedName(value = "updatedAt", alternate = "updated_at") String updatedAt;
    }

    static class ConversationsResponse {
        @SerializedName("conversations") List<ConversationDto> conversations;
        @SerializedName("page") ApiClient.PageResponse page;
        private ConversationsResponse() {}
    }

    /**
     * Ids are kept as JsonElement so the raw JSON value reaches parseStringValue unconverted.
     */
    static class MessageDto {
        @SerializedName(value = "messageId", alternate = "message_id") JsonElement messageId;
        @SerializedName(value = "senderId", alternate = "sender_id") JsonElement senderId;
        @SerializedName("body") String body;
        @SerializedName(value = "sentAt", alternate = "sent_at") String sentAt;
        private MessageDto() {}
    }

    static class MessagesResponse {
        @SerializedName("messages") List<MessageDto> messages;
        @SerializedName("page") ApiClient.PageResponse page;
        private MessagesResponse() {}
    }

    /**
     * The request bodies below are serialized under their SerializedName keys; every field is
     * final and set only in the constructor.
     */
    static class OpenDmRequest {
        @SerializedName("peerUserId") final SocialApiModels.WireValue peerUserId;
        OpenDmRequest(SocialApiModels.WireValue peerUserId) { this.peerUserId = peerUserId; }
    }

    static class SendMessageRequest {
        @SerializedName("body") final String body;
        @SerializedName("clientMessageId") final String clientMessageId;
        SendMessageRequest(String body, String clientMessageId) { this.body = body; this.clientMessageId = clientMessageId; }
    }

    static class CloseRequest {
        @SerializedName("closed") final boolean closed;
        CloseRequest(boolean closed) { this.closed = closed; }
    }

    static class CreateGroupRequest {
        @SerializedName("name") final String name;
        @SerializedName("initialMemberIds") final List<SocialApiModels.WireValue> initialMemberIds;
        CreateGroupRequest(String name, List<SocialApiModels.WireValue> initialMemberIds) { this.name = name; this.initialMemberIds = initialMemberIds; }
    }

    static class AddMembersRequest {
        @SerializedName("userIds") final List<SocialApiModels.WireValue> userIds;
        AddMembersRequest(List<SocialApiModels.WireValue> userIds) { this.userIds = userIds; }
    }
}
