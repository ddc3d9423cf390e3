/*
 * Listens to the social data service's streams and turns them into friend notifications, toasts,
 * chat-server status updates and a friend-id list pushed to the proxy. start subscribes four
 * streams into one CompositeDisposable, and close clears it and resets the started flag, so start
 * can subscribe again afterwards. Handlers resolve the other user's PlayerCard from the cached
 * friend state, or load it when it is not cached. They then hand the notification work to
 * FlowDataTasks.submit rather than calling it on the stream's thread. Friend-request toasts offer
 * accept and reject actions that answer the request and show a success message once the answer
 * completes.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;

import net.selvotro.feather.AccountModels.WishUser;
import net.selvotro.feather.SocialApiModels.PresenceStatus;
import net.selvotro.feather.SocialModels.FriendEvent;
import net.selvotro.feather.SocialModels.FriendsState;
import net.selvotro.feather.SocialModels.IncomingMessage;
import net.selvotro.feather.SocialModels.PlayerCard;
import net.selvotro.feather.SocialModels.PresenceEvent;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Turns social data service events into toasts: incoming friend requests get an accept/reject
 * action, messages and presence changes are forwarded to {@link FriendNotifications}, and the
 * friend list is mirrored to the proxy.
 */
@Singleton
public class SocialToastController implements AutoCloseable {
  /**
   * Used only to log failed friend-request answers and failed sender-card lookups.
   */
  private static final Logger logger = LoggerFactory2.createAllLevelLogger("SocialToasts");

  private final SocialDataService social;
  private final AccountStateHolder account;
  private final LanguageService translations;
  private final Provider<FriendNotifications> socialNotifications;
  private final Provider<ChatServerModule> chatServerModule;
  private final Provider<ProxyModule> proxy;
  private final Provider<FlowNotifications> flowNotifications;
  private final FlowDataTasks tasks;

  /**
   * Holds every subscription made by start, so close can drop them all in one call.
   */
  private final CompositeDisposable subscriptions = new CompositeDisposable();
  /**
   * A null value suppresses no conversation, because a non-null conversation id never equals null.
   */
  private @Nullable volatile String conversationId;
  /**
   * Read and written only inside the synchronized start and close, which keeps start from
   * subscribing twice.
   */
  private boolean started;

  @Inject
  SocialToastController(
      SocialDataService social,
      AccountStateHolder account,
      LanguageService translations,
      Provider<FriendNotifications> socialNotifications,
      Provider<ChatServerModule> chatServerModule,
      Provider<ProxyModule> proxy,
      FlowDataTasks tasks,
      Provider<FlowNotifications> flowNotifications) {
    this.social = social;
    this.account = account;
    this.translations = translations;
    this.socialNotifications = socialNotifications;
    this.chatServerModule = chatServerModule;
    this.proxy = proxy;
    this.tasks = tasks;
    this.flowNotifications = flowNotifications;
  }

  /** Subscribes to the data service and mirrors the friend list to the proxy (idempotent). */
  public synchronized void start() {
    if (this.started) {
      return;
    }
    this.started = true;
    // Maps each friend state to a sorted set of Minecraft UUIDs. distinctUntilChanged compares the
    // sets by value, so the proxy is updated only when the set really changes; a state change that
    // leaves the same ids emits nothing.
    this.subscriptions.add(
        this.social
            .friendsStateStream()
            .map(SocialToastController::extractFriendIds)
            .distinctUntilChanged()
            .subscribe(ids -> tasks.submit(() -> proxy.get().setFeatherFriends(ids))));
    this.subscriptions.add(
        this.social.incomingMessages().subscribe(this::handleIncomingMessage));
    this.subscriptions.add(this.social.presenceEvents().subscribe(this::handlePresenceEvent));
    // Only REQUEST_RECEIVED events reach handleFriendRequest, and every other friend event kind is
    // dropped here.
    this.subscriptions.add(
        this.social
            .friendEvents()
            .filter(event -> event.getKind() == FriendEvent.FriendEventKind.REQUEST_RECEIVED)
            .subscribe(this::handleFriendRequest));
  }

  /**
   * The conversation id whose messages must not raise a toast. Read from the subscription
   * threads; hence {@code volatile}.
   */
  public void setConversationId(@Nullable String conversationId) {
    this.conversationId = conversationId;
  }

  @Override
  public synchronized void close() {
    // clear disposes the current subscriptions but leaves the container usable, which is what lets
    // a later start add fresh ones.
    this.subscriptions.clear();
    this.started = false;
  }

  private void handleIncomingMessage(IncomingMessage message) {
    // Skips the user's own messages and messages in the suppressed conversation. When no account
    // is present, localUserId is null and no message is filtered as the user's own.
    if (message.getSenderId().equals(localUserId())
        || message.getConversationId().equals(this.conversationId)) {
      return;
    }
    withCard(
        message.getSenderId(),
        sender -> {
          // Both ids must parse as UUIDs; a card with a missing or malformed id produces no
          // notification.
          UUID senderId = parseUuid(sender.getId());
          UUID minecraftId = parseUuid(sender.getMinecraftId());
          if (senderId == null || minecraftId == null) {
            return;
          }
          this.socialNotifications
              .get()
              .onMessageReceived(
                  new GroupChatMessage(
                      null, senderId, minecraftId, sender.getMinecraftName(), message.getBody()));
        });
  }

  private void handlePresenceEvent(PresenceEvent event) {
    // The user's own presence is forwarded to the chat server as the OnlineStatus constant with
    // the same name, and valueOf throws if no such constant exists. OFFLINE is never forwarded.
    if (event.getUserId().equals(localUserId())) {
      if (event.getStatus() != PresenceStatus.OFFLINE) {
        tasks.submit(() -> this.chatServerModule.get().updateStatus(
            OnlineStatus.valueOf(event.getStatus().name())));
      }
      return;
    }
    // Only users found in the cached friend list produce notifications; presence events for anyone
    // else are dropped.
    PlayerCard previous = this.social.getFriendsState().getFriends().stream()
        .filter(card -> card.getId().equals(event.getUserId()))
        .findFirst()
        .orElse(null);
    if (previous == null) {
      return;
    }
    UUID userId = parseUuid(previous.getId());
    UUID minecraftId = parseUuid(previous.getMinecraftId());
    if (userId == null || minecraftId == null) {
      return;
    }
    // Compares the new presence against the cached card: a friend coming online or changing
    // location raises a notification.
    tasks.submit(() -> {
      // Notifies only when the status moves to ONLINE. For example, a cached OFFLINE card followed
      // by an ONLINE event notifies, while ONLINE followed by ONLINE does not.
      if (event.getStatus() == PresenceStatus.ONLINE
          && previous.getStatus() != PresenceStatus.ONLINE) {
        this.socialNotifications
            .get()
            .onStatusChange(
                new PlayerStatusUpdatePacket(
                    userId, minecraftId, previous.getMinecraftName(), OnlineStatus.ONLINE));
      }
      // A null location carries no location data; only a non-null location that differs from the
      // cached one raises a location update.
      if (event.getLocation() != null && !event.getLocation().equals(previous.getLocation())) {
        this.socialNotifications
            .get()
            .onLocationUpdate(
                new PlayerLocation(
                    userId, minecraftId, previous.getMinecraftName(), event.getLocation()));
      }
    });
  }

  private void handleFriendRequest(FriendEvent event) {
    String senderId = event.getUserId();
    // Ignores events without a sender and requests that come from the current user.
    if (senderId == null || senderId.equals(localUserId())) {
      return;
    }
    withCard(senderId, sender -> showFriendRequestToast(event, sender));
  }

  private void showFriendRequestToast(FriendEvent event, PlayerCard sender) {
    String title = this.translations.translate("friend.newFriendRequest.title");
    String body =
        this.translations.translate("friend.newFriendRequest.body", displayName(sender));
    String requestId = event.getRequestId();
    FlowNotifications toasts = this.flowNotifications.get();
    if (requestId == null) {
      // No request id: no action to offer, informational toast only.
      toasts.show(
          new FlowNotifications.Toast(
              FlowNotifications.Kind.FRIEND, title, body, null, null, 5000L, sender.getMinecraftId()));
      return;
    }
    // Both actions capture the same requestId and sender, and each one answers the request with
    // its own accept flag.
    toasts.show(
        new FlowNotifications.Toast(
            FlowNotifications.Kind.FRIEND,
            title,
            body,
            new FlowNotifications.Action(
                this.translations.translate("friend.newFriendRequest.acceptText"),
                () -> resolveFriendRequest(requestId, true, sender)),
            new FlowNotifications.Action(
                this.translations.translate("friend.newFriendRequest.rejectText"),
                () -> resolveFriendRequest(requestId, false, sender)),
            5000L,
            sender.getMinecraftId()));
  }

  /**
   * Answers the request asynchronously. On failure it only logs and shows no toast; on success it
   * shows the accepted or rejected message, naming the sender through displayName.
   */
  private void resolveFriendRequest(String requestId, boolean accept, PlayerCard sender) {
    this.social
        .respondToFriendRequest(requestId, accept)
        .whenComplete(
            (ignored, failure) -> {
              if (failure != null) {
                logger.error("Couldn't resolve friend request {}", requestId, failure);
                return;
              }
              String message =
                  this.translations.translate(
                      accept
                          ? "friend.incomingRequestAccepted"
                          : "friend.incomingRequestRejected",
                      displayName(sender));
              tasks.submit(() -> this.flowNotifications.get().success(message));
            });
  }

  /**
   * Uses the first cached friend card whose id matches. Otherwise it loads the card, and if the
   * load fails it logs the error and never runs the action. In both cases the action runs through
   * tasks.submit.
   */
  private void withCard(String userId, Consumer<PlayerCard> action) {
    PlayerCard cached = this.social.getFriendsState().getFriends().stream()
        .filter(card -> card.getId().equals(userId))
        .findFirst()
        .orElse(null);
    if (cached != null) {
      tasks.submit(() -> action.accept(cached));
      return;
    }
    // Not cached: fetch the card before running the action.
    this.social.loadUserCard(userId).whenComplete(
        (card, error) -> {
          if (error != null) {
            logger.error("Toast sender lookup failed", error);
            return;
          }
          tasks.submit(() -> action.accept(card));
        });
  }

  /**
   * Returns the current account's UUID as a string, or null when no account is present.
   */
  private @Nullable String localUserId() {
    return this.account.getCurrentAccount().map(WishUser::getId).map(UUID::toString).orElse(null);
  }

  /**
   * Friends whose Minecraft id is missing or malformed are left out. An empty friend list gives an
   * empty set, which still reaches the proxy the first time it appears.
   */
  private static Set<UUID> extractFriendIds(FriendsState state) {
    Set<UUID> ids = new TreeSet<>();
    for (PlayerCard friend : state.getFriends()) {
      UUID id = parseUuid(friend.getMinecraftId());
      if (id != null) {
        ids.add(id);
      }
    }
    return ids;
  }

  /**
   * Falls back from the Minecraft name to the Minecraft id to the account id. For example, an
   * empty name and a null Minecraft id give getId().
   */
  private static String displayName(PlayerCard card) {
    return !card.getMinecraftName().isEmpty()
        ? card.getMinecraftName()
        : card.getMinecraftId() != null ? card.getMinecraftId() : card.getId();
  }

  /**
   * Turns null or non-UUID text into null instead of an exception, so "abc" gives null.
   */
  private static @Nullable UUID parseUuid(@Nullable String value) {
    if (value == null) {
      return null;
    }
    try {
      return UUID.fromString(value);
    } catch (IllegalArgumentException ignored) {
      return null;
    }
  }
}
