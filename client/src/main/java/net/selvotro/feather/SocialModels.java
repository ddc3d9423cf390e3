package net.selvotro.feather;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Value;
import net.selvotro.feather.SocialApiModels.PresenceStatus;
import org.jetbrains.annotations.Nullable;

public final class SocialModels {

  /**
   * Never instantiated; only the nested types are used.
   */
  private SocialModels() {
  }

  // ------------------------------------------------------------------ shared types

  /**
   * A player as shown on the social surface: identity, current {@link PresenceStatus}, and the
   * where-from string.
   */
  @Value
  public static class PlayerCard {

    /**
     * Key used by Conversations.users.
     */
    String id;

    @Nullable
    String minecraftId;

    String minecraftName;

    PresenceStatus status;

    /**
     * Raw {@code lastChange} value.
     */
    @Nullable
    String lastChange;

    /**
     * Where the player is right now, if advertised.
     */
    @Nullable
    String location;

    /**
     * Id of the friend request tied to this player, if any.
     */
    @Nullable
    String friendRequestId;

    /**
     * Returns a copy with the given status, lastChange and location; all other fields are kept.
     */
    public PlayerCard withPresence(PresenceStatus status, @Nullable String lastChange,
        @Nullable String location) {
      // Lombok's generated constructor takes arguments in field declaration order. Several
      // adjacent fields are Strings, so reordering the fields would still compile but silently
      // swap values here.
      return new PlayerCard(id, minecraftId, minecraftName, status, lastChange, location,
          friendRequestId);
    }

  }

  // ------------------------------------------------------------------ friends

  /**
   * Aggregated friends / incoming / outgoing lists for the calling player.
   */
  @Value
  public static class FriendsState {

    /**
     * One shared instance built on immutable empty lists. Adding to any of its lists throws
     * UnsupportedOperationException, so callers must copy before modifying.
     */
    public static final FriendsState EMPTY =
        new FriendsState(Collections.emptyList(), Collections.emptyList(),
            Collections.emptyList());

    List<PlayerCard> friends;

    List<PlayerCard> incomingRequests;

    List<PlayerCard> outgoingRequests;

  }

  @Value
  public static class BlockedUser {

    /**
     * The blocked player's card, paired with an optional block timestamp.
     */
    PlayerCard user;

    @Nullable
    String blockedAt;

  }

  @Value
  public static class SocialLink {

    String platform;

    String username;

    String profileUrl;

  }

  // ------------------------------------------------------------------ chat

  /**
   * A conversation row. Conversations are either direct ({@code group=false}) or a group with
   * optional label and admin id.
   */
  @Value
  public static class Conversation {

    String id;

    /**
     * When false, this is a direct conversation and label and adminId are not required.
     */
    boolean group;

    List<String> memberIds;

    @Nullable
    String label;

    boolean closed;

    @Nullable
    String adminId;

    /**
     * Timestamp kept as the raw string.
     */
    String updatedAt;

  }

  @Value
  public static class Conversations {

    /**
     * Shared and immutable like FriendsState.EMPTY. The empty map also rejects put.
     */
    public static final Conversations EMPTY =
        new Conversations(Collections.emptyList(), Collections.emptyList(),
            Collections.emptyMap());

    List<Conversation> direct;

    List<Conversation> groups;

    /**
     * Player cards keyed by id.
     */
    Map<String, PlayerCard> users;

  }

  @Value
  public static class ChatMessage {

    String id;

    String sentAt;

    String body;

    PlayerCard sender;

  }

  @Value
  public static class HistoryPage {

    List<ChatMessage> messages;

    /**
     * Token for fetching an older page, if any.
     */
    @Nullable
    String olderPageToken;

  }

  @Value
  public static class SentMessage {

    /**
     * Either id may be null, so callers must check before use.
     */
    @Nullable
    String id;

    @Nullable
    String conversationId;

  }

  /**
   * An inbound chat message event, carrying the body plus sender and conversation ids.
   */
  @Value
  public static class IncomingMessage {

    String id;

    String conversationId;

    /**
     * Sender's user id.
     */
    String senderId;

    String body;

    /**
     * Event timestamp string, passed through as-is.
     */
    String sentAt;

    /**
     * Whether this message came from a group conversation.
     */
    boolean group;

    /**
     * The conversation's member ids.
     */
    List<String> memberIds;

  }

  /**
   * A typing signal from a peer.
   */
  @Value
  public static class TypingEvent {

    /**
     * Conversation the peer is typing in.
     */
    String conversationId;

    /**
     * Typing user's id.
     */
    String senderId;

    /**
     * Whether this is a group conversation.
     */
    boolean group;

  }

  // ------------------------------------------------------------------ realtime events

  /**
   * A lifecycle change to a friendship.
   */
  @Value
  public static class FriendEvent {

    /**
     * What kind of change this is.
     */
    FriendEventKind kind;

    /**
     * The friend-request id, if present.
     */
    @Nullable
    String requestId;

    /**
     * Both user ids are nullable and may be absent depending on the event kind.
     */
    @Nullable
    String userId;

    @Nullable
    String otherUserId;

    /**
     * The kind of a friend event.
     */
    public enum FriendEventKind {
      REQUEST_RECEIVED,
      REQUEST_CANCELLED,
      REQUEST_ACCEPTED,
      REQUEST_DENIED,
      REMOVED
    }

  }

  /**
   * A status change of a user.
   */
  @Value
  public static class PresenceEvent {

    String userId;

    PresenceStatus status;

    /**
     * Raw lastChange value, as in {@link PlayerCard#lastChange}.
     */
    @Nullable
    String lastChange;

    /**
     * Where-from string, if advertised.
     */
    @Nullable
    String location;

  }
}
