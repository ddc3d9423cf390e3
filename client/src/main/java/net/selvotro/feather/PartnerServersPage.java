package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Lists partner servers as cards in rows of three, reloaded every five minutes, filtered by name
 * and sorted by the selected order.
 */
@ProfileClass
class PartnerServersPage extends WishPage {
	private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("PartnerServersPage");

	static final String PAGE_LAYOUT_PATH = "dawn:ui/editors/partner-servers.xml";
	static final String ITEM_LAYOUT_PATH = "dawn:ui/editors/partner-server-item.xml";
	static final String PAGE_STYLE_PATH = "dawn:ui/editors/partner-servers.css";

	/**
	 * Card i sits in row i / 3 at slot i % 3, e.g. card 7 is row 2, slot 1.
	 */
	private static final int CARDS_PER_ROW = 3;

	/**
	 * The interval starts at zero, so the first load runs as soon as the page is created.
	 */
	private static final long REFRESH_MINUTES = 5L;
	private static final int MAX_FILTER_LENGTH = 100;

	// How many rows of cards are created right away, before the rest is spread over frames
	private static final int INITIAL_ROW_BATCH = CARDS_PER_ROW;

	// How many rows of cards are created per frame after the first batch
	private static final int ROWS_PER_FRAME = 2;

	private static final String ADD_TO_SERVER_LIST_LABEL = "Add to Server List";
	private static final String ADD_TO_LIST_LABEL = "Add to List";
	private static final String GHOST_SERVER_CLASS = "ghost-server";

	/**
	 * The region values that are continent codes rather than flag sprite names.
	 */
	private static final Set<String> CONTINENT_CODES = Set.of("NA", "SA", "AS", "AF", "OC", "AN", "LAD");

	/**
	 * Only ONLINE reorders the list. RECOMMENDED and WISH keep the API order.
	 */
	enum ServerSortOrder {
		RECOMMENDED("partnerServer.sorting.recommended"),
		ONLINE("partnerServer.sorting.onlinePlayers"),
		WISH("partnerServer.sorting.featherPlayers");

		final String key;

		ServerSortOrder(String key) {
			this.key = key;
		}
	}

	private final CachedDataService serverApi;
	private final UiActionsService serverActions;

	private final Button backButton;
	private final Box serverListWrapper;
	private final Box eventListWrapper;

	private final TextInput nameInput;
	private final Select<ServerSortOrder> sortOrder;

	private final ScrollView serverList;
	private final Box serverItems;
	private final Box noServers;

	/**
	 * The servers last loaded from the API, deduplicated by name, in API order. Null until the
	 * first load.
	 */
	private @Nullable List<ApiModels.PartnerInfo> allServers;

	/**
	 * The data set shown by the last {@link #refreshServerList refresh}, in display order.
	 */
	private @Nullable List<ApiModels.PartnerInfo> shownServers;

	/**
	 * The player count nodes of the shown cards, one for every server in {@link #shownServers},
	 * ordered exactly like them.
	 */
	private final List<TextElement> cards = new ArrayList<>();

	/**
	 * Holds the query after truncation to MAX_FILTER_LENGTH. Empty means no filtering.
	 */
	private String filterText = "";
	private boolean showingEventList;
	/**
	 * The mode the page was constructed with, restored by {@link #resetMode()}.
	 */
	private final boolean openEventListOnStart;

	/**
	 * The servers whose rows are still to be created, starting at {@link #pendingRowIndex}.
	 */
	private @Nullable List<ApiModels.PartnerInfo> pendingRows;
	private int pendingRowIndex;

	/**
	 * The callbacks are kept in fields so the same instance can later be removed from the scene.
	 */
	private final RenderScene.FrameCallback rowsFrameCallback = frameTimeNanos -> drainPendingRows();

	/**
	 * The running background build of the next set of cards, if any.
	 */
	private @Nullable CardBuildState cardBuild;
	private final RenderScene.FrameCallback cardBuildFrameCallback = frameTimeNanos -> buildNextCard();

	PartnerServersPage(boolean openEventList) {
		super("Partner Servers", "partner-servers-window", "wish:ui/editors/partner-servers.css");

		this.serverApi = GuiceServices.getInstance(CachedDataService.class);
		this.serverActions = GuiceServices.getInstance(UiActionsService.class);

		final Box view = new Box("Partner Servers");
		final UiRoot names = UiLoader.loadTemplate("wish:ui/editors/partner-servers.xml").instantiate(view);
		this.getContentPanel().addChild(view);

		this.backButton = names.getNode("back", Button.class);
		this.serverListWrapper = names.getNode("serverListWrapper", Box.class);
		this.eventListWrapper = names.getNode("eventListWrapper", Box.class);
		this.nameInput = names.getNode("nameInput", TextInput.class);
		this.serverList = names.getNode("serverList", ScrollView.class);
		this.serverItems = names.getNode("serverItems", Box.class);
		this.noServers = names.getNode("noServers", Box.class);

		UiFactory.applyIconGlyph(names.getNode("backIcon", TextElement.class), '\uF104');

		this.sortOrder = new Select<>(
			Arrays.asList(ServerSortOrder.values()),
			option -> FlowTranslator.translateComponent(option.key)
		);
		this.sortOrder.setSelectedOption(ServerSortOrder.RECOMMENDED);
		this.sortOrder.setOnChange((IntConsumer) index -> refreshServerList());
		names.getNode("sortSlot", Box.class).addChild(this.sortOrder);

		this.setTitle(FlowTranslator.translate("partnerServer.title"));

		this.backButton.setAction(() -> setEventListMode(false));

		this.openEventListOnStart = openEventList;
		setEventListMode(openEventList);
		refreshServerList(); // Shows placeholder cards until the first load arrives

		this.register(container -> {
			// concatMapSingle runs one load at a time, so a slow load is never overlapped by the
			// next tick. Results are applied on the structure scheduler.
			Disposables.track(
				Observable.interval(0L, REFRESH_MINUTES, TimeUnit.MINUTES)
					.concatMapSingle(ticks -> Single.fromCompletionStage(this.serverApi.getPartnersInZone(null))
						.onErrorReturn(throwable -> {
							LOGGER.error("Failed to load partner servers", throwable);
							// Returning a value inside concatMapSingle keeps the interval alive. A
							// failed load shows the empty state and replaces the previous servers.
							return Collections.emptyList();
						}))
					.observeOn(this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
					.subscribe(servers -> applyLoadedServers(servers)),
				container
			);

			// Both input paths go through refreshFilter, which ignores unchanged text, so
			// duplicate events cause no rebuild.
			Disposables.track(
				this.nameInput.observeKey().subscribe(event -> refreshFilter()),
				container
			);
			Disposables.track(
				this.nameInput.observeCharacterInput().subscribe(event -> scheduleOnUiThread(this::refreshFilter)),
				container
			);
		});
	}

	/**
	 * A later entry with the same name replaces the earlier one but keeps its position, e.g. [A1,
	 * B, A2] becomes [A2, B].
	 */
	private void applyLoadedServers(List<ApiModels.PartnerInfo> servers) {
		final Map<String, ApiModels.PartnerInfo> byName = new LinkedHashMap<>();
		for (final ApiModels.PartnerInfo server : servers) {
			byName.put(server.getName(), server);
		}
		this.allServers = new ArrayList<>(byName.values());
		refreshServerList();
	}

	/**
	 * Truncating before comparing means typing past 100 characters triggers no refresh.
	 */
	private void refreshFilter() {
		String nameFilter = IconSetter.getText(this.nameInput);
		if (nameFilter.length() > MAX_FILTER_LENGTH) {
			nameFilter = nameFilter.substring(0, MAX_FILTER_LENGTH);
		}
		if (nameFilter.equals(this.filterText)) {
			return;
		}

		this.filterText = nameFilter;
		scheduleOnUiThread(this::refreshServerList);
	}

	/**
	 * The back button is visible only in event list mode.
	 */
	private void setEventListMode(boolean eventList) {
		this.showingEventList = eventList;
		this.serverListWrapper.setShown(!eventList);
		this.eventListWrapper.setShown(eventList);
		this.backButton.setShown(eventList);
	}

	void resetMode() {
		setEventListMode(this.openEventListOnStart);
	}

	/**
	 * Returns true when the back press was consumed by leaving the event list.
	 */
	@Override
	protected boolean handleBack() {
		if (!this.showingEventList) {
			return false;
		}

		setEventListMode(false);
		return true;
	}

	/**
	 * Updates the server list from the last loaded data, the current search query and the selected
	 * order. Repeated updates reuse the existing cards while the same servers are shown in the
	 * same order.
	 */
	private void refreshServerList() {
		final List<ApiModels.PartnerInfo> all = this.allServers;
		// Before the first load a single row of placeholder cards is shown. shownServers stays
		// null so these cards are never reused in place.
		if (all == null) {
			cancelCardBuild();
			this.shownServers = null;
			clearRows();
			this.noServers.setShown(false);
			renderServers(Collections.nCopies(CARDS_PER_ROW, null));
			return;
		}

		// Case-insensitive substring match. Locale.ROOT keeps lowercasing independent of the
		// user's locale.
		final String filter = this.filterText.toLowerCase(Locale.ROOT);
		final List<ApiModels.PartnerInfo> shown = new ArrayList<>();
		for (final ApiModels.PartnerInfo server : all) {
			if (!filter.isEmpty() && !server.getName().toLowerCase(Locale.ROOT).contains(filter)) {
				continue;
			}
			shown.add(server);
		}

		final ServerSortOrder order = this.sortOrder.getSelectedOption();
		if (order == ServerSortOrder.ONLINE) {
			// List.sort is stable, so servers with equal counts keep their API order.
			shown.sort(Comparator.comparingInt(ApiModels.PartnerInfo::getPlayerCount).reversed());
		}

		// Any running build is cancelled before rendering, so its cards never mix into the new
		// grid.
		if (!updateCardsInPlace(shown)) {
			cancelCardBuild();
			renderServers(shown);
			this.shownServers = shown;
		}
		// Also shown after a failed load, since that yields an empty list.
		this.noServers.setShown(shown.isEmpty());
		this.serverList.setShown(!shown.isEmpty());
	}

	/**
	 * Reuses the existing cards for the new data set. It is only applied when the data set has
	 * the same servers in the same order as the last shown one and no build is pending; only
	 * cards whose data changed are rebuilt.
	 *
	 * @return Whether the existing cards were reused.
	 */
	private boolean updateCardsInPlace(List<ApiModels.PartnerInfo> shown) {
		final List<ApiModels.PartnerInfo> current = this.shownServers;
		// A pending drain or build means the cards are incomplete. A card skipped by a failed
		// build leaves cards shorter than shown; any of these forces a full rebuild.
		if (current == null || current.size() != shown.size()
			|| this.pendingRows != null || this.cardBuild != null || this.cards.size() != shown.size()) {
			return false;
		}

		for (int i = 0; i < shown.size(); i++) {
			if (!current.get(i).getName().equals(shown.get(i).getName())) {
				return false;
			}
		}

		// Unchanged cards only get their player count updated, changed cards are rebuilt
		for (int i = 0; i < shown.size(); i++) {
			final ApiModels.PartnerInfo server = shown.get(i);
			// serversEqual ignores the player count, so an equal server only needs its count text
			// updated.
			if (serversEqual(current.get(i), server)) {
				this.cards.get(i).setContent(TextSequence.of(Integer.toString(server.getPlayerCount())));
			}
			else {
				// Replaces the card in its slot, e.g. i = 4 is row 1, slot 1.
				Box row = (Box) this.serverItems.getChild(i / CARDS_PER_ROW);
				UiRoot card = createServerCard(server);
				row.removeChildAt(i % CARDS_PER_ROW);
				row.insertChild(i % CARDS_PER_ROW, card.getRoot());
				this.cards.set(i, card.getNode("players", TextElement.class));
			}
		}
		this.shownServers = shown;
		return true;
	}

	/**
	 * Name and address are compared with equals and must not be null. The other fields may be
	 * null.
	 */
	private static boolean serversEqual(ApiModels.PartnerInfo a, ApiModels.PartnerInfo b) {
		return a.getName().equals(b.getName())
			&& a.getHostname().equals(b.getHostname())
			&& Objects.equals(a.getRegion(), b.getRegion())
			&& Objects.equals(a.getCountry(), b.getCountry())
			&& Objects.equals(a.getIconUrl(), b.getIconUrl())
			&& Objects.equals(a.getBackgroundUrl(), b.getBackgroundUrl())
			&& Objects.equals(a.getMotd(), b.getMotd());
	}

	/**
	 * Rebuilds the whole card grid for a new data set, either through a background build, in
	 * batches of rows over several frames, or all at once.
	 */
	private void renderServers(List<ApiModels.PartnerInfo> shown) {
		// The background build needs a live, non-suspended scene, a non-empty list and a caller
		// off the build thread. An empty list goes the direct way and just clears the rows.
		final RenderScene shownScene = this.getScene();
		if (shownScene != null && !shownScene.isSuspended() && !shown.isEmpty() && !FlowBuildThread.isBuildThread()) {
			buildCardsAsync(shownScene, shown);
			return;
		}

		clearRows();
		this.pendingRows = shown;
		this.pendingRowIndex = 0;
		// Example: 20 servers make 7 rows. Three are added now, then two per frame, done after two
		// more frames.
		if (shownScene != null && (!FlowBuildThread.isBuildThread() || !shownScene.isSuspended())) {
			appendRows(INITIAL_ROW_BATCH);
			if (this.pendingRows == null) {
				return;
			}

			// The remaining rows are added over several frames
			shownScene.addFrameCallback(this.rowsFrameCallback);
			return;
		}

		// Without a usable scene the rows are created right away
		appendRows(Integer.MAX_VALUE);
	}

	/**
	 * Appends the next batch of card rows. Unsubscribes the callback once the last row exists.
	 */
	private boolean drainPendingRows() {
		if (this.pendingRows != null) {
			appendRows(ROWS_PER_FRAME);
		}
		if (this.pendingRows == null) {
			final RenderScene finished = this.getScene();
			if (finished != null) {
				finished.removeFrameCallback(this.rowsFrameCallback);
			}
			return false;
		}
		return true;
	}

	/**
	 * pendingRowIndex is the index of the next server, not of the next row, so it advances by
	 * CARDS_PER_ROW per row.
	 */
	private void appendRows(int maxRows) {
		final List<ApiModels.PartnerInfo> shown = this.pendingRows;
		if (shown == null) {
			return;
		}
		int rows = 0;
		int start = this.pendingRowIndex;
		while (start < shown.size() && rows < maxRows) {
			this.serverItems.addChild(createRow(shown, start));
			start += CARDS_PER_ROW;
			rows += 1;
		}
		this.pendingRowIndex = start;
		if (start >= shown.size()) {
			this.pendingRows = null;
		}
	}

	/**
	 * Builds all cards of a data set on the build thread. The cards are attached one per frame
	 * by {@link #buildNextCard}.
	 */
	private void buildCardsAsync(RenderScene shownScene, List<ApiModels.PartnerInfo> shown) {
		this.pendingRows = null; // Cancels a simple main thread drain
		final CardBuildState build = new CardBuildState();
		this.cardBuild = build;
		// Copied so the build thread never shares the list kept in shownServers.
		final List<ApiModels.PartnerInfo> cards = new ArrayList<>(shown);
		FlowBuildThread.submit(() -> {
			try {
				// Cancellation is checked before each card, so at most the current card is still
				// built.
				for (int ind = 0; ind < cards.size() && !build.cancelled; ind++) {
					try {
						build.pendingCards.add(createServerCard(cards.get(ind)));
					}
					catch (RuntimeException exception) {
						// A broken card is skipped instead of failing the whole set
						LOGGER.error("Failed to build the card of partner server {}", cards.get(ind).getName(), exception);
					}
				}
			}
			finally {
				// Set in finally so the frame callback ends even when the loop throws something
				// other than a RuntimeException.
				build.finished = true;
			}
		});
		shownScene.addFrameCallback(this.cardBuildFrameCallback);
	}

	/**
	 * Attaches the next ready card to the server items node, creating a new row for every
	 * {@link #CARDS_PER_ROW} cards. The first commit clears the current layout.
	 *
	 * @return Whether more cards are still expected.
	 */
	private boolean buildNextCard() {
		// Attaches at most one card per frame.
		final CardBuildState build = this.cardBuild;
		if (build != null) {
			// Sampled before polling, so a card published after this check is not missed on the
			// next frame
			final boolean done = build.finished;
			final UiRoot card = build.pendingCards.poll();
			if (card != null) {
				if (!build.rowStarted) {
					build.rowStarted = true;
					// The old grid stays visible until the first new card is ready.
					clearRows();
				}
				// createRow with an empty list yields a row of three spacers, which the cards then
				// replace slot by slot.
				if (build.currentRow == null || build.cardsInCurrentRow == CARDS_PER_ROW) {
					build.currentRow = createRow(Collections.emptyList(), 0);
					build.cardsInCurrentRow = 0;
					this.serverItems.addChild(build.currentRow);
				}
				// The card takes the place of the next spacer.
				int slot = build.cardsInCurrentRow++;
				build.currentRow.removeChildAt(slot);
				build.currentRow.insertChild(slot, card.getRoot());
				this.cards.add(card.getNode("players", TextElement.class));
				return true;
			}
			if (!done) {
				return true;
			}
			// With no card built, the old cards stay visible.
			if (!build.rowStarted) {
				// No card was built, so the next refresh must not try to reuse missing cards
				this.shownServers = null;
			}
			// Clearing the build lets the next refresh reuse these cards in place.
			this.cardBuild = null;
		}
		final RenderScene finished = this.getScene();
		if (finished != null) {
			finished.removeFrameCallback(this.cardBuildFrameCallback);
		}
		return false;
	}

	/**
	 * Only flags the worker. Cards it already queued are never attached, because buildNextCard
	 * reads the replaced field.
	 */
	private void cancelCardBuild() {
		final CardBuildState build = this.cardBuild;
		if (build != null) {
			build.cancelled = true;
			this.cardBuild = null;
		}
	}

	/**
	 * Always yields three children: cards for shown[start, start + 3) and spacers for the rest,
	 * e.g. 7 servers at start 6 give one card and two spacers. Rows must be created in index order
	 * so cards stays aligned with shownServers.
	 */
	private Box createRow(List<ApiModels.PartnerInfo> shown, int start) {
		Box row = new Box("Server Row");
		row.getStyleSet().addName("server-row");

		int end = Math.min(shown.size(), start + CARDS_PER_ROW);
		for (int i = start; i < end; i++) {
			UiRoot card = createServerCard(shown.get(i));
			row.addChild(card.getRoot());
			this.cards.add(card.getNode("players", TextElement.class));
		}

		for (int i = end - start; i < CARDS_PER_ROW; i++) {
			Box spacer = new Box("Server Spacer");
			spacer.getStyleSet().addName("server-spacer");
			row.addChild(spacer);
		}

		return row;
	}

	private void clearRows() {
		this.serverItems.clearChildren();
		this.cards.clear();
	}

	/**
	 * Also called on the build thread, so it reads no mutable page state. A null server yields a
	 * placeholder card.
	 */
	private UiRoot createServerCard(@Nullable ApiModels.PartnerInfo server) {
		final UiRoot card = IconSetter.loadTemplate("wish:ui/editors/partner-server-item.xml");
		final SceneNode root = card.getRoot();
		final Box controls = card.getNode("controls", Box.class);
		final Box statistics = card.getNode("statistics", Box.class);

		if (server == null) {
			root.getStyleSet().addName(GHOST_SERVER_CLASS);
			// A placeholder card shown while loading, without controls or statistics
			controls.setShown(false);
			statistics.setShown(false);
			return card;
		}

		final String background = server.getBackgroundUrl();
		if (background != null && !background.isEmpty()) {
			card.getNode("bgSlot", Box.class).addChild(loadImage(background, ImageElement.ObjectFit.COVER));
		}

		final String icon = server.getIconUrl();
		if (icon != null && !icon.isEmpty()) {
			card.getNode("iconSlot", Box.class).addChild(loadImage(icon, ImageElement.ObjectFit.CONTAIN));
		}

		final String flagCode = getFlagCode(server);
		final FlagSprite flag = flagCode == null ? null : ServerlistMetadataHandler.parseCountry(flagCode);
		if (flag != null) {
			final FlagIcon flagImage = new FlagIcon(flag);
			flagImage.setWidth(LayoutValue.ofPercent(100.0F));
			flagImage.setHeight(LayoutValue.ofPercent(100.0F));
			card.getNode("flagSlot", Box.class).addChild(flagImage);
		}

		final String motd = server.getMotd();
		if (motd != null && !motd.isEmpty()) {
			MotdTextParser.renderMotd(card.getNode("motd", Box.class), motd, 400);
		}

		card.getNode("players", TextElement.class).setContent(TextSequence.of(Integer.toString(server.getPlayerCount())));
		card.getNode("name", TextElement.class).setContent(TextSequence.of(server.getName()));

		final Button join = card.getNode("join", Button.class);
		final Button add = card.getNode("add", Button.class);
		join.setMaxWidth(LayoutValue.getStretch());
		add.setMaxWidth(LayoutValue.getStretch());
		// The long default label is replaced by the shorter one
		final String addLabel = FlowTranslator.translate("partnerServer.item.addToList");
		// Only an exact match with the long English label is shortened. Any other translation is
		// used as is.
		add.setText(TextSequence.of(ADD_TO_SERVER_LIST_LABEL.equals(addLabel) ? ADD_TO_LIST_LABEL : addLabel));

		join.setAction(() -> this.serverActions.addFavoriteServer(server.getHostname())
			.exceptionally(throwable -> {
				LOGGER.error("Failed to join {}", server.getHostname(), throwable);
				return null;
			}));
		add.setAction(() -> this.serverActions.addServer(server.getName(), server.getHostname())
			.exceptionally(throwable -> {
				LOGGER.error("Failed to add {} to the server list", server.getHostname(), throwable);
				return null;
			}));

		return card;
	}

	/**
	 * The code of the country flag to show on a card. The country is preferred, otherwise the
	 * region is used unless it is a continent code.
	 */
	static @Nullable String getFlagCode(ApiModels.PartnerInfo server) {
		final String country = server.getCountry();
		if (country != null && !country.isEmpty()) {
			return country;
		}
		final String region = server.getRegion();
		if (region != null && !region.isEmpty() && !CONTINENT_CODES.contains(region.toUpperCase(Locale.ROOT))) {
			return region;
		}
		return null;
	}

	private static ImageElement loadImage(String url, ImageElement.ObjectFit fit) {
		final ImageElement image = new ImageElement(url);
		image.setObjectFit(fit);
		image.setWidth(LayoutValue.ofPercent(100.0F));
		image.setHeight(LayoutValue.ofPercent(100.0F));
		return image;
	}

	/**
	 * Uses the same scheduler that load results are observed on.
	 */
	private void scheduleOnUiThread(Runnable change) {
		this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(change);
	}

	/**
	 * State of a background card build.
	 */
	static final class CardBuildState {
		/**
		 * Cards that are fully built off thread, waiting to be attached to the server items node
		 * on the owning thread.
		 */
		final Queue<UiRoot> pendingCards = new ConcurrentLinkedQueue<>();
		/**
		 * finished and cancelled cross threads and are therefore volatile. The fields below are
		 * touched only by the frame callback.
		 */
		volatile boolean finished;
		volatile boolean cancelled;
		boolean rowStarted;
		@Nullable Box currentRow;
		int cardsInCurrentRow;
	}
}
