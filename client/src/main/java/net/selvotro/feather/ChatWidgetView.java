/*
 * Runs the chat panel of the social screen: a contact list (or user-search results), a header, a
 * virtualized message history and a compose box, all rebuilt from fields that the service streams
 * update. Conversation, friend, message, typing and search streams are observed on the UI
 * scheduler and write into the fields `conversations`, `friends`, `threads` and `typingUsers`.
 * Each write then triggers one of the refresh methods. History is cached per conversation in a
 * ChatThread, fetched page by page and trimmed batch by batch, while sends either go to an
 * existing conversation or create one for a pending direct-chat user. The widget can also be
 * dragged, and its drag offset is static, so it is shared by every instance.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.appliedenergistics.yoga.YogaEdge;
import org.jetbrains.annotations.Nullable;
import net.selvotro.feather.SocialModels.ChatMessage;
import net.selvotro.feather.SocialModels.Conversation;
import net.selvotro.feather.SocialModels.FriendsState;
import net.selvotro.feather.SocialModels.IncomingMessage;
import net.selvotro.feather.SocialModels.SentMessage;

import static net.selvotro.feather.SocialApiModels.PresenceStatus.OFFLINE;

@ProfileClass
final class ChatWidgetView extends Box {

    private static final String CHAT_WIDGET_LAYOUT = "dawn:ui/social/chat-widget.xml";
    private static final String CHAT_CONTACT_LAYOUT = "dawn:ui/social/chat-contact.xml";
    private static final String CHAT_CONTACT_GHOST_LAYOUT = "dawn:ui/social/chat-contact-ghost.xml";
    private static final String CHAT_MESSAGE_LAYOUT = "dawn:ui/social/chat-message.xml";
    private static final String CHAT_MESSAGE_GHOST_LAYOUT = "dawn:ui/social/chat-message-ghost.xml";
    private static final String TYPING_LAYOUT = "dawn:ui/social/typing.xml";
    private static final String MEMBER_LAYOUT = "dawn:ui/social/member.xml";
    private static final String CONFIRM_LEAVE_LAYOUT = "dawn:ui/social/confirm-leave.xml";
    /**
     * Messages longer than this are refused by sendMessage and flagged by sendTypingNotice. The
     * textarea itself accepts up to MAX_TEXTAREA_LENGTH, so the error can actually appear.
     */
    private static final int MAX_MESSAGE_LENGTH = 3000;
    private static final int MAX_TEXTAREA_LENGTH = 10000;
    /**
     * Gap kept between the caret and the edges of the compose scroll view by ensureCaretVisible.
     */
    private static final float SCROLL_PADDING = 10;
    /**
     * Row cap applied by trimMessages when a live message arrives while the list is stuck to the
     * bottom.
     */
    private static final int MAX_RENDERED_MESSAGES = 300;
    /**
     * Fixed row heights handed to VirtualList through getMessageRowHeight; placeholder rows use
     * GHOST_ROW_HEIGHT, every real message uses ROW_HEIGHT.
     */
    private static final float ROW_HEIGHT = 62;
    private static final float GHOST_ROW_HEIGHT = 66;
    /**
     * Movement distance before a press turns into a drag, divided by the UI scale in moveDrag.
     */
    private static final float DRAG_THRESHOLD = 5;
    private static final int SEARCH_FONT_SIZE = 16;
    /**
     * Also used as the result limit for user searches.
     */
    private static final int LATEST_PAGE_SIZE = 50;
    private static final int OLDER_PAGE_SIZE = 50;
    /**
     * Minimum spacing between the service calls made by sendTypingNotice.
     */
    private static final long TYPING_NOTIFY_INTERVAL_MS = 3000L;
    private static final long TYPING_EXPIRY_SECONDS = 5;
    /**
     * Scroll offset from the top below which onScroll asks for the next older page.
     */
    private static final float SCROLL_LOAD_THRESHOLD = 40;
    /**
     * Accepts a colon-wrapped token of 1 to 64 lowercase letters, digits, '_', '+' or '-';
     * tryReplaceShortcode uses it to decide whether to fall back to Emojis.search.
     */
    private static final Pattern EMOJI_SHORTCODE_PATTERN = Pattern.compile("^:[a-z0-9_+-]{1,64}:$");
    /**
     * Placeholder rows shown while a page loads; they are recognised by reference (==), so their
     * field values never matter.
     */
    private static final ChatMessage GHOST_MESSAGE_TOP = new ChatMessage("ghost-1", "", "", null);
    private static final ChatMessage GHOST_MESSAGE_BOTTOM = new ChatMessage("ghost-2", "", "", null);
    // Offset of the widget from its layout position, changed by dragging.
    private static float dragOffsetX;
    /**
     * Static, so the dragged position is shared by all instances and survives the widget being
     * rebuilt until setOpen(false) resets it to zero.
     */
    private static float dragOffsetY;

    private final SocialScreen page;
    private final SocialDataService chatService;
    private final LanguageService localizer;

    private final Box contactList;
    private final Box topPanel;
    private final Box topImage;
    private final ImageElement topFace;
    private final Box topLine;
    private final TextElement topText;
    private final TextElement bottomLine;
    private final Box buttons;
    private final Box history;
    private final ScrollView messageContainer;
    /**
     * Renders the selected thread's messages, plus ghost rows while loading, via buildMessageRow
     * and getMessageRowHeight.
     */
    private final VirtualList<ChatMessage> messageList;
    private final Box safetyWarning;
    private final TextElement safetyText;
    private final ScrollView memberList;
    private final Box memberItems;
    private final Box scrollToBottom;
    private final Box noChats;
    private final MultilineTextInput messageInput;
    private final ScrollView messageScrollView;
    private final Box emojiButton;
    private final TextElement messageError;
    private final TextInput searchInput;
    /**
     * Only attached to the input tree between startDrag and endDrag, so pointer moves outside a
     * drag are never seen.
     */
    private final FlowEventProcessor.PointerTracker dragListener = new FlowEventProcessor.PointerTracker() {
        @Override
        public void onPointerMove(float mouseX, float mouseY) {
            ChatWidgetView.this.moveDrag(mouseX, mouseY);
        }

        @Override
        public void onPointerRelease(float mouseX, float mouseY) {
            ChatWidgetView.this.endDrag();
        }
    };

    /**
     * Receives every search-box value; the debounced pipeline built in the constructor turns them
     * into SearchResult items.
     */
    private final PublishSubject<String> searchSubject = PublishSubject.create();
    /**
     * Message cache keyed by conversation id; entries are created on first request or send and are
     * trimmed, not removed, when a conversation is unselected.
     */
    private final Map<String, ChatThread> threads = new HashMap<>();
    /**
     * Conversation id to the ids of users currently shown as typing, in arrival order; emptied by
     * the expiry timers and by incoming messages from those users.
     */
    private final Map<String, Set<String>> typingUsers = new HashMap<>();
    /**
     * Owns every live expiry timer so that disposing the widget clears them all.
     */
    private final CompositeDisposable typingTimers = new CompositeDisposable();
    /**
     * Expiry timer per conversation/sender pair, keyed as conversationId + "\n" + senderId, so a
     * renewed typing event can replace the earlier timer.
     */
    private final Map<String, Disposable> typingExpiryTimers = new HashMap<>();

    /**
     * EMPTY is compared by reference and means no snapshot has arrived yet; contact rows then show
     * placeholders and the no-chats notice stays hidden.
     */
    private SocialModels.Conversations conversations = SocialModels.Conversations.EMPTY;
    /**
     * While this is still EMPTY, updateSafetyWarning never shows the warning.
     */
    private FriendsState friends = FriendsState.EMPTY;
    /**
     * Filled asynchronously by loadCurrentUserCard; used as the sender card of locally added sent
     * messages and as a fallback in resolveUser.
     */
    private @Nullable SocialModels.PlayerCard myCard;
    /**
     * selectedUser is set only for a user who has no direct conversation yet (a pending chat);
     * select() clears it, so the header and send routing treat a non-null selectedUser first.
     */
    private @Nullable String selectedConversationId;
    private @Nullable SocialModels.PlayerCard selectedUser;
    /**
     * Starts true; setOpen changes it, and notifySelection reports no conversation while it is
     * false.
     */
    private boolean open = true;
    private boolean membersShown;
    private String searchQuery = "";
    private @Nullable List<SocialModels.PlayerCard> searchResults;
    /**
     * Timestamp in epoch milliseconds of the last throttled call in sendTypingNotice; shared
     * across all conversations.
     */
    private long lastTypingSent;
    
    /**
     * Non-null from a press on a draggable area until release; doubles as the guard against
     * starting a second drag.
     */
    private @Nullable FlowEventProcessor dragProcessor;
    private float dragStartX;
    private float dragStartY;
    private float dragStartOffsetX;
    private float dragStartOffsetY;
    /**
     * Becomes true only after the pointer passes the drag threshold; until then the press may
     * still be a click.
     */
    private boolean dragging;

    /**
     * Binds template nodes first, then builds the list and inputs, wires clicks and drag, and
     * renders once with empty data. Stream subscriptions are attached last, inside register, so
     * they live only as long as that registration.
     */
    ChatWidgetView(SocialScreen page) {
        super("Chat Widget");
        this.page = page;
        chatService = page.getConnection();
        localizer = GuiceServices.getInstance(LanguageService.class);

        // Every getNode lookup below must name an element present in this template.
        final var names = UiLoader.loadTemplate("wish:ui/social/chat-widget.xml").instantiate(this);
        contactList = names.getNode("contactItems", Box.class);
        topPanel = names.getNode("topPanel", Box.class);
        topImage = names.getNode("topImage", Box.class);
        topFace = names.getNode("topFace", ImageElement.class);
        topLine = names.getNode("topLine", Box.class);
        topText = names.getNode("topText", TextElement.class);
        bottomLine = names.getNode("bottomLine", TextElement.class);
        buttons = names.getNode("buttons", Box.class);
        history = names.getNode("history", Box.class);
        messageContainer = names.getNode("messages", ScrollView.class);
        safetyWarning = names.getNode("safetyWarning", Box.class);
        safetyText = names.getNode("safetyText", TextElement.class);
        memberList = names.getNode("memberList", ScrollView.class);
        memberItems = names.getNode("memberItems", Box.class);
        scrollToBottom = names.getNode("scrollToBottom", Box.class);
        noChats = names.getNode("noChats", Box.class);
        UiFactory.applyIconGlyph(names.getNode("scrollToBottomIcon", TextElement.class), '\uf0d7');

        // Items are built lazily by buildMessageRow with heights from getMessageRowHeight; scroll
        // positions are reported to onScroll.
        messageList = new VirtualList<>(messageContainer, this::buildMessageRow, this::getMessageRowHeight, true,
                true);
        // Starting stuck to the bottom keeps the newest message in view as the first page arrives.
        messageList.setStickToBottom(true);
        messageList.setScrollListener(this::onScroll);

        // Each keystroke goes to onSearchQueryChanged, which feeds the debounced search pipeline.
        searchInput = page.createTextInput("chat.searchPlaceholder", SEARCH_FONT_SIZE, null, this::onSearchQueryChanged);
        SocialScreen.addChild(names.getNode("contactSearchSlot", Box.class), searchInput);

        // Wires sendMessage, sendTypingNotice (which receives the current text) and
        // tryReplaceShortcode into the compose input, with a 10000-character cap.
        messageInput = page.configureTextInput(new MultilineTextInput(false), "chat.textareaPlaceholder",
                MAX_TEXTAREA_LENGTH, this::sendMessage, this::sendTypingNotice, this::tryReplaceShortcode);
        messageScrollView = names.getNode("messageScroll", ScrollView.class);
        messageScrollView.getScrollContent().addChild(messageInput);
        // Keeps the caret within the surrounding scroll view as the text grows or the caret moves.
        messageInput.setCaretListener((MultilineTextInput.CaretListener) this::ensureCaretVisible);
        emojiButton = names.getNode("emojiButton", Box.class);
        UiFactory.applyIconGlyph(names.getNode("emojiIcon", TextElement.class), '\uf118');
        SocialUiHelper.onClick(emojiButton, this::openEmojiPicker);
        messageError = names.getNode("messageError", TextElement.class);
        messageError.setShown(false);

        bindDragEvents();

        // Closing also resets the drag offset, through setOpen(false).
        SocialUiHelper.onClick(names.getNode("close", ImageElement.class), () -> {
            page.closeChat();
            setOpen(false);
        });
        SocialUiHelper.onClick(scrollToBottom, () -> {
            page.closeChat();
            scrollToLatest();
        });

        loadCurrentUserCard();

        // First render happens while conversations is still EMPTY, so the contact list shows
        // placeholder rows.
        refreshView();

        register(d -> {
            // All stream callbacks are moved onto this scheduler, so every field in this class is
            // only mutated there.
            final var ui = getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP);

            // On disposal, clear() disposes the pending expiry timers before the maps that refer
            // to them are emptied.
            d.add(Disposable.fromAction(() -> {
                typingTimers.clear();
                typingExpiryTimers.clear();
                typingUsers.clear();
            }));

            Disposables.track(chatService.conversationsStream()
                            .observeOn(ui)
                            .subscribe(this::onConversationsChanged),
                    d);
            Disposables.track(chatService.friendsStateStream()
                            .observeOn(ui)
                            .subscribe(this::onFriendsChanged),
                    d);
            Disposables.track(chatService.incomingMessages()
                            .observeOn(ui)
                            .subscribe(this::onMessageReceived),
                    d);
            // Each TypingEvent from this stream is handled by onTypingStarted, which marks its
            // sender as typing.
            Disposables.track(chatService.friendRequestEvents()
                            .observeOn(ui)
                            .subscribe(this::onTypingStarted),
                    d);
            // Waits for 200 ms without input, ignores queries of 2 characters or fewer, and lets
            // switchMapSingle drop an older in-flight search when a newer query arrives. Failures
            // become an empty result for that query, so the stream keeps running. Example: typing
            // "ale" and then "alex" within 200 ms searches only "alex".
            Disposables.track(searchSubject.debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation())
                            .filter(q -> q.length() > 2)
                            .switchMapSingle(query -> Single.fromCompletionStage(
                                            chatService.searchUsers(query, false, LATEST_PAGE_SIZE))
                                    .map(users -> new SearchResult(query, users))
                                    .onErrorReturnItem(new SearchResult(query, Collections.emptyList())))
                            .observeOn(ui)
                            .subscribe(this::onSearchResult),
                    d);
        });
    }

    /**
     * Closing zeroes the static drag offset before hiding, so the widget reopens at its layout
     * position. notifySelection then reports null while closed.
     */
    void setOpen(boolean open) {
        this.open = open;
        if (!open) {
            dragOffsetX = 0;
            dragOffsetY = 0;
            applyPosition();
        }
        setShown(open);
        page.setChatOpen(open);
        notifySelection();
    }

    /**
     * Opens the widget if needed, then selects the user's existing direct conversation. If there
     * is none, it enters a pending state with selectedUser set and no conversation id; the first
     * send creates the conversation, and onConversationsChanged or onMessageSent switches to it.
     */
    void openDirectChat(SocialModels.PlayerCard user) {
        if (!open) {
            setOpen(true);
        }

        final var conversation = findConversationWithUser(user.getId());
        if (conversation == null) {
            selectedUser = user;
            selectedConversationId = null;
            membersShown = false;
            notifySelection();
            refreshView();
            return;
        }

        // Reopening is fire-and-forget; select runs immediately and does not wait for the request
        // to finish.
        if (conversation.isClosed()) {
            page.runAction(chatService.setConversationClosed(conversation.getId(), false),
                    null,
                    null,
                    null);
        }

        select(conversation.getId());
    }

    /**
     * Switching to a different conversation trims the previous thread, re-enables stick-to-bottom
     * and clears the compose box. Reselecting the same id keeps all of that but still refreshes.
     * requestHistory is a no-op when the thread is already loaded or loading.
     */
    private void select(String conversationId) {
        selectedUser = null;
        final var same = conversationId.equals(selectedConversationId);
        if (!same)
            unloadConversation(selectedConversationId);
        selectedConversationId = conversationId;
        if (!same) {
            membersShown = false;
            messageList.setStickToBottom(true);
            SocialScreen.setInputValue(messageInput, "");
            // With an empty value this only hides the length error; sendTypingNotice sends nothing
            // for empty text.
            sendTypingNotice("");
        }
        notifySelection();
        requestHistory(conversationId);
        refreshView();
    }

    private void clearSelection() {
        unloadConversation(selectedConversationId);
        selectedConversationId = null;
        selectedUser = null;
        notifySelection();
        refreshView();
    }

    private void notifySelection() {
        page.selectConversation(open ? selectedConversationId : null);
    }

    /**
     * The result lands asynchronously; until then the code falls back to resolveUser for the
     * current user.
     */
    private void loadCurrentUserCard() {
        page.runAction(chatService.loadUserCard("me"),
                null,
                null,
                value -> myCard = value);
    }

    /**
     * A pending user is switched to the new conversation as soon as it appears in a snapshot. A
     * selected conversation that vanished is deselected, except when the snapshot is the EMPTY
     * sentinel, which does not clear the selection.
     */
    private void onConversationsChanged(SocialModels.Conversations value) {
        conversations = value;
        if (selectedUser != null) {
            final var created = findConversationWithUser(selectedUser.getId());
            if (created != null) {
                select(created.getId());
                return;
            }
        }
        if (selectedConversationId != null && findConversation(selectedConversationId) == null
                && value != SocialModels.Conversations.EMPTY) {
            selectedConversationId = null;
            notifySelection();
        }
        refreshView();
    }

    private void onFriendsChanged(FriendsState value) {
        friends = value;
        updateHeader();
        updateSafetyWarning();
    }

    /**
     * A message from a user marked as typing removes that mark at once; the expiry timer still
     * fires later and finds nothing to remove. Messages for threads whose history was never
     * requested are ignored. Messages that arrive while the first page is loading are appended and
     * later kept after the page.
     */
    private void onMessageReceived(IncomingMessage message) {
        final var users = typingUsers.get(message.getConversationId());
        if (users != null && users.remove(message.getSenderId())) {
            refreshTypingAndContacts();
        }
        final var thread = threads.get(message.getConversationId());
        if (thread == null || (!thread.loaded && !thread.loading)) {
            return;
        }
        final var chatMessage = new ChatMessage(
                message.getId(),
                message.getSentAt(),
                message.getBody(),
                resolveUser(message.getSenderId()));
        appendMessage(message.getConversationId(), chatMessage);
    }

    /**
     * The current user's own events are skipped, so the user never sees their own typing
     * indicator.
     */
    private void onTypingStarted(SocialModels.TypingEvent event) {
        if (event.getSenderId().equals(page.getUserId())) {
            return;
        }
        final var users = typingUsers.computeIfAbsent(event.getConversationId(),
                ignored -> new LinkedHashSet<>());
        users.add(event.getSenderId());
        refreshTypingAndContacts();

        // The typing indicator expires unless renewed.
        final var key = event.getConversationId() + "\n" + event.getSenderId();
        // CompositeDisposable.remove disposes the old timer, so each repeated event restarts the
        // 5-second window instead of stacking timers.
        final var previous = typingExpiryTimers.remove(key);
        if (previous != null) {
            typingTimers.remove(previous);
        }
        // The timer runs on RxJava's computation scheduler; observeOn brings the cleanup back to
        // the UI scheduler.
        final var disposable = Observable.timer(TYPING_EXPIRY_SECONDS, TimeUnit.SECONDS)
                .observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
                .subscribe(ignored -> {
                    final var done = typingExpiryTimers.remove(key);
                    if (done != null) {
                        // delete() only detaches the finished timer without disposing it again.
                        typingTimers.delete(done);
                    }
                    final var active = typingUsers.get(event.getConversationId());
                    if (active != null && active.remove(event.getSenderId())) {
                        refreshTypingAndContacts();
                    }
                });
        typingTimers.add(disposable);
        typingExpiryTimers.put(key, disposable);
    }

    /**
     * The thread is created here when missing, and the loading flag keeps a second request from
     * starting. The result is passed back through page.runWhenReady. The caller's later refresh
     * shows ghost rows, because loading is already true.
     */
    private void requestHistory(String conversationId) {
        final var thread = threads.computeIfAbsent(conversationId, ignored -> new ChatThread());
        if (thread.loaded || thread.loading) {
            return;
        }
        thread.loading = true;
        chatService.loadMessagePage(conversationId, LATEST_PAGE_SIZE, null)
                .whenComplete((historyPage, failure) -> page.runWhenReady(
                        () -> onHistoryLoaded(conversationId, historyPage, failure, false)));
    }

    /**
     * Only the selected thread can page backwards, and only once its first page is in, with no
     * load running and an older token available. The id is captured so that a late result is
     * applied to the right thread even after the selection has changed.
     */
    private void requestOlderHistory() {
        final var conversationId = selectedConversationId;
        final var thread = conversationId == null ? null : threads.get(conversationId);
        if (thread == null || !thread.loaded || thread.loading || thread.olderToken == null) {
            return;
        }
        thread.loading = true;
        // Re-renders immediately so ghost rows appear at the top while the older page loads.
        refreshMessageList();
        chatService.loadMessagePage(conversationId, OLDER_PAGE_SIZE, thread.olderToken)
                .whenComplete((historyPage, failure) -> page.runWhenReady(
                        () -> onHistoryLoaded(conversationId, historyPage, failure, true)));
    }

    /**
     * On failure only the loading flag is cleared. A first-page failure leaves loaded false, so
     * the next select retries; an older-page failure keeps the token, so scrolling up can retry.
     */
    private void onHistoryLoaded(String conversationId, @Nullable SocialModels.HistoryPage historyPage, @Nullable Throwable failure, boolean older) {
        if (failure != null) {
            final var thread = threads.get(conversationId);
            if (thread == null) {
                return;
            }
            thread.loading = false;
            if (conversationId.equals(selectedConversationId)) {
                refreshMessageList();
            }
            return;
        }
        applyHistoryPage(conversationId, historyPage, older);
    }

    /**
     * Merges a page into the thread while skipping ids already present; page messages go before
     * the cached ones in both branches. A newest page resets the batch list to one batch covering
     * everything; an older page adds a batch at the front that counts only its new messages.
     * Example: 3 live messages are cached and a 50-message page repeats one of them, giving 49 + 3
     * = 52 messages and added = 49.
     */
    private void applyHistoryPage(String conversationId, @Nullable SocialModels.HistoryPage historyPage, boolean older) {
        final var thread = threads.get(conversationId);
        if (thread == null) {
            return;
        }
        thread.loading = false;
        // Set even when historyPage is null, so an empty response still ends the loading state and
        // lets live messages through.
        thread.loaded = true;
        if (historyPage != null) {
            final var messages = new ArrayList<ChatMessage>(historyPage.getMessages().size() + thread.messages.size());
            for (final var message : historyPage.getMessages()) {
                if (thread.messageIds.add(message.getId())) {
                    messages.add(message);
                }
            }
            if (older) {
                messages.addAll(thread.messages);
            } else {
                for (final var message : thread.messages) {
                    messages.add(message);
                }
            }
            // Counts only the page messages that survived the id check, which is exactly the
            // number of messages the new front batch contributes.
            final var added = messages.size() - thread.messages.size();
            thread.messages = messages;
            thread.olderToken = historyPage.getOlderPageToken();
            if (older) {
                thread.batches.add(0, new MessageBatch(added, historyPage.getOlderPageToken()));
            } else {
                thread.batches.clear();
                thread.batches.add(new MessageBatch(messages.size(), historyPage.getOlderPageToken()));
            }
        }
        if (conversationId.equals(selectedConversationId)) {
            refreshMessageList();
        }
    }

    /**
     * Messages with a known id are dropped as duplicates; those with a null id are always
     * appended. The newest batch's count grows, so trimming later removes the right range.
     * Trimming happens only when stuck to the bottom. Example: batches of 50 and 251 hold 301
     * messages; 301 exceeds 300, so the 50-message batch is dropped, leaving 251.
     */
    private void appendMessage(String conversationId, ChatMessage message) {
        final var thread = threads.computeIfAbsent(conversationId, ignored -> new ChatThread());
        if (message.getId() != null && !thread.messageIds.add(message.getId())) {
            return;
        }
        thread.messages.add(message);
        if (thread.batches.isEmpty()) {
            // Covers a thread that has no history batch yet, such as one created by onMessageSent.
            thread.batches.add(new MessageBatch(0, null));
        }
        thread.batches.get(thread.batches.size() - 1).count++;
        if (conversationId.equals(selectedConversationId)) {
            if (messageList.isStickToBottom()) {
                trimMessages(thread, MAX_RENDERED_MESSAGES);
            }
            refreshMessageList();
        }
    }

    /**
     * Blank text is ignored, and the length limit is checked on the untrimmed text. The input is
     * cleared before the request completes. A pending user gets a direct message by user id, a
     * group gets a conversation message, and any other conversation sends a direct message to its
     * first member id.
     */
    private void sendMessage() {
        final var value = SocialScreen.getIconValue(messageInput).trim();
        if (value.isEmpty() || SocialScreen.getIconValue(messageInput).length() > MAX_MESSAGE_LENGTH) {
            return;
        }
        SocialScreen.setInputValue(messageInput, "");
        sendTypingNotice("");
        messageList.setStickToBottom(true);
        final var user = selectedUser;
        final var conversation = selectedConversationId == null ? null : findConversation(selectedConversationId);
        if (user != null) {
            page.runAction(chatService.sendDirectMessage(user.getId(), value),
                    null,
                    null,
                    sent -> onMessageSent(sent, value));
            return;
        }
        if (conversation != null && conversation.isGroup()) {
            page.runAction(chatService.sendMessage(conversation.getId(), value),
                    null,
                    null,
                    sent -> onMessageSent(sent, value));
            return;
        }
        if (conversation == null || conversation.getMemberIds().isEmpty()) {
            return;
        }
        page.runAction(chatService.sendDirectMessage(conversation.getMemberIds().get(0), value),
                null,
                null,
                sent -> onMessageSent(sent, value));
    }

    /**
     * The sent message is added locally with the current time as an ISO-8601 string. A matching
     * live echo is later dropped by the id check in appendMessage. A new thread is marked loaded
     * so that later incoming messages are not ignored. For a pending user, the conversation is
     * selected here if the snapshot already lists it; otherwise onConversationsChanged does it.
     */
    private void onMessageSent(SentMessage sent, String value) {
        final var conversationId = sent.getConversationId();
        if (conversationId == null) {
            return;
        }
        if (!threads.containsKey(conversationId)) {
            final var thread = new ChatThread();
            thread.loaded = true;
            threads.put(conversationId, thread);
        }
        final var sender = myCard != null ? myCard : resolveUser(page.getUserId());
        appendMessage(
                conversationId,
                new ChatMessage(sent.getId(), Instant.now().toString(), value, sender));
        if (selectedUser != null && findConversation(conversationId) != null) {
            select(conversationId);
        }
    }

    /**
     * Called with the current compose text. It shows the length error while the text exceeds 3000
     * characters. For non-empty text in a selected conversation it calls markConversationRead at
     * most once every 3000 ms; the timestamp is shared, so switching conversations does not reset
     * the throttle.
     */
    private void sendTypingNotice(String value) {
        final var error = value.length() > MAX_MESSAGE_LENGTH;
        messageError.setShown(error);
        if (error) {
            SocialUiHelper.setTextValue(messageError, "3000 chars max!");
        }

        final var now = System.currentTimeMillis();
        if (value.isEmpty()
                || selectedConversationId == null
                || now - lastTypingSent < TYPING_NOTIFY_INTERVAL_MS) {
            return;
        }
        lastTypingSent = now;
        page.runAction(chatService.markConversationRead(selectedConversationId),
                null,
                null,
                null);
    }

    /**
     * Clearing searchResults makes the list show placeholders until the matching result arrives;
     * short queries are filtered in the pipeline, not here.
     */
    private void onSearchQueryChanged(String value) {
        searchQuery = value;
        searchResults = null;
        searchSubject.onNext(value);
        refreshContacts();
    }

    /**
     * Results for any query other than the current text are stale and dropped, for example a slow
     * "ale" result arriving after the text became "al".
     */
    private void onSearchResult(SearchResult result) {
        if (!result.getQuery().equals(searchQuery)) {
            return;
        }
        searchResults = result.getCards();
        refreshContacts();
    }

    /**
     * Rebuilds every row on each call. Queries longer than 2 characters replace the list with
     * search results. A pending direct-chat user is listed first as the active row, with a no-op
     * select action.
     */
    private void refreshContacts() {
        contactList.clearChildren();
        if (searchQuery.length() > 2) {
            showSearchResults();
            return;
        }
        if (conversations == SocialModels.Conversations.EMPTY) {
            contactList.addChild(SocialUiHelper.parseMarkup("wish:ui/social/chat-contact-ghost.xml").getRoot());
            contactList.addChild(SocialUiHelper.parseMarkup("wish:ui/social/chat-contact-ghost.xml").getRoot());
            return;
        }

        if (selectedUser != null) {
            final var user = selectedUser;
            contactList.addChild(buildContactRow(
                    SocialUiHelper.cardDisplayName(user),
                    user,
                    false,
                    true,
                    null,
                    () -> {
                    },
                    null));
        }

        for (var conversation : getSortedConversations()) {
            if (conversation.isGroup()) {
                contactList.addChild(buildGroupContactRow(conversation));
            } else {
                contactList.addChild(buildDirectContactRow(conversation));
            }
        }
    }

    /**
     * A null result list means a search is pending. Presence is shown only for users who are
     * online or already have a direct conversation. Choosing a result clears the search first and
     * then opens the chat.
     */
    private void showSearchResults() {
        if (searchResults == null) {
            contactList.addChild(SocialUiHelper.parseMarkup("wish:ui/social/chat-contact-ghost.xml").getRoot());
            contactList.addChild(SocialUiHelper.parseMarkup("wish:ui/social/chat-contact-ghost.xml").getRoot());
            return;
        }
        if (searchResults.isEmpty()) {
            final var empty = new Box("No Contacts");
            empty.getStyleSet().addName("no-contacts");
            empty.addChild(new TextElement(FlowTranslator.translateComponent("chat.search.noResults")));
            contactList.addChild(empty);
            return;
        }
        for (var user : searchResults) {
            final var direct = findConversationWithUser(user.getId());
            final var showPresence = user.getStatus() != OFFLINE || direct != null;
            final var active = isSelectedUser(user.getId());
            contactList.addChild(buildContactRow(
                    SocialUiHelper.cardDisplayName(user),
                    showPresence ? user : copyUserWithoutPresence(user),
                    false,
                    active,
                    direct == null ? null : direct.getId(),
                    () -> {
                        SocialScreen.setInputValue(searchInput, "");
                        onSearchQueryChanged("");
                        openDirectChat(user);
                    },
                    (mouseX, mouseY) -> showContactMenu(user, null, mouseX, mouseY)));
        }
    }

    /**
     * Includes every group, but only direct conversations that are open and have at least one
     * member, which buildDirectContactRow relies on when it reads the first member. The list is
     * sorted by the text of updatedAt, descending; String.valueOf turns a null into "null" so the
     * comparator never throws.
     */
    private List<Conversation> getSortedConversations() {
        final var list = new ArrayList<Conversation>();
        for (var item : conversations.getGroups()) {
            list.add(item);
        }
        for (var item : conversations.getDirect()) {
            if (!item.isClosed() && !item.getMemberIds().isEmpty()) {
                list.add(item);
            }
        }
        list.sort((a, b) -> String.valueOf(b.getUpdatedAt()).compareTo(String.valueOf(a.getUpdatedAt())));
        return list;
    }

    private SceneNode buildGroupContactRow(Conversation conversation) {
        final var conversationId = conversation.getId();
        final var row = buildContactRow(
                getConversationTitle(conversation),
                null,
                true,
                conversationId.equals(selectedConversationId),
                conversationId,
                () -> select(conversationId),
                (mouseX, mouseY) -> showGroupMenu(conversation, mouseX, mouseY));
        return row;
    }

    private SceneNode buildDirectContactRow(Conversation conversation) {
        // Direct conversations are shown through their first member id.
        final var user = resolveUser(conversation.getMemberIds().get(0));
        final var conversationId = conversation.getId();
        final var row = buildContactRow(
                SocialUiHelper.cardDisplayName(user),
                user,
                false,
                conversationId.equals(selectedConversationId),
                conversationId,
                () -> select(conversationId),
                (mouseX, mouseY) -> showContactMenu(user, conversation, mouseX, mouseY));
        return row;
    }

    /**
     * Builds one contact row from the contact template. Active rows get no click handler, so
     * clicking the current chat does nothing. For groups, the typing indicator shows when anyone
     * in the conversation is typing; for direct rows, only when that contact is typing.
     */
    private SceneNode buildContactRow(
            String topLine,
            @Nullable SocialModels.PlayerCard user,
            boolean group,
            boolean active,
            @Nullable String conversationId,
            Runnable onSelect,
            @Nullable SocialUiHelper.PointerAction onMenu) {
        final var row = SocialUiHelper.parseMarkup("wish:ui/social/chat-contact.xml");
        final var box = (Box) row.getRoot();
        final var image = row.getNode("image", Box.class);
        final var imageIcon = row.getNode("imageIcon", TextElement.class);
        final var face = row.getNode("face", ImageElement.class);
        final var top = row.getNode("top", TextElement.class);
        final var bottom = row.getNode("bottom", TextElement.class);
        SocialUiHelper.setTextValue(top, topLine);
        UiFactory.setClassEnabled(box, "active", active);
        if (group) {
            UiFactory.applyIconGlyph(imageIcon, '\uf500');
            face.setShown(false);
            final var conversation = conversationId == null ? null : findConversation(conversationId);
            final var members = conversation == null ? 0 : conversation.getMemberIds().size();
            SocialUiHelper.setTextValue(bottom, localizer.translate("chat.memberCounter", String.valueOf(members)));
        } else if (user != null) {
            UiFactory.applyIconGlyph(imageIcon, '\uf007');
            SocialUiHelper.loadFace(face, user.getMinecraftId());
            SocialUiHelper.setStatusStyle(image, user.getStatus());
            updateContactStatus(bottom, user);
        }
        if (conversationId != null && hasTypingUsers(conversationId, group ? null : user)) {
            image.addChild(SocialUiHelper.parseMarkup("wish:ui/social/typing.xml").getRoot());
        }
        if (!active) {
            SocialUiHelper.onClick(box, () -> {
                page.closeChat();
                onSelect.run();
            });
        }
        if (onMenu != null) {
            SocialUiHelper.onClickAt(box, onMenu);
        }
        return box;
    }

    /**
     * Order of precedence: a non-empty location, then "last online" for offline users with a
     * parseable last-change time, then the status text with its style class, else the plain status
     * text, or an empty string when the status is null.
     */
    private void updateContactStatus(TextElement bottom, SocialModels.PlayerCard user) {
        final var status = user.getStatus();
        final var offline = status == null || status == OFFLINE;
        if (user.getLocation() != null && !user.getLocation().isEmpty()) {
            SocialUiHelper.setTextValue(bottom, user.getLocation());
            return;
        }
        final var lastChange = SocialUiHelper.parseTimestamp(user.getLastChange());
        if (offline && lastChange != null) {
            bottom.getStyleSet().addName("last-online");
            // The date is added only when the last change was not today.
            final var date = SocialUiHelper.isToday(lastChange) ? "" : " " + SocialUiHelper.formatDate(lastChange) + " ";
            SocialUiHelper.setTextValue(bottom,
                    FlowTranslator.translate("chat.contact.lastOnlineText")
                            + " "
                            + date
                            + " "
                            + SocialUiHelper.formatTime(lastChange, page.isEnabled()));
            return;
        }
        if (status != null && !offline) {
            bottom.getStyleSet().addName("text-" + SocialUiHelper.statusClass(status));
            bottom.setContent(FlowTranslator.translateComponent(SocialUiHelper.statusMessageKey(status)));
            return;
        }
        SocialUiHelper.setTextValue(bottom, status == null ? "" : FlowTranslator.translate(SocialUiHelper.statusMessageKey(status)));
    }

    /**
     * Keeps the identity fields and friend-request id but nulls the status and the two fields
     * after it, so the row shows neither a status style nor a status text.
     */
    private SocialModels.PlayerCard copyUserWithoutPresence(SocialModels.PlayerCard user) {
        return new SocialModels.PlayerCard(
                user.getId(),
                user.getMinecraftId(),
                user.getMinecraftName(),
                null,
                null,
                null,
                user.getFriendRequestId());
    }

    /**
     * The close option is offered only when a direct conversation exists; blocking reports success
     * with the user's display name.
     */
    private void showContactMenu(SocialModels.PlayerCard user, @Nullable Conversation conversation, float x, float y) {
        final var menu = new ContextMenu(x, y)
                .addOption(FlowTranslator.translateComponent("friend.contextMenu.sendMessage"), () -> openDirectChat(user))
                .addOption(
                        FlowTranslator.translateComponent("chat.contextMenu.blockUser"),
                        () -> page.runAction(chatService.blockUser(user.getId()),
                                "chat.userBlockedSuccess",
                                SocialUiHelper.cardDisplayName(user),
                                null));
        if (conversation != null) {
            menu.addOption(
                    FlowTranslator.translateComponent("chat.contextMenu.closeConversation"),
                    () -> closeDirectConversation(conversation, user));
        }
        page.showModal(menu);
    }

    private void showGroupMenu(Conversation conversation, float x, float y) {
        final var menu = new ContextMenu(x, y)
                .addOption(FlowTranslator.translateComponent("friend.contextMenu.sendMessage"), () -> select(conversation.getId()))
                .addOption(FlowTranslator.translateComponent("chat.leaveGroup"), () -> showLeaveGroupDialog(conversation));
        page.showModal(menu);
    }

    /**
     * The selection is cleared only after the request succeeds, and only if this conversation is
     * still selected then.
     */
    private void closeDirectConversation(Conversation conversation, SocialModels.PlayerCard user) {
        page.runAction(chatService.setConversationClosed(conversation.getId(), true),
                "chat.closedConversationSuccess",
                SocialUiHelper.cardDisplayName(user),
                ignored -> {
                    if (conversation.getId().equals(selectedConversationId)) {
                        clearSelection();
                    }
                });
    }

    /**
     * The history and header are filled in only when something is selected. The no-chats notice
     * needs nothing selected, a loaded snapshot and no visible conversation.
     */
    private void refreshView() {
        refreshContacts();
        final var selected = selectedConversationId != null || selectedUser != null;
        topPanel.setShown(selected);
        history.setShown(selected);
        noChats.setShown(!selected && conversations != SocialModels.Conversations.EMPTY && getSortedConversations().isEmpty());
        if (!selected) {
            return;
        }
        updateHeader();
        updateSafetyWarning();
        refreshMemberList();
        refreshMessageList();
    }

    /**
     * Rebuilds the header buttons on each call. Groups get a member toggle, an add-users button
     * for the admin, and a leave button for non-admins or an admin who is the only member. Direct
     * chats show the other user and, once a conversation exists with a friend, a button that opens
     * the group picker.
     */
    private void updateHeader() {
        if (selectedConversationId == null && selectedUser == null) {
            return;
        }
        final var conversation = selectedConversationId == null ? null : findConversation(selectedConversationId);
        final var group = conversation != null && conversation.isGroup();
        buttons.clearChildren();
        topImage.setShown(!group);
        if (group) {
            SocialUiHelper.setTextValue(topText, getConversationTitle(conversation));
            SocialUiHelper.setTextValue(bottomLine,
                    localizer.translate("chat.memberCounter",
                            String.valueOf(conversation.getMemberIds().size())));
            bottomLine.setShown(true);
            addTopControl('\uf500', "chat.memberListToggle", () -> {
                membersShown = !membersShown;
                refreshMemberList();
            });
            final var selfId = page.getUserId();
            final var admin = selfId != null && selfId.equals(conversation.getAdminId());
            if (admin) {
                addTopControl('\uf234', "chat.addUsersToGroup", () -> showGroupPicker(conversation));
            }
            if (!admin || conversation.getMemberIds().size() == 1) {
                addTopControl('\uf2f5', "chat.leaveGroup", () -> showLeaveGroupDialog(conversation));
            }
        } else {
            // A pending user takes priority; otherwise the first member is used, or a blank
            // placeholder card when there are no members.
            final var user = selectedUser != null
                    ? selectedUser
                    : resolveUser(conversation == null || conversation.getMemberIds().isEmpty()
                            ? null
                            : conversation.getMemberIds().get(0));
            SocialUiHelper.loadFace(topFace, user.getMinecraftId());
            SocialUiHelper.setStatusStyle(topImage, user.getStatus() == null ? OFFLINE : user.getStatus());
            SocialUiHelper.setTextValue(topText, SocialUiHelper.cardDisplayName(user));
            final var hasLocation = user.getLocation() != null && !user.getLocation().isEmpty();
            SocialUiHelper.setTextValue(bottomLine, user.getLocation());
            bottomLine.setShown(hasLocation);
            if (conversation != null && isFriend(user.getId())) {
                addTopControl('\uf234', "chat.addFriendsToDm", () -> showGroupPicker((Conversation)null));
            }
        }
        updateTypingIndicatorRow();
    }

    private void updateTypingIndicatorRow() {
        // The first child of topLine is kept; anything after it is a previously added typing
        // indicator.
        while (topLine.getChildCount() > 1) {
            topLine.removeChildAt(1);
        }
        if (selectedConversationId != null && hasTypingUsers(selectedConversationId, null)) {
            topLine.addChild(SocialUiHelper.parseMarkup("wish:ui/social/typing.xml").getRoot());
        }
    }

    private void addTopControl(char glyph, String tooltipKey, Runnable action) {
        final var control = new TooltipNamedObject("Top Control", FlowTranslator.translateComponent(tooltipKey));
        control.getStyleSet().addName("top-control");
        final var icon = new TextElement(TextSequence.EMPTY, false);
        icon.getStyleSet().addName("fa-icon");
        icon.getStyleSet().addName("icon");
        UiFactory.applyIconGlyph(icon, glyph);
        control.addChild(icon);
        SocialUiHelper.onClick(control, () -> {
            page.closeChat();
            action.run();
        });
        buttons.addChild(control);
    }

    /**
     * Shown when any participant other than the current user is not a friend. The friend check is
     * skipped until the first friends snapshot arrives, which avoids flagging everyone at startup.
     */
    private void updateSafetyWarning() {
        final var users = new ArrayList<String>();
        final var conversation = selectedConversationId == null ? null : findConversation(selectedConversationId);
        if (selectedUser != null) {
            users.add(selectedUser.getId());
        } else if (conversation != null) {
            users.addAll(conversation.getMemberIds());
        }
        var unknown = false;
        if (friends != FriendsState.EMPTY) {
            for (var user : users) {
                if (!user.equals(page.getUserId()) && !isFriend(user)) {
                    unknown = true;
                    break;
                }
            }
        }
        safetyWarning.setShown(unknown);
        final var group = conversation != null && conversation.isGroup();
        safetyText.setContent(FlowTranslator.translateComponent(group ? "chat.unknownGroupWarning" : "chat.unknownDmWarning"));
    }

    /**
     * The member panel shows only for a selected group with the toggle on; the "group" class on
     * the history node is kept in step with it. Each member row gets a crown flag for the admin
     * and a typing indicator when that member is typing.
     */
    private void refreshMemberList() {
        final var conversation = selectedConversationId == null ? null : findConversation(selectedConversationId);
        final var show = membersShown && conversation != null && conversation.isGroup();
        memberList.setShown(show);
        UiFactory.setClassEnabled(history, "group", show);
        memberItems.clearChildren();
        if (!show) {
            return;
        }
        final var typing = typingUsers.getOrDefault(conversation.getId(), Collections.emptySet());
        for (var userId : conversation.getMemberIds()) {
            final var user = resolveUser(userId);
            final var row = SocialUiHelper.parseMarkup("wish:ui/social/member.xml");
            SocialUiHelper.loadFace(row.getNode("avatar", ImageElement.class), user.getMinecraftId());
            SocialUiHelper.setTextValue(row.getNode("username", TextElement.class), SocialUiHelper.cardDisplayName(user));
            final var crown = row.getNode("crown", TextElement.class);
            UiFactory.applyIconGlyph(crown, '\uf521');
            crown.setShown(userId.equals(conversation.getAdminId()));
            if (typing.contains(userId)) {
                final var indicator = SocialUiHelper.parseMarkup("wish:ui/social/typing.xml").getRoot();
                row.getNode("typingSlot", Box.class).addChild(indicator);
            }
            memberItems.addChild(row.getRoot());
        }
    }

    private void refreshTypingAndContacts() {
        refreshContacts();
        updateTypingIndicatorRow();
        refreshMemberList();
    }

    /**
     * Ghost rows go first while a page loads, so they sit above the messages for both the first
     * page and older pages. With nothing selected, the list is set to empty.
     */
    private void refreshMessageList() {
        final var entries = new ArrayList<ChatMessage>();
        final var thread = selectedConversationId == null ? null : threads.get(selectedConversationId);
        if (thread != null) {
            if (thread.loading) {
                entries.add(GHOST_MESSAGE_TOP);
                entries.add(GHOST_MESSAGE_BOTTOM);
            }
            entries.addAll(thread.messages);
        }
        messageList.setItems(entries);
    }

    /**
     * The copy control passes the raw body to page.sendChatMessage. The body is split with limit
     * -1, so trailing empty lines are kept as their own rows.
     */
    private SceneNode buildMessageRow(ChatMessage message) {
        if (message == GHOST_MESSAGE_TOP || message == GHOST_MESSAGE_BOTTOM) {
            return SocialUiHelper.parseMarkup("wish:ui/social/chat-message-ghost.xml").getRoot();
        }
        final var row = SocialUiHelper.parseMarkup("wish:ui/social/chat-message.xml");
        final var sender = message.getSender();
        final var avatar = row.getNode("avatar", ImageElement.class);
        final var avatarIcon = row.getNode("avatarIcon", TextElement.class);
        final var faceId = sender == null ? null : sender.getMinecraftId();
        SocialUiHelper.loadFace(avatar, faceId);
        final var hasFace = faceId != null && !faceId.isBlank();
        UiFactory.applyIconGlyph(avatarIcon, '\uf007');
        avatarIcon.setShown(!hasFace);
        SocialUiHelper.setTextValue(row.getNode("username", TextElement.class), SocialUiHelper.cardDisplayName(sender));
        SocialUiHelper.setTextValue(row.getNode("date", TextElement.class), formatSentTime(message.getSentAt()));
        UiFactory.applyIconGlyph(row.getNode("copyIcon", TextElement.class), '\uf0c5');
        SocialUiHelper.onClick(row.getNode("copy", Box.class), () -> {
            page.closeChat();
            page.sendChatMessage(message.getBody());
        });
        final var chunks = row.getNode("chunks", Box.class);
        for (var line : message.getBody().split("\n", -1)) {
            chunks.addChild(buildMessageLine(line));
        }
        return row.getRoot();
    }

    /**
     * A line that splits into a single text chunk becomes one TextElement. Otherwise each chunk
     * becomes text, an emoji image, or a clickable link that opens the URL through the page.
     */
    private SceneNode buildMessageLine(String line) {
        final var parts = MessageChunks.splitMessage(line);
        if (parts.size() == 1 && parts.get(0).getKind() == MessageChunks.ChunkKind.TEXT) {
            final var text = new TextElement(TextSequence.of(line));
            text.getStyleSet().addName("message");
            return text;
        }
        final var box = new Box("Message Line");
        box.getStyleSet().addName("message-line");
        for (var part : parts) {
            switch (part.getKind()) {
                default -> {
                    final var text = new TextElement(TextSequence.of(part.getText()));
                    text.getStyleSet().addName("message");
                    box.addChild(text);
                }
                case EMOJI -> {
                    final var image = new ImageElement(Emojis.toTexturePath(part.getText()));
                    image.getStyleSet().addName("message-emoji");
                    image.setSmoothing(false);
                    image.setObjectFit(ImageElement.ObjectFit.CONTAIN);
                    box.addChild(image);
                }
                case LINK -> {
                    final var url = part.getText();
                    final var link = new TextElement(TextSequence.of(url));
                    link.getStyleSet().addName("link");
                    SocialUiHelper.onClick(link, () -> {
                        page.closeChat();
                        page.openUrl(url);
                    });
                    box.addChild(link);
                }
            }
        }
        return box;
    }

    /**
     * Unparseable timestamps show nothing; today's messages use the localized "today at" label,
     * and older ones show the date and then the time.
     */
    private String formatSentTime(String value) {
        final var date = SocialUiHelper.parseTimestamp(value);
        if (date == null) {
            return "";
        }
        final var time = SocialUiHelper.formatTime(date, page.isEnabled());
        if (SocialUiHelper.isToday(date)) {
            return localizer.translate("chat.message.todayAtLabel", time);
        }
        return SocialUiHelper.formatDate(date) + " " + time;
    }

    private float getMessageRowHeight(ChatMessage message) {
        return message == GHOST_MESSAGE_TOP || message == GHOST_MESSAGE_BOTTOM
                ? GHOST_ROW_HEIGHT
                : ROW_HEIGHT;
    }

    /**
     * Within 2 units of the bottom counts as at the bottom, which turns stick-to-bottom back on
     * and hides the jump button. Older pages are requested only when the content overflows, which
     * keeps a short list from loading pages repeatedly.
     */
    private void onScroll(float scrollY, float viewportHeight, float contentHeight) {
        final var remaining = messageList.clampedOffsetDelta(scrollY, viewportHeight);
        final var bottom = remaining <= 2;
        messageList.setStickToBottom(bottom);
        scrollToBottom.setShown(!bottom);

        // Near the top: fetch the next older page.
        if (scrollY < SCROLL_LOAD_THRESHOLD && contentHeight > viewportHeight) {
            // Deferred through runLater; requestOlderHistory itself ignores repeats while a load
            // is running.
            SocialUiHelper.runLater(this, this::requestOlderHistory);
        }
    }

    private void scrollToLatest() {
        messageList.scrollToBottom(true);
    }

    /**
     * Scrolls the least amount needed. Example: scrollY 100, viewport 60, caret at 150 with height
     * 16 gives 150 + 16 + 10 = 176 > 160, so the view scrolls to 116.
     */
    private void ensureCaretVisible(float caretTop, float caretHeight) {
        final var scrollY = messageScrollView.getScrollY();
        final var viewport = messageScrollView.getViewportHeight();
        if (caretTop - SCROLL_PADDING < scrollY) {
            messageScrollView.scrollTo(Math.max(0, caretTop - SCROLL_PADDING), false);
        } else if (caretTop + caretHeight + SCROLL_PADDING > scrollY + viewport) {
            messageScrollView.scrollTo(caretTop + caretHeight + SCROLL_PADDING - viewport, false);
        }
    }

    // Replaces the word before the caret when it matches an emoji alias.
    private boolean tryReplaceShortcode() {
        final var text = SocialScreen.getIconValue(messageInput);
        final var cursor = Math.min(messageInput.getCursor(), text.length());
        var start = 0;
        var foundNonWhitespace = false;
        // Walks left from the caret until a space or newline that comes after at least one
        // non-space character. start is left on that whitespace, or at 0 if none is found.
        for (var index = cursor - 1; index > -1; index--) {
            final var current = text.charAt(index);
            final var whitespace = current == ' ' || current == '\n';
            if (whitespace && foundNonWhitespace) {
                start = index;
                break;
            }
            if (!whitespace && !foundNonWhitespace) {
                foundNonWhitespace = true;
            }
        }
        // Example: text "ab :xy:" with the caret at 7 gives start 2 and candidate ":xy:" once trim
        // removes the leading space.
        final var candidate = text.substring(start, cursor).trim();
        var alias = Emojis.aliasForText(candidate);
        // When the text maps to no alias but looks like a shortcode whose inner name is unknown,
        // the first search match is used instead.
        if (alias == null
                && EMOJI_SHORTCODE_PATTERN.matcher(candidate).matches()
                && !Emojis.isKnownAlias(candidate.substring(1, candidate.length() - 1))) {
            final var matches = Emojis.search(candidate);
            alias = matches.isEmpty() ? null : matches.get(0);
        }
        final var shortcode = alias == null ? null : Emojis.toShortcode(alias);
        if (shortcode == null) {
            return false;
        }
        // The prefix includes the whitespace at start, so "ab " is kept. The caret lands after the
        // space that follows the shortcode: 3 + length + 1 in that example.
        final var updated = (start > 0 ? text.substring(0, start + 1) : "")
                + shortcode
                + " "
                + text.substring(cursor);
        messageInput.setContent(TextSequence.of(updated));
        messageInput.moveTo(start + shortcode.length() + 1 + (start > 0 ? 1 : 0), false);
        return true;
    }

    /**
     * The button keeps its "active" style until the picker reports that it closed.
     */
    private void openEmojiPicker() {
        page.closeChat();
        emojiButton.getStyleSet().addName("active");
        final var picker = new EmojiPicker(emojiButton, this::insertEmoji);
        picker.setOnClosed(() -> emojiButton.getStyleSet().removeName("active"));
        page.showModal(picker);
    }

    /**
     * Pads the emoji with single spaces only on sides that have text. Example: "hi" with the caret
     * at the end becomes "hi " + emoji, with the caret at 3 + emoji length. Inserts that would
     * exceed 10000 characters are dropped. Afterwards the length error and throttled call are
     * refreshed and focus returns to the input.
     */
    private void insertEmoji(String emoji) {
        final var value = SocialScreen.getIconValue(messageInput);
        final var cursor = Math.min(messageInput.getCursor(), value.length());
        final var left = value.substring(0, cursor);
        final var right = value.substring(cursor);
        final var updated = (left.isEmpty() ? "" : left + " ")
                + emoji
                + (right.isEmpty() ? "" : " " + right);
        if (updated.length() > MAX_TEXTAREA_LENGTH) {
            return;
        }
        messageInput.setContent(TextSequence.of(updated));
        final var cursorAfterInsert = (left.isEmpty() ? 0 : left.length() + 1)
                + emoji.length()
                + (right.isEmpty() ? 0 : 1);
        messageInput.moveTo(cursorAfterInsert, false);
        sendTypingNotice(updated);
        final var scene = getScene();
        if (scene != null) {
            scene.getInputTree().setFocus(messageInput, false);
        }
    }

    /**
     * Presses are observed in the tunnel phase; only left-button presses on draggable targets
     * start tracking.
     */
    private void bindDragEvents() {
        applyPosition();
        register(d -> Disposables.track(observeRouted(pointerPressedEvent, RouteMode.Tunnel, true)
                        .filter(event -> event.isLeftButton()
                                && event.isPress()
                                && isDraggableTarget(event.getSource()))
                        .subscribe(event -> startDrag()),
                d));
    }

    /**
     * Walks from the pressed node up to this widget; text inputs and scrollbar tracks are
     * excluded, so typing, text selection and scrollbar use never start a drag.
     */
    private boolean isDraggableTarget(@Nullable SceneNode source) {
        for (var current = source; current != null && current != this; current = current.getParent().orElse(null)) {
            if (current instanceof TextInput || current.getStyleSet().containsName("scrollbar-track")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records where the pointer and the offset started. Nothing moves yet; moveDrag waits for the
     * threshold.
     */
    private void startDrag() {
        final var scene = getScene();
        if (scene == null || dragProcessor != null) {
            return;
        }
        final var tree = scene.getInputTree();
        dragProcessor = tree;
        dragStartX = tree.getMouseX();
        dragStartY = tree.getMouseY();
        dragStartOffsetX = dragOffsetX;
        dragStartOffsetY = dragOffsetY;
        dragging = false;
        tree.addTracker(dragListener);
    }

    /**
     * Nothing moves until the pointer travels the threshold, scaled by 1/UI scale with a floor of
     * 0.01 so a zero scale cannot divide by zero. At scale 2 it is 2.5 units. After that the
     * widget captures the pointer and follows it.
     */
    void moveDrag(float mouseX, float mouseY) {
        final var tree = dragProcessor;
        if (tree == null) {
            return;
        }
        var deltaX = mouseX - dragStartX;
        var deltaY = mouseY - dragStartY;
        if (!dragging) {
            final var threshold = DRAG_THRESHOLD / Math.max(0.01F, UiScale.getUiScale());
            if (deltaX * deltaX + deltaY * deltaY < threshold * threshold) {
                return;
            }
            dragging = true;
            tree.setCapturedElement(this);
        }
        final var scene = getScene();
        if (scene == null) {
            return;
        }
        // Removing the current offset gives the widget's layout position without any drag applied.
        final var baseX = FlowEventProcessor.getAbsoluteX(this) - dragOffsetX;
        final var baseY = FlowEventProcessor.getAbsoluteY(this) - dragOffsetY;
        final var rootWidth = scene.getRoot().getLayoutWidth();
        final var rootHeight = scene.getRoot().getLayoutHeight();
        // Keep the widget inside the screen.
        dragOffsetX = clamp(
                dragStartOffsetX + deltaX,
                -baseX,
                rootWidth - baseX - getLayoutWidth());
        dragOffsetY = clamp(
                dragStartOffsetY + deltaY,
                -baseY,
                rootHeight - baseY - getLayoutHeight());
        applyPosition();
    }

    /**
     * Safe to call when no drag is active; it also resets the threshold state for the next press.
     */
    void endDrag() {
        final var tree = dragProcessor;
        if (tree != null) {
            tree.removeTracker(dragListener);
        }
        dragProcessor = null;
        dragging = false;
    }

    /**
     * Writes the shared offsets as LEFT and TOP position values.
     */
    private void applyPosition() {
        setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(dragOffsetX));
        setPosition(YogaEdge.TOP, LayoutValue.ofPoints(dragOffsetY));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Preselects all members when editing a group; from a direct chat, it preselects that
     * conversation's first member. Null friend entries are skipped. The editor's result is passed
     * to select.
     */
    private void showGroupPicker(@Nullable Conversation current) {
        final var preselected = new ArrayList<String>();
        if (current != null) {
            preselected.addAll(current.getMemberIds());
        } else if (selectedConversationId != null) {
            final var conversation = findConversation(selectedConversationId);
            if (conversation != null && !conversation.getMemberIds().isEmpty()) {
                preselected.add(conversation.getMemberIds().get(0));
            }
        }
        final var friendList = new ArrayList<SocialModels.PlayerCard>();
        for (var friend : friends.getFriends()) {
            if (friend != null) {
                friendList.add(friend);
            }
        }
        page.showModal(
                new GroupEditorScreen(page,
                        friendList,
                        preselected,
                        current == null ? null : current.getId(),
                        this::select));
    }

    /**
     * Leaving runs only after confirmation, and the selection is cleared only on success, if this
     * group is still selected.
     */
    private void showLeaveGroupDialog(Conversation conversation) {
        final var modal = new ModalPanel("Leave Group");
        final var names = UiLoader.loadTemplate("wish:ui/social/confirm-leave.xml").create();
        modal.getContent().addChild(names.getRoot());
        names.getNode("cancel", Button.class).setAction(modal::close);
        names.getNode("ok", Button.class).setAction(() -> {
            modal.close();
            page.runAction(chatService.leaveConversation(conversation.getId()),
                    "chat.groupLeft",
                    null,
                    ignored -> {
                        if (conversation.getId().equals(selectedConversationId)) {
                            clearSelection();
                        }
                    });
        });
        page.showModal(modal);
    }

    /**
     * A non-empty label wins; otherwise the title joins the display names of every member except
     * the current user.
     */
    private String getConversationTitle(Conversation conversation) {
        if (conversation.getLabel() != null && !conversation.getLabel().isEmpty()) {
            return conversation.getLabel();
        }
        final var names = new ArrayList<String>();
        for (var userId : conversation.getMemberIds()) {
            if (!userId.equals(page.getUserId())) {
                names.add(SocialUiHelper.cardDisplayName(resolveUser(userId)));
            }
        }
        return String.join(", ", names);
    }

    // Drops the oldest loaded batches until at most maxMessages remain (the newest batch is kept).
    private void trimMessages(ChatThread thread, int maxMessages) {
        // The newest batch is never dropped, and nothing is trimmed while a page is loading.
        // Afterwards olderToken comes from the new oldest batch, so scrolling up can fetch the
        // dropped range again.
        while (thread.messages.size() > maxMessages && thread.batches.size() > 1 && !thread.loading) {
            final var batch = thread.batches.remove(0);
            // Capped at the list size, so a batch count larger than the remaining messages cannot
            // overrun subList.
            final var count = Math.min(batch.count, thread.messages.size());
            for (var message : thread.messages.subList(0, count)) {
                thread.messageIds.remove(message.getId());
            }
            thread.messages = new ArrayList<>(thread.messages.subList(count, thread.messages.size()));
            thread.olderToken = thread.batches.get(0).olderToken;
        }
    }

    /**
     * Trimming to zero keeps only the newest batch of the unselected thread, so reopening it
     * starts from recent messages.
     */
    private void unloadConversation(@Nullable String conversationId) {
        final var thread = conversationId == null ? null : threads.get(conversationId);
        if (thread != null) {
            trimMessages(thread, 0);
        }
    }

    /**
     * Searches direct conversations before groups and returns the first id match, or null.
     */
    private @Nullable Conversation findConversation(String id) {
        for (var conversation : conversations.getDirect()) {
            if (conversation.getId().equals(id)) {
                return conversation;
            }
        }
        for (var conversation : conversations.getGroups()) {
            if (conversation.getId().equals(id)) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * Returns the first direct conversation whose member list contains the id; groups are never
     * considered.
     */
    private @Nullable Conversation findConversationWithUser(String userId) {
        for (var conversation : conversations.getDirect()) {
            if (conversation.getMemberIds().contains(userId)) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * A pending user matches only by id. Otherwise the user must be a member of the selected
     * direct conversation; groups never match.
     */
    private boolean isSelectedUser(String userId) {
        if (selectedUser != null) {
            return selectedUser.getId().equals(userId);
        }
        final var conversation = selectedConversationId == null
                ? null
                : findConversation(selectedConversationId);
        return conversation != null && !conversation.isGroup() && conversation.getMemberIds().contains(userId);
    }

    private boolean isFriend(String userId) {
        for (var friend : friends.getFriends()) {
            if (friend != null && friend.getId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasTypingUsers(String conversationId, @Nullable SocialModels.PlayerCard user) {
        final var typing = typingUsers.get(conversationId);
        if (typing == null || typing.isEmpty()) {
            return false;
        }
        return user == null || typing.contains(user.getId());
    }

    /**
     * Looks up a card in order: friend entry, conversation user, own card, then a placeholder that
     * uses the id as its name. A friend with no last-change time borrows the conversation user's
     * value. A null id yields a blank offline card, so callers always get a non-null card.
     */
    private SocialModels.PlayerCard resolveUser(@Nullable String userId) {
        if (userId == null) {
            return new SocialModels.PlayerCard("", null, "", OFFLINE, null, null, null);
        }
        final var conversationUser = conversations.getUsers().get(userId);
        for (var friend : friends.getFriends()) {
            if (friend != null && friend.getId().equals(userId)) {
                if (friend.getLastChange() == null && conversationUser != null && conversationUser.getLastChange() != null) {
                    return friend.withPresence(friend.getStatus(), conversationUser.getLastChange(), friend.getLocation());
                }
                return friend;
            }
        }
        if (conversationUser != null) {
            return conversationUser;
        }
        if (myCard != null && myCard.getId().equals(userId)) {
            return myCard;
        }
        return new SocialModels.PlayerCard(userId, null, userId, OFFLINE, null, null, null);
    }

    /**
     * Per-conversation cache. messages runs oldest to newest and messageIds holds the same ids for
     * duplicate checks. batches also runs oldest first, and new live messages are counted in the
     * last one. loaded turns true after the first page or a local send.
     */
    static final class ChatThread {

        List<ChatMessage> messages = new ArrayList<>();
        final Set<String> messageIds = new HashSet<>();
        final List<MessageBatch> batches = new ArrayList<>();
        @Nullable String olderToken;
        boolean loading;
        boolean loaded;
    }

    /**
     * Number of messages a history page or the live tail contributed, plus the token for the page
     * older than it; trimMessages uses both.
     */
    static final class MessageBatch {

        final @Nullable String olderToken;
        int count;

        MessageBatch(int count, @Nullable String olderToken) {
            this.count = count;
            this.olderToken = olderToken;
        }
    }

    /**
     * Pairs a search query with its cards, so onSearchResult can match results to the current
     * text; equality and hashing use both fields.
     */
    static final class SearchResult {

        private final String query;
        private final List<SocialModels.PlayerCard> cards;

        public String getQuery() {
            return this.query;
        }

        public List<SocialModels.PlayerCard> getCards() {
            return this.cards;
        }

        public SearchResult(String query, List<SocialModels.PlayerCard> cards) {
            this.query = query;
            this.cards = cards;
        }

        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof SearchResult))
                return false;
            SearchResult otherSearchResult = (SearchResult) o;
            Object this$query = getQuery(), other$query = otherSearchResult.getQuery();
            if ((this$query == null) ? (other$query != null) : !this$query.equals(other$query))
                return false;
            Object this$cards = getCards(), other$cards = otherSearchResult.getCards();
            return !((this$cards == null) ? (other$cards != null) : !this$cards.equals(other$cards));
        }

        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object $query = getQuery();
            result = result * 59 + (($query == null) ? 43 : $query.hashCode());
            Object $cards = getCards();
            return result * 59 + (($cards == null) ? 43 : $cards.hashCode());
        }

        public String toString() {
            return "ChatWidgetView.SearchResult(query=" + getQuery() + ", cards=" + getCards() + ")";
        }
    }
}
