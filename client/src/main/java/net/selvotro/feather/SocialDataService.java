/*
 * Holds the signed-in account's friends, blocked users, conversations and own presence as
 * observable values, and turns chat socket frames into event streams and state patches. Each
 * public getter or stream first calls an ensure method whose AtomicBoolean lets only the first
 * caller enqueue the initial reload on the task runner, and a failed load clears that flag so a
 * later read retries. Mutations run on the task runner and then re-pull the list they affect.
 * Socket frames arrive through the listener registered in the constructor, are parsed into events
 * and published on the subjects; friend and presence events are also patched into friendsState
 * under its monitor, with a debounced full reload when a friend event can't be patched. Cards are
 * built from one bulk profile read plus presences, with the missing presences fetched in parallel.
 */
package net.selvotro.feather;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import wish.client.account.WishAccountSyncManager;

/**
 * The social layer: friends, blocked users, conversations and chat socket events, kept as
 * observable state that loads lazily on first observation.
 */
@Singleton
public class SocialDataService {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("SocialDataService");

    // parallel single-presence lookups for ids the bulk read didn't cover
    private static final ExecutorService SOCIAL_EXECUTOR = Executors.newFixedThreadPool(4,
            new ThreadFactoryBuilder()
                    .setDaemon(true).setNameFormat("wish-social-presence-%d").build());

    /**
     * Delay between the first unpatchable friend event and the reload it triggers; further such
     * events inside this window are folded into that one reload because debouncePending stays set
     * until the timer fires.
     */
    private static final long DEBOUNCE_MILLIS = 2000;

    /**
     * Single daemon thread that only runs the debounce timers; the reload itself is enqueued on
     * the task runner instead of running here, and being a daemon it doesn't keep the JVM alive.
     */
    private static final ScheduledExecutorService DEBOUNCE_EXECUTOR = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder()
                    .setDaemon(true).setNameFormat("wish-social-debounce-%d").build());

    private final FriendsService friendsApi;
    private final BlockListApi blocksApi;
    private final ProfilesService profilesApi;
    private final ConversationService conversationsApi;
    private final CoreApi coreApi;
    private final FlowDataTasks taskRunner;
    /**
     * Resolved through the Provider each time status is read or set, not captured once in the
     * constructor.
     */
    private final Provider<ChatServerModule> chatServerModule;

    /**
     * Also the monitor for every write to the friends state: socket presence patches, friend-event
     * patches and reloads all synchronize on it, so a patch's read, compute and write happen with
     * no other writer in between.
     */
    private final ObservedValue<SocialModels.FriendsState> friendsState =
            new ObservedValue<>(SocialModels.FriendsState.EMPTY);
    /**
     * Replaced whole by reloadBlockedUsers with an unmodifiable list; stays empty until the first
     * load finishes.
     */
    private final ObservedValue<List<SocialModels.BlockedUser>> blockedUsers =
            new ObservedValue<>(Collections.emptyList());
    /**
     * Replaced whole by reloadConversations; refreshConversationIfUnknown reads it to decide
     * whether a conversation named by the socket needs a reload.
     */
    private final ObservedValue<SocialModels.Conversations> conversationList =
            new ObservedValue<>(SocialModels.Conversations.EMPTY);

    /** Whether the chat socket currently has a live connection. */
    final ObservedValue<Boolean> connected = new ObservedValue<>(false);

    /** Your own presence. */
    private final ObservedValue<SocialApiModels.PresenceStatus> status =
            new ObservedValue<>(SocialApiModels.PresenceStatus.ONLINE);

    /** Raw incoming chat messages. */
    private final Subject<SocialModels.IncomingMessage> incomingMessageSubject =
            PublishSubject.<SocialModels.IncomingMessage>create().toSerialized();

    /**
     * Carries the TypingEvent frames from handleSocketFrame and is exposed through
     * friendRequestEvents. Like the other subjects it is wrapped with toSerialized, so onNext
     * calls from the socket thread and other threads are delivered one at a time.
     */
    private final Subject<SocialModels.TypingEvent> friendRequestSubject =
            PublishSubject.<SocialModels.TypingEvent>create().toSerialized();

    /**
     * Every parsed FriendEvent is published here whether or not the friends list has been loaded;
     * patching the state is a separate step.
     */
    private final Subject<SocialModels.FriendEvent> friendEventSubject =
            PublishSubject.<SocialModels.FriendEvent>create().toSerialized();

    /**
     * A presence event is published here after it is cached in the friends API and before it is
     * patched into friendsState.
     */
    private final Subject<SocialModels.PresenceEvent> presenceSubject =
            PublishSubject.<SocialModels.PresenceEvent>create().toSerialized();

    // --- initial-load state: each list loads lazily on first observation,
    // then stays current via the live feeds ------------------------------------------------

    private final AtomicBoolean friendsLoaded = new AtomicBoolean();

    /**
     * Set when the load is first requested, not when it finishes, so concurrent readers don't
     * enqueue duplicate loads; logLoadFailure resets it after a failure.
     */
    private final AtomicBoolean blockedLoaded = new AtomicBoolean();

    /**
     * Also gates refreshConversationIfUnknown: until conversations have been requested, incoming
     * messages never trigger a conversation reload.
     */
    private final AtomicBoolean conversationsLoaded = new AtomicBoolean();

    /** coalesces bursts of friend-event refreshes into one debounced full reload */
    private final AtomicBoolean debouncePending = new AtomicBoolean();

    @Inject
    SocialDataService(
            FriendsService friendsApi,
            BlockListApi blocksApi,
            ProfilesService profiles,
            ConversationService conversationsApi,
            CoreApi coreAPI,
            FlowDataTasks tasks,
            ChatServerClient chatServerHandler,
            Provider<ChatServerModule> chatServerModule
    ) {
        this.friendsApi = friendsApi;
        this.blocksApi = blocksApi;
        this.profilesApi = profiles;
        this.conversationsApi = conversationsApi;
        this.coreApi = coreAPI;
        this.taskRunner = tasks;
        this.chatServerModule = chatServerModule;
        // Seeds connected from the handler's current state before the listener is attached, so a
        // connection made before this service existed is reflected; later changes come only from
        // the callbacks.
        this.connected.set(chatServerHandler.isAvailable());
        chatServerHandler.addListener(new ChatServerListener() {
            @Override
            public void onDisconnect() {
                SocialDataService.this.connected.set(false);
            }

            @Override
            public void onHandshakeComplete() {
                SocialDataService.this.connected.set(true);
            }

            @Override
            public void onMessage(String message) {
                // handleSocketFrame runs on the calling thread; work that needs API calls is
                // enqueued on the task runner from there.
                SocialDataService.this.handleSocketFrame(message);
            }
        });

        // On an account change, re-pull only the lists already requested so the previous account's
        // data is replaced; the user argument is ignored.
        AuthListener.EVENT.register(user -> this.refreshLoadedState());
    }

    // --- reactive data: every list loads lazily and stays current -------------------------

    /**
     * Current friends and requests. Observing triggers the load, so there is no separate
     * {@code load*} step the UI must remember.
     */
    public SocialModels.FriendsState getFriendsState() {
        // Returns the current value without waiting, so the very first call yields the empty
        // default while the load runs in the background.
        this.ensureFriendsLoaded();
        return this.friendsState.get();
    }

    public Observable<SocialModels.FriendsState> friendsStateStream() {
        // Triggering the load before subscribing means the subscriber receives the loaded state
        // once the reload sets it.
        this.ensureFriendsLoaded();
        return this.friendsState.observeValue();
    }

    /** Size of the friends state's incoming request list, emitted on change. */
    public Observable<Integer> friendCountStream() {
        // Example: a state with three incoming requests emits 3; a later state that adds a friend
        // but keeps three requests emits nothing, because distinctUntilChanged drops the repeated
        // count.
        return this.friendsStateStream()
                .map(state -> state.getIncomingRequests().size())
                .distinctUntilChanged();
    }

    public List<SocialModels.BlockedUser> getBlockedUsers() {
        this.ensureBlockedLoaded();
        return this.blockedUsers.get();
    }

    public Observable<List<SocialModels.BlockedUser>> blockedUsersStream() {
        this.ensureBlockedLoaded();
        return this.blockedUsers.observeValue();
    }

    public SocialModels.Conversations getConversations() {
        // Same lazy pattern as friends: the load is started here and the caller gets the empty
        // default until it lands.
        this.ensureConversationsLoaded();
        return this.conversationList.get();
    }

    public Observable<SocialModels.Conversations> conversationsStream() {
        this.ensureConversationsLoaded();
        return this.conversationList.observeValue();
    }

    /** Always emits a single {@code true}. */
    public Observable<Boolean> isChatAvailable() {
        return Observable.just(true);
    }

    /**
     * Your own presence. Reading it first adopts the chat server module's current status.
     */
    public SocialApiModels.PresenceStatus getStatus() {
        // Asks the module on every read, so a status changed on the module elsewhere is picked up
        // before the local value is returned.
        this.syncStatusFromServer();
        return this.status.get();
    }

    public Observable<SocialApiModels.PresenceStatus> statusStream() {
        this.syncStatusFromServer();
        return this.status.observeValue();
    }

    public Observable<SocialModels.IncomingMessage> incomingMessages() {
        // PublishSubject is hot: a subscriber sees only messages that arrive after it subscribes,
        // and nothing is replayed.
        return this.incomingMessageSubject;
    }

    public Observable<SocialModels.TypingEvent> friendRequestEvents() {
        return this.friendRequestSubject;
    }

    public Observable<SocialModels.FriendEvent> friendEvents() {
        return this.friendEventSubject;
    }

    public Observable<SocialModels.PresenceEvent> presenceEvents() {
        return this.presenceSubject;
    }

    // --- lookups --------------------------------------------------------------------------

    /** Build a card for any account, live: profile and presence fetched fresh on every call. */
    public CompletableFuture<SocialModels.PlayerCard> loadUserCard(String idOrMe) {
        return this.taskRunner.enqueue(() -> {
            // The literal "me" is swapped for the signed-in account's id; any other value is used
            // as an id as given.
            String userId = "me".equals(idOrMe) ? this.getMyUserId() : idOrMe;
            SocialApiModels.Profile profile = this.profilesApi.getProfile(userId);
            SocialApiModels.Presence presence = this.friendsApi.getPresence(userId);
            // Profile and presence come from single-user calls here, not the bulk read that list
            // loading uses, so the card is always fetched fresh.
            return CardLookup.createCard(userId, profile, presence, this.getSelfCard());
        });
    }

    /** The social links behind a user's card. */
    public CompletableFuture<List<SocialModels.SocialLink>> loadUserDetails(String idOrMe) {
        return this.taskRunner.enqueue(() ->
                CardLookup.toSocialLinks(this.profilesApi.getProfile("me".equals(idOrMe) ? this.getMyUserId() : idOrMe)));
    }

    /** Search accounts; {@code excludeFriends} drops current friends and yourself. */
    public CompletableFuture<List<SocialModels.PlayerCard>> searchUsers(
            String query, boolean excludeFriends, int limit) {

        return this.taskRunner.enqueue(() -> {
            List<SocialApiModels.Profile> found = this.profilesApi.searchProfiles(query, limit);
            Set<String> excluded = new HashSet<>();
            // Exclusions are read from the friends API, not friendsState, so they hold even when
            // the friends list was never loaded.
            if (excludeFriends) {
                excluded.addAll(this.friendsApi.getFriendIds());
                excluded.add(this.getMyUserId());
            }
            // Filtered ids feed the bulk read below, and the same filter is applied again when
            // building cards so the cards keep the search result order.
            List<String> ids = new ArrayList<>();
            for (SocialApiModels.Profile profile : found) {
                if (!excluded.contains(profile.getUserId())) {
                    ids.add(profile.getUserId());
                }
            }
            // Only presences are taken from the bulk read, since profiles come from the search
            // result itself; false keeps offline presences from the bulk read without refetching
            // them.
            Map<String, SocialApiModels.Presence> presences = this.withPresences(ids,
                    this.profilesApi.bulkRead(ids).getPresences(), false);
            CardLookup.SelfCard self = this.getSelfCard();
            List<SocialModels.PlayerCard> cards = new ArrayList<>(ids.size());
            for (SocialApiModels.Profile profile : found) {
                if (!excluded.contains(profile.getUserId())) {
                    cards.add(CardLookup.createCard(
                            profile.getUserId(), profile, presences.get(profile.getUserId()), self));
                }
            }
            // Cards whose presence couldn't be found get null presence passed to createCard rather
            // than being dropped.
            return Collections.unmodifiableList(cards);
        });
    }

    /** A conversation's most recent messages, oldest first. */
    public CompletableFuture<List<SocialModels.ChatMessage>> getConversationMessages(
            String conversationId, int limit) {

        // A null token asks for the newest page; the next-page cursor is discarded and only the
        // messages are returned.
        return this.loadMessagePage(conversationId, limit, null).thenApply(SocialModels.HistoryPage::getMessages);
    }

    /**
     * One page of message history, oldest first, with the cursor to older messages. Pass the
     * {@code nextPageToken} of the previous page to scroll back further.
     */
    public CompletableFuture<SocialModels.HistoryPage> loadMessagePage(String conversationId, int pageSize,
                                                                       @Nullable String olderPageToken) {
        return this.taskRunner.enqueue(() -> {
            ApiClient.Page<SocialApiModels.Message2> page =
                    this.conversationsApi.listMessages(conversationId, pageSize, olderPageToken);
            // A set loads each distinct sender's card once; messages without a sender id are
            // attributed to the current user further down.
            Set<String> senders = new HashSet<>();
            for (SocialApiModels.Message2 message : page.getItems()) {
                if (message.getSenderId() != null) {
                    senders.add(message.getSenderId());
                }
            }
            Map<String, SocialModels.PlayerCard> cards = this.loadCards(senders);
            CardLookup.SelfCard self = this.getSelfCard();
            List<SocialModels.ChatMessage> messages = new ArrayList<>(page.getItems().size());
            // The API yields newest-first; chat wants the page oldest-first
            for (int i = page.getItems().size() - 1; i >= 0; i--) {
                // Walking the page backwards reverses it: items [m3, m2, m1], newest first, become
                // messages [m1, m2, m3].
                SocialApiModels.Message2 message = page.getItems().get(i);
                // A null sender id is treated as the current user.
                String sender = message.getSenderId() == null ? this.getMyUserId() : message.getSenderId();
                SocialModels.PlayerCard card = cards.get(sender);
                // No card exists for an id that wasn't in the sender set, as when a null sender
                // was resolved to the current user; a card with no profile or presence is built
                // instead.
                if (card == null) {
                    card = CardLookup.createCard(sender, null, null, self);
                }
                // A missing sent time becomes an empty string; the body is passed through
                // unchanged.
                messages.add(new SocialModels.ChatMessage(message.getId(),
                        message.getSentAt() == null ? "" : message.getSentAt(),
                        message.getBody(), card));
            }
            return new SocialModels.HistoryPage(Collections.unmodifiableList(messages),
                    page.getNextPageToken());
        });
    }

    // --- friends --------------------------------------------------------------------------

    public CompletableFuture<Void> sendFriendRequest(String userId) {
        // Each friend mutation goes through addFriendAction, which reloads the whole friends state
        // after the API call.
        return this.addFriendAction(() -> this.friendsApi.sendFriendRequest(userId));
    }

    public CompletableFuture<Void> respondToFriendRequest(String requestId, boolean accept) {
        return this.addFriendAction(() -> this.friendsApi.respondToRequest(requestId, accept));
    }

    public CompletableFuture<Void> cancelFriendRequest(String requestId) {
        return this.addFriendAction(() -> this.friendsApi.cancelFriendRequest(requestId));
    }

    public CompletableFuture<Void> removeFriend(String userId) {
        return this.addFriendAction(() -> this.friendsApi.removeFriend(userId));
    }

    // --- blocking -------------------------------------------------------------------------

    /** Blocks a user, then reloads the block list and the friends state. */
    public CompletableFuture<Void> blockUser(String userId) {
        return this.taskRunner.enqueue(() -> {
            this.blocksApi.blockUser(userId);
            this.reloadBlockedUsers();
            // Friends state is reloaded too, as it may list the user just blocked.
            this.reloadFriends();
        });
    }

    public CompletableFuture<Void> unblockUser(String userId) {
        return this.taskRunner.enqueue(() -> {
            this.blocksApi.unblockUser(userId);
            // Unblocking reloads only the block list; the friends state is left as it is.
            this.reloadBlockedUsers();
        });
    }

    /**
     * Report your own presence through the chat server module. Offline is ignored.
     */
    public CompletableFuture<Void> setStatus(SocialApiModels.PresenceStatus newStatus) {
        return this.taskRunner.submit(() -> {
            // Offline returns before touching the module or the local value, so the future still
            // completes normally with nothing changed.
            if (newStatus == SocialApiModels.PresenceStatus.OFFLINE) {
                return;
            }
            // OnlineStatus must have a constant with the same name as newStatus, otherwise valueOf
            // throws IllegalArgumentException. The local status changes only after the module call
            // returns.
            this.chatServerModule.get().setStatus(OnlineStatus.valueOf(newStatus.name()));
            // Set only after the module call returns, so if the module throws, the local status
            // keeps its old value.
            this.status.set(newStatus);
        });
    }

    // --- chat -----------------------------------------------------------------------------

    /** Send to a user, opening the direct conversation first. */
    public CompletableFuture<SocialModels.SentMessage> sendDirectMessage(String userId, String body) {
        return this.taskRunner.enqueue(() -> {
            // Opening the direct conversation yields its id, which the send and the refresh below
            // both need.
            String conversationId = this.conversationsApi.openDirectMessage(userId);
            String messageId = this.conversationsApi.sendMessage(
                    conversationId, body, UUID.randomUUID().toString());
            // A newly opened DM may be missing from the loaded list; this reloads conversations
            // only in that case, and only if they were already requested.
            this.refreshConversationIfUnknown(conversationId);
            return new SocialModels.SentMessage(messageId, conversationId);
        });
    }

    /** Send into an existing conversation, group or DM. */
    public CompletableFuture<SocialModels.SentMessage> sendMessage(String conversationId, String body) {
        // Unlike sendDirectMessage, this doesn't check whether the conversation is in the loaded
        // list.
        return this.taskRunner.enqueue(() -> new SocialModels.SentMessage(
                this.conversationsApi.sendMessage(conversationId, body, UUID.randomUUID().toString()),
                conversationId));
    }

    /**
     * Called when a conversation is read; sends a typing indicator for it.
     */
    public CompletableFuture<Void> markConversationRead(String conversationId) {
        return this.taskRunner.enqueue(() -> {
            this.conversationsApi.sendTyping(conversationId);
        });
    }

    /** Close a conversation, or reopen it later. */
    public CompletableFuture<Void> setConversationClosed(String conversationId, boolean closed) {
        return this.runConversationAction(() -> this.conversationsApi.setClosed(conversationId, closed));
    }

    /** Start a group conversation; yields the new conversation's id. */
    public CompletableFuture<String> createGroup(@Nullable String label, List<String> userIds) {
        return this.taskRunner.enqueue(() -> {
            String conversationId = this.conversationsApi.createGroup(
                    label == null || label.isEmpty() ? "Group" : label, userIds);
            // Reloaded after creation so the new group shows in the conversation list before the
            // id is returned.
            this.reloadConversations();
            return conversationId;
        });
    }

    /** Leave a conversation. */
    public CompletableFuture<Void> leaveConversation(String conversationId) {
        return this.runConversationAction(() -> this.conversationsApi.leaveConversation(conversationId));
    }

    public CompletableFuture<Void> addGroupMembers(String conversationId, List<String> userIds) {
        return this.runConversationAction(() -> this.conversationsApi.addMembers(conversationId, userIds));
    }

    // --- socket events --------------------------------------------------------------------

    void handleSocketFrame(String message) {
        // only JSON-array frames carry events; anything else is ignored
        if (!message.startsWith("[")) {
            return;
        }
        // Parse failures are logged and the frame dropped; a JSON value that isn't an array leaves
        // event null, which matches no branch below and is ignored.
        Object event;
        try {
            JsonElement parsed = new JsonParser().parse(message);
            event = parsed.isJsonArray() ? CardLookup.parseEvent(parsed.getAsJsonArray()) : null;
        } catch (RuntimeException exception) {
            LOGGER.error("Unreadable chat socket frame", exception);
            return;
        }

        if (event instanceof SocialModels.IncomingMessage incoming) {
            this.incomingMessageSubject.onNext(incoming);
            // The refresh is enqueued instead of run here, since it may call the conversation API
            // from the socket thread.
            this.taskRunner.enqueue(() -> this.refreshConversationIfUnknown(incoming.getConversationId()));
        } else if (event instanceof SocialModels.TypingEvent) {
            this.friendRequestSubject.onNext((SocialModels.TypingEvent) event);
        } else if (event instanceof SocialModels.FriendEvent friendEvent) {
            this.friendEventSubject.onNext(friendEvent);
            // When friends haven't been requested there's no state to patch; the event is still
            // published above, and the first load builds the list from scratch.
            if (this.friendsLoaded.get()) {
                this.taskRunner.enqueue(() -> this.applyFriendEvent(friendEvent));
            }
        } else if (event instanceof SocialModels.PresenceEvent presenceEvent) {
            // The event is stored as a Presence in the friends API's cache before it is published
            // or patched.
            this.friendsApi.cachePresence(new SocialApiModels.Presence(
                    presenceEvent.getUserId(),
                    presenceEvent.getStatus(),
                    presenceEvent.getLastChange(),
                    presenceEvent.getLocation()));
            this.presenceSubject.onNext(presenceEvent);
            // Patched under the friendsState monitor so it can't interleave with a friend-event
            // patch or a reload's write.
            synchronized (this.friendsState) {
                this.friendsState.set(CardLookup.applyPresence(this.friendsState.get(), presenceEvent));
            }
        }
    }

    // --- internals ------------------------------------------------------------------------

    /** Runs a friend mutation and then re-pulls the whole friends state. */
    private CompletableFuture<Void> addFriendAction(FlowDataTasks.ThrowingRunnable action) {
        return this.taskRunner.enqueue(() -> {
            // If the action throws, the reload is skipped and the exception ends the task.
            action.run();
            this.reloadFriends();
        });
    }

    private CompletableFuture<Void> runConversationAction(FlowDataTasks.ThrowingRunnable action) {
        return this.taskRunner.enqueue(() -> {
            action.run();
            this.reloadConversations();
        });
    }

    // --- lazy initial loads ---

    private void ensureFriendsLoaded() {
        // compareAndSet makes the check-and-claim atomic: of two threads reading at once, only one
        // enqueues the reload.
        if (this.friendsLoaded.compareAndSet(false, true)) {
            this.taskRunner.enqueue(this::reloadFriends)
                    .whenComplete((ignored, failure) -> this.logLoadFailure(this.friendsLoaded, failure, "friends"));
        }
    }

    private void ensureBlockedLoaded() {
        if (this.blockedLoaded.compareAndSet(false, true)) {
            this.taskRunner.enqueue(this::reloadBlockedUsers)
                    .whenComplete((ignored, failure) -> this.logLoadFailure(this.blockedLoaded, failure, "blocked users"));
        }
    }

    private void ensureConversationsLoaded() {
        if (this.conversationsLoaded.compareAndSet(false, true)) {
            this.taskRunner.enqueue(this::reloadConversations)
                    .whenComplete((ignored, failure) -> this.logLoadFailure(this.conversationsLoaded, failure, "conversations"));
        }
    }

    private void logLoadFailure(AtomicBoolean loaded, @Nullable Throwable failure, String what) {
        if (failure == null) {
            return;
        }
        LOGGER.error("Couldn't load {}", what, failure);
        // allow a later observation to retry
        loaded.set(false);
    }

    /**
     * On an account change, refetch only what has already been loaded. Lists nobody has
     * observed yet stay unloaded and load on first use.
     */
    private void refreshLoadedState() {
        // One task reloads every requested list in turn; lists never requested are skipped.
        this.taskRunner.enqueue(() -> {
            if (this.friendsLoaded.get()) {
                this.reloadFriends();
            }
            if (this.blockedLoaded.get()) {
                this.reloadBlockedUsers();
            }
            if (this.conversationsLoaded.get()) {
                this.reloadConversations();
            }
        });
    }

    /** Patch the friends state from a realtime event, falling back to a debounced refresh. */
    private void applyFriendEvent(SocialModels.FriendEvent event) throws IOException {
        // Resolved before taking the lock, since it may throw IOException.
        String me = this.getMyUserId();

        FriendEventPatch.Outcome outcome;
        synchronized (this.friendsState) {
            // Three cases: no usable state means fall back to a debounced reload, no fetch id
            // means the patched state is ready, otherwise a user's card must be fetched first.
            outcome = FriendEventPatch.computeOutcome(this.friendsState.get(), event, me);
            if (outcome.hasNoState()) {
                this.scheduleDebouncedRefresh();
                return;
            }
            if (outcome.getFetchUserId() == null) {
                this.friendsState.set(outcome.getState());
                return;
            }
        }
        // the card the patcher needs is fetched outside the lock
        String userId = outcome.getFetchUserId();
        // The card is fetched outside the lock so these API calls don't hold the monitor that
        // socket presence patches and reloads wait on.
        SocialModels.PlayerCard card = CardLookup.createCard(userId, this.profilesApi.getProfile(userId),
                this.friendsApi.getPresence(userId), this.getSelfCard());
        synchronized (this.friendsState) {
            // re-check the state under the lock
            FriendEventPatch.Outcome current = FriendEventPatch.computeOutcome(this.friendsState.get(), event, me);
            // The state may have changed during the fetch, so the outcome is recomputed from the
            // current state and its cases are handled again before the card is applied.
            if (current.hasNoState()) {
                this.scheduleDebouncedRefresh();
            } else if (current.getFetchUserId() == null) {
                this.friendsState.set(current.getState());
            } else {
                this.friendsState.set(FriendEventPatch.applyOutcome(current.getState(), current, card));
            }
        }
    }

    /** Coalesces a burst of unpatchable events into one trailing-edge reload. */
    private void scheduleDebouncedRefresh() {
        // Only the first unpatchable event in a window schedules a timer; later ones return here
        // until the timer clears the flag.
        if (!this.debouncePending.compareAndSet(false, true)) {
            return;
        }
        DEBOUNCE_EXECUTOR.schedule(() -> {
            // The flag is cleared before the reload is enqueued, so an event that arrives during
            // the reload schedules another one instead of being lost.
            this.debouncePending.set(false);
            this.taskRunner.enqueue(this::reloadFriends);
        }, DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void reloadFriends() throws IOException {
        // The state is built from API calls outside the lock; only the write is synchronized.
        SocialModels.FriendsState next = this.buildFriendsState();
        synchronized (this.friendsState) {
            this.friendsState.set(next);
        }
    }

    private void reloadBlockedUsers() throws Exception {
        List<SocialApiModels.Block> blocks = this.blocksApi.fetchBlockedUsers();
        Set<String> ids = new HashSet<>();
        for (SocialApiModels.Block block : blocks) {
            ids.add(block.getUserId());
        }
        Map<String, SocialModels.PlayerCard> cards = this.loadCards(ids);
        List<SocialModels.BlockedUser> result = new ArrayList<>(blocks.size());
        for (SocialApiModels.Block block : blocks) {
            // Entries follow the API's order; each card is looked up by user id in the map loaded
            // above.
            result.add(new SocialModels.BlockedUser(cards.get(block.getUserId()), block.getCreatedAt()));
        }
        this.blockedUsers.set(Collections.unmodifiableList(result));
    }

    private void reloadConversations() throws Exception {
        String me = this.getMyUserId();
        List<SocialApiModels.Conversation> list = this.conversationsApi.listConversations();
        Set<String> userIds = new HashSet<>();
        List<SocialModels.Conversation> direct = new ArrayList<>();
        List<SocialModels.Conversation> groups = new ArrayList<>();
        for (SocialApiModels.Conversation raw : list) {
            SocialModels.Conversation conversation = CardLookup.toConversation(raw, me);
            // Each conversation goes into exactly one list, direct or group, according to isGroup.
            if (conversation.isGroup()) {
                groups.add(conversation);
            } else {
                direct.add(conversation);
            }
            // Members and owners of every conversation are gathered so one bulk read covers all of
            // their cards.
            userIds.addAll(raw.getMemberIds());
            if (raw.getOwnerId() != null) {
                userIds.add(raw.getOwnerId());
            }
        }
        // true makes withPresences refetch presences the bulk read reported as offline, as well as
        // the missing ones.
        this.conversationList.set(new SocialModels.Conversations(
                Collections.unmodifiableList(direct),
                Collections.unmodifiableList(groups),
                Collections.unmodifiableMap(loadUserCards(userIds, true))));
    }

    /** A conversation that appeared over the socket is refetched only if it isn't already known. */
    private void refreshConversationIfUnknown(@Nullable String conversationId) throws Exception {
        // Nothing happens until conversations have been requested or when the id is null.
        if (!this.conversationsLoaded.get() || conversationId == null) {
            return;
        }
        SocialModels.Conversations current = this.conversationList.get();
        // An id counts as known if it matches any conversation in either the direct or the group
        // list.
        boolean known = current.getDirect().stream().anyMatch(c -> c.getId().equals(conversationId))
                || current.getGroups().stream().anyMatch(c -> c.getId().equals(conversationId));
        if (!known) {
            this.reloadConversations();
        }
    }

    /**
     * Adopts the chat server module's status when it has one.
     */
    private void syncStatusFromServer() {
        OnlineStatus chatStatus = this.chatServerModule.get().getStatus();
        if (chatStatus != null) {
            // Mapped by constant name; Enum.valueOf throws IllegalArgumentException if
            // PresenceStatus has no constant with that name. A null module status leaves the local
            // value unchanged.
            this.status.set(SocialApiModels.PresenceStatus.valueOf(chatStatus.name()));
        }
    }

    private SocialModels.FriendsState buildFriendsState() throws IOException {
        String me = this.getMyUserId();
        List<String> friendIds = this.friendsApi.getFriendIds();
        List<SocialApiModels.FriendRequest> requests = this.friendsApi.getFriendRequests(
                FriendsService.FriendRequestDirection.BOTH);
        Set<String> userIds = new HashSet<>(friendIds);
        for (SocialApiModels.FriendRequest request : requests) {
            // The other party of each request: the sender when it's addressed to me, otherwise the
            // recipient. Example: a request from A to me adds A; one from me to B adds B.
            userIds.add(me.equals(request.getToUserId()) ? request.getFromUserId() : request.getToUserId());
        }
        Map<String, SocialModels.PlayerCard> cards = this.loadCards(userIds);
        List<SocialModels.PlayerCard> friends = new ArrayList<>(friendIds.size());
        for (String id : friendIds) {
            // Friends keep the order of friendIds.
            friends.add(cards.get(id));
        }
        List<SocialModels.PlayerCard> incoming = new ArrayList<>();
        List<SocialModels.PlayerCard> outgoing = new ArrayList<>();
        for (SocialApiModels.FriendRequest request : requests) {
            boolean toMe = me.equals(request.getToUserId());
            SocialModels.PlayerCard card = cards.get(toMe ? request.getFromUserId() : request.getToUserId());
            if (toMe) {
                // The card gets the request's id attached, and the request goes to incoming when
                // it's addressed to me, outgoing otherwise.
                incoming.add(CardLookup.withRequestId(card, request.getId()));
            } else {
                outgoing.add(CardLookup.withRequestId(card, request.getId()));
            }
        }
        return new SocialModels.FriendsState(
                Collections.unmodifiableList(friends),
                Collections.unmodifiableList(incoming),
                Collections.unmodifiableList(outgoing));
    }

    /** Cards for a set of ids: profiles from the profile API, presences merged live. */
    private Map<String, SocialModels.PlayerCard> loadCards(Collection<String> userIds) {
        // false keeps offline presences from the bulk read as they are.
        return this.loadUserCards(userIds, false);
    }

    private Map<String, SocialModels.PlayerCard> loadUserCards(Collection<String> userIds, boolean lastSeen) {
        // One bulk read supplies both profiles and presences for all ids.
        ProfilesService.BulkRead read = this.profilesApi.bulkRead(userIds);
        Map<String, SocialApiModels.Profile> profileMap = read.getProfiles();
        Map<String, SocialApiModels.Presence> presences = this.withPresences(userIds, read.getPresences(), lastSeen);
        CardLookup.SelfCard self = this.getSelfCard();
        // LinkedHashMap keeps the iteration order of userIds.
        Map<String, SocialModels.PlayerCard> cards = new LinkedHashMap<>();
        for (String userId : userIds) {
            cards.put(userId, CardLookup.createCard(
                    userId, profileMap.get(userId), presences.get(userId), self));
        }
        return cards;
    }

    /**
     * Presences for {@code userIds}, preferring the bulk read's {@code known} ones and fetching
     * the missing ones (and, with {@code lastSeen}, offline ones again) on {@link #SOCIAL_EXECUTOR}.
     */
    private Map<String, SocialApiModels.Presence> withPresences(Collection<String> userIds,
                                                                Map<String, SocialApiModels.Presence> known,
                                                                boolean lastSeen) {
        // Example: ids [a, b, c], known has a online and b offline. Without lastSeen only c is
        // fetched; with lastSeen b and c are.
        List<String> missing = new ArrayList<>();
        for (String userId : userIds) {
            SocialApiModels.Presence presence = known.get(userId);
            if (presence == null || (lastSeen && presence.getStatus() == SocialApiModels.PresenceStatus.OFFLINE)) {
                missing.add(userId);
            }
        }
        if (missing.isEmpty()) {
            // Nothing to fetch, so the known map itself is returned.
            return known;
        }
        // Fetched presences overwrite the known ones for the same id, replacing stale offline
        // entries.
        Map<String, SocialApiModels.Presence> result = new LinkedHashMap<>(known);
        result.putAll(this.friendsApi.getPresences(missing, SOCIAL_EXECUTOR));
        return result;
    }

    private String getMyUserId() throws IOException {
        return WishAccountSyncManager.getInstance().getUuid();
    }

    @Nullable
    private CardLookup.SelfCard getSelfCard() {
        // Without a session there is no self card, and null is passed to createCard.
        AuthenticatedUser user = this.coreApi.getSession();
        if (user == null) {
            return null;
        }
        return new CardLookup.SelfCard(user.userId.toString(),
                user.minecraftId == null ? null : user.minecraftId.toString(), user.minecraftUsername);
    }
}
