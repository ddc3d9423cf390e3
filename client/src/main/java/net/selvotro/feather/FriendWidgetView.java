/*
 * Builds the friends side panel of the social screen: a header with the player's own card and
 * presence status, a search box, three tabs and a virtualized list of rows. Stream updates from
 * the social data service, typed text, tab clicks and section toggles each update fields on this
 * view and then call rebuildRows, which regenerates a flat list of Row records that the
 * VirtualList turns into views through buildRowView. Typed text also goes through a debounced
 * remote search, and a result is applied only while its query still matches the current text.
 * Buttons on cards and context menu options hand their request to page.runAction together with a
 * message key and the card's display name.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

import org.jetbrains.annotations.Nullable;

/**
 * Panel view; all mutable fields are read and written from the UI scheduler the streams are
 * observed on, or from click handlers.
 */
@ProfileClass
final class FriendWidgetView extends Box {
    private static final String FRIEND_WIDGET_LAYOUT = "dawn:ui/social/friend-widget.xml";
    private static final String FRIEND_SECTION_LAYOUT = "dawn:ui/social/friend-section.xml";
    private static final String FRIEND_ITEM_LAYOUT = "dawn:ui/social/friend-item.xml";
    private static final String FRIEND_GHOST_LAYOUT = "dawn:ui/social/friend-ghost.xml";

    /**
     * Passed to createTextInput as its limit argument for the search field.
     */
    private static final int SEARCH_LIMIT = 16;
    /**
     * Maximum number of users asked for in each remote search.
     */
    private static final int SEARCH_RESULT_LIMIT = 50;
    /**
     * Statuses offered in the status menu, in display order; OFFLINE is not offered even though
     * currentStatus starts as OFFLINE.
     */
    private static final SocialApiModels.PresenceStatus[] STATUSES = {
            SocialApiModels.PresenceStatus.ONLINE,
            SocialApiModels.PresenceStatus.AWAY,
            SocialApiModels.PresenceStatus.BUSY,
            SocialApiModels.PresenceStatus.INVISIBLE,
    };

    private final SocialScreen page;
    private final SocialDataService friendService;
    private final Box statusAnchor;
    private final Box statusToggle;
    private final ImageElement selfFace;
    private final TextElement selfName;
    private final TextElement selfStatus;
    private final TextInput searchField;
    private final Box searchClear;
    private final Box tabFriends;
    private final Box tabPending;
    private final Box tabBlocked;
    private final Box pendingCounter;
    private final TextElement pendingCounterText;
    private final VirtualList<Row> list;
    /**
     * Receives every text change; the pipeline built in the constructor turns these into remote
     * searches.
     */
    private final PublishSubject<String> searchQueries = PublishSubject.create();
    /**
     * Collapse flags by section key; a missing key means expanded. Keys such as "online" are
     * reused across rebuilds and tabs, so a collapsed section stays collapsed.
     */
    private final Map<String, Boolean> collapsedSections = new HashMap<>();

    /**
     * Replaced with a fresh list on each rebuild and then handed to the VirtualList.
     */
    private List<Row> rows = new ArrayList<>();
    private Tab currentTab = Tab.FRIENDS;
    /**
     * The EMPTY instance is compared by identity to mean the friends state has not arrived yet.
     */
    private SocialModels.FriendsState friendState = SocialModels.FriendsState.EMPTY;
    private List<SocialModels.BlockedUser> blockedUsers = Collections.emptyList();
    private boolean blockedLoaded;
    private String searchQuery = "";
    /**
     * Null means no result has been applied for the current query; every text change and tab
     * switch clears it.
     */
    @Nullable private List<SocialModels.PlayerCard> searchResults;
    /**
     * True from typing a query longer than two characters until a result for that exact query is
     * applied.
     */
    private boolean searchPending;
    private SocialApiModels.PresenceStatus currentStatus = SocialApiModels.PresenceStatus.OFFLINE;
    /**
     * Location text from the player's own card; when null or empty the header shows the status
     * class name instead.
     */
    @Nullable private String selfStatusText;

    FriendWidgetView(SocialScreen page) {
        super("Friend Widget");
        this.page = page;
        this.friendService = page.getConnection();

        // Instantiates the widget template onto this box; the nodes below are then looked up by
        // their ids in it.
        UiRoot ui = UiLoader.loadTemplate("wish:ui/social/friend-widget.xml").instantiate(this);
        this.statusAnchor = ui.getNode("statusAnchor", Box.class);
        this.statusToggle = ui.getNode("statusToggle", Box.class);
        this.selfFace = ui.getNode("selfFace", ImageElement.class);
        this.selfName = ui.getNode("selfName", TextElement.class);
        this.selfStatus = ui.getNode("selfStatus", TextElement.class);
        this.searchClear = ui.getNode("searchClear", Box.class);
        this.tabFriends = ui.getNode("tabFriends", Box.class);
        this.tabPending = ui.getNode("tabPending", Box.class);
        this.tabBlocked = ui.getNode("tabBlocked", Box.class);
        this.pendingCounter = ui.getNode("pendingCounter", Box.class);
        this.pendingCounterText = ui.getNode("pendingCounterText", TextElement.class);
        // Each row is sized by Row.rowHeight and built lazily by buildRowView.
        this.list = new VirtualList<>(ui.getNode("list", ScrollView.class), this::buildRowView, Row::rowHeight, false, false);

        UiFactory.applyIconGlyph(ui.getNode("closeIcon", TextElement.class), '\uf00d');
        UiFactory.applyIconGlyph(ui.getNode("searchClearIcon", TextElement.class), '\uf00d');
        UiFactory.applyIconGlyph(ui.getNode("blockIcon", TextElement.class), '\uf05e');
        this.searchField = page.createTextInput("friend.searchPlaceholder", SEARCH_LIMIT, null, this::onSearchTextChanged);
        SocialScreen.addChild(ui.getNode("searchSlot", Box.class), this.searchField);

        // The clear button stays hidden until the search text is non-empty.
        this.searchClear.setShown(false);
        SocialUiHelper.onClick(this.searchClear, () -> {
            // Calls the change handler directly after resetting the input so query state, clear
            // button and rows update at once.
            SocialScreen.setInputValue(this.searchField, "");
            onSearchTextChanged("");
        });
        SocialUiHelper.onClick(ui.getNode("close", Box.class), page::closeScreen);
        SocialUiHelper.onClick(this.statusToggle, this::showStatusMenu);
        SocialUiHelper.onClick(this.tabFriends, () -> selectTab(Tab.FRIENDS));
        SocialUiHelper.onClick(this.tabPending, () -> selectTab(Tab.PENDING));
        SocialUiHelper.onClick(this.tabBlocked, () -> selectTab(Tab.BLOCKED));

        // The first render happens before any stream emits, so friendState is still EMPTY and the
        // list shows ghost sections.
        loadSelfCard();
        refreshTabs();
        rebuildRows();

        // Subscriptions are created inside register and tracked in its disposables; every handler
        // is moved onto the UI scheduler because it changes fields and rebuilds views.
        register(disposables -> {
            Scheduler uiScheduler = getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP);
            Disposables.track(this.friendService.friendsStateStream().observeOn(uiScheduler).subscribe(this::onFriendsChanged), disposables);
            Disposables.track(this.friendService.statusStream().observeOn(uiScheduler).subscribe(this::onStatusChanged), disposables);
            Disposables.track(this.friendService.blockedUsersStream().observeOn(uiScheduler).subscribe(this::onBlockedChanged), disposables);
            // Typing "abcd" quickly emits only "abcd" after 100 ms of quiet; texts of two
            // characters or fewer never reach the server. switchMapSingle drops a still-running
            // search when a newer query arrives, and a failed search becomes an empty result so
            // the pipeline keeps running.
            Disposables.track(this.searchQueries
                    .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .filter(text -> text.length() > 2)
                    .switchMapSingle(text -> Single.fromCompletionStage(this.friendService.searchUsers(text, true, SEARCH_RESULT_LIMIT))
                            .map(result -> new SearchResult(text, result))
                            .onErrorReturnItem(new SearchResult(text, Collections.emptyList())))
                    .observeOn(uiScheduler)
                    .subscribe(this::onSearchResult), disposables);
        });
    }

    private void loadSelfCard() {
        // Loads the player's own card and fills name, face and location once it resolves; no
        // message key is shown for it.
        this.page.runAction(this.friendService.loadUserCard("me"), null, null, card -> {
            SocialUiHelper.setTextValue(this.selfName, card.getMinecraftName());
            SocialUiHelper.loadFace(this.selfFace, card.getMinecraftId());
            this.selfStatusText = card.getLocation();
            refreshSelfHeader();
        });
    }

    /**
     * Status pushes from the service are the only thing that changes currentStatus, including
     * after a choice in the status menu.
     */
    private void onStatusChanged(SocialApiModels.PresenceStatus status) {
        this.currentStatus = status;
        refreshSelfHeader();
    }

    private void refreshSelfHeader() {
        SocialUiHelper.setStatusStyle(this.statusToggle, this.currentStatus);
        // When the card's location is null or empty, the status class name for currentStatus is
        // shown instead.
        SocialUiHelper.setTextValue(this.selfStatus, this.selfStatusText == null || this.selfStatusText.isEmpty()
                ? SocialUiHelper.statusClass(this.currentStatus)
                : this.selfStatusText);
    }

    /**
     * Builds a fresh popup under statusAnchor with one item per entry in STATUSES, marking the
     * current one active.
     */
    private void showStatusMenu() {
        this.page.closeChat();
        PopupWidget popup = new PopupWidget("Status Menu", this.statusAnchor);
        Box list = new Box("Status List");
        list.getStyleSet().addName("status-list");
        for (SocialApiModels.PresenceStatus status : STATUSES) {
            Box item = new Box("Status " + status);
            item.getStyleSet().addName("status-item");
            UiFactory.setClassEnabled(item, "active", status == this.currentStatus);
            Box dot = new Box("Status Dot");
            dot.getStyleSet().addName("status-dot");
            dot.getStyleSet().addName(SocialUiHelper.statusClass(status));
            TextElement label = new TextElement(FlowTranslator.translateComponent(SocialUiHelper.statusMessageKey(status)));
            label.getStyleSet().addName("status-label");
            item.addChild(dot);
            item.addChild(label);
            SocialUiHelper.onClick(item, () -> {
                popup.close();
                // Choosing the current status only closes the popup; otherwise setStatus is sent
                // and the header waits for statusStream to report the change.
                if (status != this.currentStatus) {
                    this.page.runAction(this.friendService.setStatus(status), null, null, null);
                }
            });
            list.addChild(item);
        }
        popup.getContent().addChild(list);
        this.page.showModal(popup);
    }

    /**
     * Stores the new state, refreshes tab badges and rebuilds rows.
     */
    private void onFriendsChanged(SocialModels.FriendsState friends) {
        this.friendState = friends;
        // Once a loaded state has no incoming or outgoing requests left, the pending tab would be
        // empty, so the view moves back to the friends tab.
        if (this.currentTab == Tab.PENDING && friends != SocialModels.FriendsState.EMPTY && friends.getIncomingRequests().isEmpty() && friends.getOutgoingRequests().isEmpty()) {
            this.currentTab = Tab.FRIENDS;
        }
        refreshTabs();
        rebuildRows();
    }

    private void onBlockedChanged(List<SocialModels.BlockedUser> blocked) {
        // The shared empty-list instance means the blocked list has not been loaded yet.
        this.blockedLoaded = blocked != (List) Collections.emptyList();
        this.blockedUsers = blocked;
        // Only the blocked tab reads blockedUsers, so other tabs skip the rebuild.
        if (this.currentTab == Tab.BLOCKED) {
            rebuildRows();
        }
    }

    /**
     * Rows are rebuilt right away so local friend matches follow each keystroke, while remote
     * results arrive later through onSearchResult.
     */
    private void onSearchTextChanged(String text) {
        this.searchQuery = text;
        this.searchClear.setShown(!text.isEmpty());
        this.searchResults = null;
        // Matches the pipeline's length filter, so pending is only set for texts that will
        // actually be searched.
        this.searchPending = text.length() > 2;
        this.searchQueries.onNext(text);
        rebuildRows();
    }

    private void onSearchResult(SearchResult result) {
        // Drops late results: if "abc" returns after the user typed "abcd", searchQuery is "abcd"
        // and the result is ignored.
        if (!result.getQuery().equals(this.searchQuery)) {
            return;
        }
        this.searchResults = result.getCards();
        this.searchPending = false;
        rebuildRows();
    }

    /**
     * Switching tabs always clears the search, because a non-empty query would hide the tab's own
     * rows.
     */
    private void selectTab(Tab tab) {
        this.page.closeChat();
        this.currentTab = tab;
        SocialScreen.setInputValue(this.searchField, "");
        this.searchQuery = "";
        this.searchResults = null;
        this.searchClear.setShown(false);
        refreshTabs();
        rebuildRows();
    }

    private void refreshTabs() {
        UiFactory.setClassEnabled(this.tabFriends, "active", this.currentTab == Tab.FRIENDS);
        UiFactory.setClassEnabled(this.tabPending, "active", this.currentTab == Tab.PENDING);
        UiFactory.setClassEnabled(this.tabBlocked, "active", this.currentTab == Tab.BLOCKED);
        // Badge counts both directions; 3 incoming plus 8 outgoing gives 11 and shows "9+", and 0
        // hides the badge.
        int count = this.friendState.getIncomingRequests().size() + this.friendState.getOutgoingRequests().size();
        this.pendingCounter.setShown(count > 0);
        SocialUiHelper.setTextValue(this.pendingCounterText, count > 9 ? "9+" : String.valueOf(count));
    }

    /**
     * A non-empty search overrides the selected tab; loading stays true until the first non-EMPTY
     * friends state.
     */
    private void rebuildRows() {
        this.rows = new ArrayList<>();
        boolean loading = this.friendState == SocialModels.FriendsState.EMPTY;
        if (!this.searchQuery.isEmpty()) {
            buildSearchRows(loading);
        } else if (this.currentTab == Tab.FRIENDS) {
            buildFriendRows(loading);
        } else if (this.currentTab == Tab.PENDING) {
            buildPendingRows(loading);
        } else {
            buildBlockedRows();
        }
        this.list.setItems(this.rows);
    }

    /**
     * Before data arrives, shows the three sections with two ghost rows each.
     */
    private void buildFriendRows(boolean loading) {
        if (loading) {
            addEmptySection("inGame", "friend.list.inGame", "in-game");
            addEmptySection("online", "friend.list.online", "online");
            addEmptySection("offline", "friend.list.offline", "offline");
            return;
        }

        List<SocialModels.PlayerCard> inGame = new ArrayList<>();
        List<SocialModels.PlayerCard> online = new ArrayList<>();
        List<SocialModels.PlayerCard> offline = new ArrayList<>();
        for (SocialModels.PlayerCard friend : this.friendState.getFriends()) {
            if (friend == null) {
                continue;
            }
            // A friend is in game when not offline and with a non-empty location; otherwise
            // offline friends go to offline and the rest to online. Null entries are skipped.
            boolean isOffline = friend.getStatus() == SocialApiModels.PresenceStatus.OFFLINE;
            if (!isOffline && friend.getLocation() != null && !friend.getLocation().isEmpty()) {
                inGame.add(friend);
            } else if (isOffline) {
                offline.add(friend);
            } else {
                online.add(friend);
            }
        }

        // With no friends at all, a single no-friends row replaces the sections.
        if (inGame.isEmpty() && online.isEmpty() && offline.isEmpty()) {
            addNoItemsRow("friend.noFriends");
            return;
        }

        // Sections appear in the order in game, online, offline; addCardSection leaves out any
        // empty one.
        addCardSection("inGame", "friend.list.inGame", "in-game", inGame, CardKind.FRIEND);
        addCardSection("online", "friend.list.online", "online", online, CardKind.FRIEND);
        addCardSection("offline", "friend.list.offline", "offline", offline, CardKind.FRIEND);
    }

    /**
     * One section holds incoming requests first, then outgoing ones.
     */
    private void buildPendingRows(boolean loading) {
        if (loading) {
            addEmptySection("incomingRequests", "friend.list.pendingRequests", "pending");
            return;
        }
        if (this.friendState.getIncomingRequests().isEmpty() && this.friendState.getOutgoingRequests().isEmpty()) {
            addNoItemsRow("friend.noPendingRequests");
            return;
        }
        List<Row> body = addSection("incomingRequests", "friend.list.pendingRequests", "pending");
        for (SocialModels.PlayerCard card : this.friendState.getIncomingRequests()) {
            body.add(Row.cardRow(card, CardKind.INCOMING));
        }
        for (SocialModels.PlayerCard card : this.friendState.getOutgoingRequests()) {
            body.add(Row.cardRow(card, CardKind.OUTGOING));
        }
    }

    private void buildBlockedRows() {
        // Two ghost rows stand in until the blocked list has loaded.
        if (!this.blockedLoaded) {
            this.rows.add(Row.ghostRow());
            this.rows.add(Row.ghostRow());
            return;
        }
        if (this.blockedUsers.isEmpty()) {
            addNoItemsRow("friend.noBlockedUsers");
            return;
        }
        for (SocialModels.BlockedUser user : this.blockedUsers) {
            // Entries without a user are skipped.
            if (user.getUser() != null) {
                this.rows.add(Row.cardRow(user.getUser(), CardKind.BLOCKED));
            }
        }
    }

    /**
     * Friends whose name contains the query, ignoring case, are matched locally first; if any
     * match once data has loaded, only that section is shown and remote results are not.
     */
    private void buildSearchRows(boolean loading) {
        String lower = this.searchQuery.toLowerCase(Locale.ROOT);
        List<SocialModels.PlayerCard> matches = new ArrayList<>();
        for (SocialModels.PlayerCard friend : this.friendState.getFriends()) {
            if (friend != null && friend.getMinecraftName() != null && friend.getMinecraftName().toLowerCase(Locale.ROOT).contains(lower)) {
                matches.add(friend);
            }
        }
        // While loading, local matches are not shown and the method goes on to the remote search
        // section.
        if (!loading && !matches.isEmpty()) {
            addCardSection("searchFriend", "friend.list.yourFriends", null, matches, CardKind.FRIEND);
            return;
        }
        // A query of two characters or fewer with no local match leaves the list empty, since no
        // remote search runs for it.
        if (this.searchQuery.length() <= 2) {
            return;
        }

        List<Row> body = addSection("searchOther", "friend.list.otherPlayers", null);
        // Two ghost rows stand in while the search is pending or no result has been applied yet.
        if (this.searchPending || this.searchResults == null) {
            body.add(Row.ghostRow());
            body.add(Row.ghostRow());
            return;
        }
        if (this.searchResults.isEmpty()) {
            body.add(Row.noItemsRow("friend.list.noSuchUsers"));
            return;
        }
        for (SocialModels.PlayerCard card : this.searchResults) {
            // Each result is swapped for the matching request card, if there is one, so that
            // accept, reject and cancel have its request id.
            body.add(Row.cardRow(findRequestFor(card), relationOf(card)));
        }
    }

    /**
     * Incoming requests are checked before outgoing ones; a user found in neither gets ADD.
     */
    private CardKind relationOf(SocialModels.PlayerCard card) {
        for (SocialModels.PlayerCard request : this.friendState.getIncomingRequests()) {
            if (request != null && request.getId().equals(card.getId())) {
                return CardKind.INCOMING;
            }
        }
        for (SocialModels.PlayerCard request : this.friendState.getOutgoingRequests()) {
            if (request != null && request.getId().equals(card.getId())) {
                return CardKind.OUTGOING;
            }
        }
        return CardKind.ADD;
    }

    /**
     * Searches incoming then outgoing requests by id, the same order as relationOf, and falls back
     * to the card itself.
     */
    private SocialModels.PlayerCard findRequestFor(SocialModels.PlayerCard card) {
        List<SocialModels.PlayerCard> requests = new ArrayList<>(this.friendState.getIncomingRequests());
        requests.addAll(this.friendState.getOutgoingRequests());
        for (SocialModels.PlayerCard request : requests) {
            if (request != null && request.getId().equals(card.getId())) {
                return request;
            }
        }
        return card;
    }

    private void addCardSection(String key, String titleKey, @Nullable String titleClass, List<SocialModels.PlayerCard> cards, CardKind kind) {
        // Empty lists produce no header.
        if (cards.isEmpty()) {
            return;
        }
        List<Row> body = addSection(key, titleKey, titleClass);
        for (SocialModels.PlayerCard card : cards) {
            body.add(Row.cardRow(card, kind));
        }
    }

    private void addEmptySection(String key, String titleKey, String titleClass) {
        List<Row> body = addSection(key, titleKey, titleClass);
        body.add(Row.ghostRow());
        body.add(Row.ghostRow());
    }

    /**
     * The header row is always added. For a collapsed section the body goes into a throwaway list,
     * so its rows are dropped; otherwise the caller appends straight into rows right after the
     * header.
     */
    private List<Row> addSection(String key, String titleKey, @Nullable String titleClass) {
        boolean collapsed = this.collapsedSections.getOrDefault(key, false);
        this.rows.add(Row.sectionRow(key, titleKey, titleClass, collapsed));
        return collapsed ? new ArrayList<>() : this.rows;
    }

    private void addNoItemsRow(String key) {
        this.rows.add(Row.noItemsRow(key));
    }

    /**
     * NO_ITEMS and any unknown type both build the text panel from the row's key.
     */
    private SceneNode buildRowView(Row row) {
        switch (row.type) {
            case SECTION:
                return buildSectionView(row);
            case ITEM:
                return buildCardView(row.card, row.kind);
            case GHOST:
                return SocialUiHelper.parseMarkup("wish:ui/social/friend-ghost.xml").getRoot();
            case NO_ITEMS:
            default:
                return buildNoItemsView(row.key);
        }
    }

    /**
     * Clicking the title stores the opposite of the row's collapsed flag for its key and rebuilds;
     * since every toggle rebuilds, the flag captured in the row matches the map.
     */
    private SceneNode buildSectionView(Row row) {
        UiRoot section = SocialUiHelper.parseMarkup("wish:ui/social/friend-section.xml");
        SceneNode root = section.getRoot();
        TextElement label = section.getNode("label", TextElement.class);
        label.setContent(FlowTranslator.translateComponent(row.titleKey));
        if (row.titleClass != null) {
            label.getStyleSet().addName(row.titleClass);
        }
        UiFactory.applyIconGlyph(section.getNode("caret", TextElement.class), '\uf0d7');
        UiFactory.setClassEnabled(root, "collapsed", row.collapsed);
        SocialUiHelper.onClick(section.getNode("title", Box.class), () -> {
            this.page.closeChat();
            this.collapsedSections.put(row.key, !row.collapsed);
            rebuildRows();
        });
        return root;
    }

    private Box buildNoItemsView(String key) {
        Box panel = new Box("No Items");
        panel.getStyleSet().addName("friend-no-items");
        panel.addChild(new TextElement(FlowTranslator.translateComponent(key)));
        return panel;
    }

    /**
     * Blocked rows get no status styling and no location line, are marked readonly and get no
     * click handlers. Friend rows mark their controls empty and get no buttons.
     */
    private SceneNode buildCardView(SocialModels.PlayerCard card, CardKind kind) {
        UiRoot row = SocialUiHelper.parseMarkup("wish:ui/social/friend-item.xml");
        Box root = (Box) row.getRoot();
        Box image = row.getNode("image", Box.class);
        if (kind != CardKind.BLOCKED) {
            SocialUiHelper.setStatusStyle(image, card.getStatus());
        }
        SocialUiHelper.loadFace(row.getNode("face", ImageElement.class), card.getMinecraftId());
        SocialUiHelper.setTextValue(row.getNode("top", TextElement.class), SocialUiHelper.cardDisplayName(card));
        SocialUiHelper.setTextValue(row.getNode("bottom", TextElement.class), kind == CardKind.BLOCKED ? null : card.getLocation());

        Box controls = row.getNode("controls", Box.class);
        UiFactory.setClassEnabled(controls, "empty", kind == CardKind.FRIEND);
        switch (kind) {
            case INCOMING:
                addControl(controls, '\uf00c', false, () -> respondToRequest(card, true));
                addControl(controls, '\uf00d', false, () -> respondToRequest(card, false));
                break;
            case OUTGOING:
                addControl(controls, '\uf00d', false, () -> cancelRequest(card));
                break;
            case BLOCKED:
                addControl(controls, '\uf00d', true, () -> unblockUser(card));
                break;
            case ADD:
                addControl(controls, '\uf234', false, () -> sendRequest(card));
                break;
            case FRIEND:
            default:
                break;
        }
        if (kind == CardKind.BLOCKED) {
            root.getStyleSet().addName("readonly");
            return root;
        }
        // A plain click opens a chat with the user; a click with coordinates opens the context
        // menu there.
        SocialUiHelper.onClick(root, () -> {
            this.page.closeChat();
            this.page.showUserChat(card);
        });
        SocialUiHelper.onClickAt(root, (x, y) -> showContextMenu(card, kind, x, y));
        return root;
    }

    /**
     * The regular flag picks the regular icon style class instead of the default one.
     */
    private void addControl(Box controls, char glyph, boolean regular, Runnable action) {
        Box control = new Box("Friend Control");
        control.getStyleSet().addName("friend-control");
        TextElement icon = new TextElement(TextSequence.EMPTY, false);
        icon.getStyleSet().addName(regular ? "fa-regular-icon" : "fa-icon");
        icon.getStyleSet().addName("icon");
        UiFactory.applyIconGlyph(icon, glyph);
        control.addChild(icon);
        SocialUiHelper.onClick(control, () -> {
            this.page.closeChat();
            action.run();
        });
        controls.addChild(control);
    }

    private void showContextMenu(SocialModels.PlayerCard card, CardKind kind, float x, float y) {
        // Friend rows shown in search results have no context menu.
        if (kind == CardKind.FRIEND && !this.searchQuery.isEmpty()) {
            return;
        }
        // Every menu offers send message and block; remove friend is added only for friend rows.
        ContextMenu menu = new ContextMenu(x, y)
                .addOption(FlowTranslator.translateComponent("friend.contextMenu.sendMessage"), () -> this.page.showUserChat(card));
        if (kind == CardKind.FRIEND) {
            menu.addOption(FlowTranslator.translateComponent("friend.contextMenu.removeFriend"), () -> unfriend(card));
        }
        menu.addOption(FlowTranslator.translateComponent("chat.contextMenu.blockUser"), () -> blockUser(card));
        this.page.showModal(menu);
    }

    private void respondToRequest(SocialModels.PlayerCard card, boolean accept) {
        // Cards without a request id, such as a search card with no matching request, make this a
        // no-op.
        if (card.getFriendRequestId() == null) {
            return;
        }
        this.page.runAction(this.friendService.respondToFriendRequest(card.getFriendRequestId(), accept),
                accept ? "friend.incomingRequestAccepted" : "friend.incomingRequestRejected",
                SocialUiHelper.cardDisplayName(card),
                null);
    }

    private void cancelRequest(SocialModels.PlayerCard card) {
        if (card.getFriendRequestId() == null) {
            return;
        }
        this.page.runAction(this.friendService.cancelFriendRequest(card.getFriendRequestId()),
                "friend.outgoingRequestCanceled",
                SocialUiHelper.cardDisplayName(card),
                null);
    }

    private void sendRequest(SocialModels.PlayerCard card) {
        // Does nothing when the user is already a friend, since relationOf can mark a friend as
        // ADD.
        for (SocialModels.PlayerCard friend : this.friendState.getFriends()) {
            if (friend != null && friend.getId().equals(card.getId())) {
                return;
            }
        }
        this.page.runAction(this.friendService.sendFriendRequest(card.getId()),
                "friend.outgoingRequestSent",
                SocialUiHelper.cardDisplayName(card),
                ignored -> {
                    // After sending, rebuilds while search results are shown so each result's kind
                    // is worked out again from friendState.
                    if (this.searchResults != null) {
                        rebuildRows();
                    }
                });
    }

    private void unfriend(SocialModels.PlayerCard card) {
        this.page.runAction(this.friendService.removeFriend(card.getId()),
                "friend.unfriendConfirmation",
                SocialUiHelper.cardDisplayName(card),
                null);
    }

    private void blockUser(SocialModels.PlayerCard card) {
        this.page.runAction(this.friendService.blockUser(card.getId()),
                "chat.userBlockedSuccess",
                SocialUiHelper.cardDisplayName(card),
                null);
    }

    private void unblockUser(SocialModels.PlayerCard card) {
        this.page.runAction(this.friendService.unblockUser(card.getId()),
                "chat.userUnblockedSuccess",
                SocialUiHelper.cardDisplayName(card),
                null);
    }

    enum Tab {
        FRIENDS,
        PENDING,
        BLOCKED
    }

    enum CardKind {
        FRIEND,
        INCOMING,
        OUTGOING,
        BLOCKED,
        ADD
    }

    enum RowType {
        SECTION,
        ITEM,
        GHOST,
        NO_ITEMS
    }

    @Data
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    static final class Row {
        /**
         * For rows other than sections, key, titleKey and titleClass are filler; a no-items row
         * uses key for its text.
         */
        final RowType type;
        final String key;
        final String titleKey;
        @Nullable
        final String titleClass;
        final boolean collapsed;
        @Nullable
        final SocialModels.PlayerCard card;
        /**
         * FRIEND is filler for rows that are not card rows.
         */
        final CardKind kind;

        static Row sectionRow(String key, String titleKey, @Nullable String titleClass, boolean collapsed) {
            return new Row(RowType.SECTION, key, titleKey, titleClass, collapsed, null, CardKind.FRIEND);
        }

        static Row cardRow(SocialModels.PlayerCard card, CardKind kind) {
            return new Row(RowType.ITEM, "", "", null, false, card, kind);
        }

        static Row ghostRow() {
            return new Row(RowType.GHOST, "", "", null, false, null, CardKind.FRIEND);
        }

        static Row noItemsRow(String key) {
            return new Row(RowType.NO_ITEMS, key, "", null, false, null, CardKind.FRIEND);
        }

        double rowHeight() {
            // Section headers are 40 high; card, ghost and no-items rows are all 56.
            return this.type == RowType.SECTION ? 40.0D : 56.0D;
        }
    }

    @Data
    static final class SearchResult {
        private final String query;
        private final List<SocialModels.PlayerCard> cards;
    }
}
