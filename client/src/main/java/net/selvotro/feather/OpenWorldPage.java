/*
 * Editor page for hosting an open world: a settings form (game mode, difficulty, cheats, slots,
 * whitelist, friends) and a separate whitelist view. The page observes OpenWorldDataService state.
 * applyState stores each emitted state, copies its settings into the controls and rebuilds the
 * player list. Any control change or slider commit sends the whole form back through saveSettings,
 * but only once a state has arrived. Player searches and removals go to the service
 * asynchronously. Search results are scheduled back onto the page's scheduler before the UI is
 * touched.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import it.unimi.dsi.fastutil.floats.FloatConsumer;
import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.apache.logging.log4j.Logger;

@ProfileClass
class OpenWorldPage extends WishPage {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("OpenWorldPage");

    static final String OPEN_WORLD_LAYOUT = "dawn:ui/editors/open-world.xml";
    static final String OPEN_WORLD_PLAYER_LAYOUT = "dawn:ui/editors/open-world-player.xml";
    static final String OPEN_WORLD_STYLE = "dawn:ui/editors/open-world.css";

    /**
     * Searches with trimmed names longer than this are ignored and never sent to the service.
     */
    private static final int MAX_USERNAME_LENGTH = 16;

    private final OpenWorldDataService openWorldService;

    private final Button backButton;

    private final Box form;
    private final Box whitelistView;

    private final Select<ServerSettings.GameMode> gameModeSelector;
    private final Select<ServerSettings.Difficulty> difficultySelector;
    private final ToggleWidget cheatsToggle;
    private final SliderWidget slots;
    private final TextElement slotsValue;
    private final ToggleWidget whitelistToggle;
    private final ToggleWidget friendsToggle;
    private final Button stopButton;

    private final TextInput searchInput;
    private final TextElement spinner;
    private final ScrollView playersList;
    private final Box playerItems;
    private final Box noPlayersLabel;

    /**
     * Stays empty until the service emits a state. While it is empty submitSettings does nothing
     * and the player list is empty.
     */
    private Optional<OpenWorldDataService.OpenWorldState> currentState = Optional.empty();
    /**
     * Guards against a second lookup starting while one is pending.
     */
    private boolean searching;
    /**
     * Tells handleBack whether it should return to the form instead of leaving the page.
     */
    private boolean whitelistMode;

    OpenWorldPage() {
        super("Open World", "open-world-window", "wish:ui/editors/open-world.css");

        this.openWorldService = ServiceLocator.getInstance(OpenWorldDataService.class);

        Box view = new Box("Open World");
        UiRoot names = UiLoader.loadTemplate("wish:ui/editors/open-world.xml").instantiate(view);
        getContentPanel().addChild(view);

        this.backButton = names.getNode("back", Button.class);

        this.form = names.getNode("form", Box.class);
        this.whitelistView = names.getNode("whitelistView", Box.class);

        this.cheatsToggle = names.getNode("cheats", ToggleWidget.class);
        this.slots = names.getNode("slots", SliderWidget.class);
        this.slotsValue = names.getNode("slotsValue", TextElement.class);
        this.whitelistToggle = names.getNode("whitelist", ToggleWidget.class);
        this.friendsToggle = names.getNode("friends", ToggleWidget.class);

        this.searchInput = names.getNode("searchInput", TextInput.class);
        this.spinner = names.getNode("spinner", TextElement.class);
        this.playersList = names.getNode("players", ScrollView.class);
        this.playerItems = names.getNode("playerItems", Box.class);
        this.noPlayersLabel = names.getNode("noPlayers", Box.class);

        UiFactory.applyIconGlyph(names.getNode("backIcon", TextElement.class), '\uf104');
        UiFactory.applyIconGlyph(this.spinner, '\uf1ce');
        this.gameModeSelector = new Select<>(Arrays.asList(ServerSettings.GameMode.values()),
                mode -> FlowTranslator.translateComponent("world.gamemode." + mode.name().toLowerCase(Locale.ROOT)));
        names.getNode("gameModeSlot", Box.class).addChild(this.gameModeSelector);

        this.difficultySelector = new Select<>(Arrays.asList(ServerSettings.Difficulty.values()),
                level -> FlowTranslator.translateComponent("world.difficulty." + level.name().toLowerCase(Locale.ROOT)));
        names.getNode("difficultySlot", Box.class).addChild(this.difficultySelector);

        // These defaults fill the form until the first state from the service replaces them.
        this.gameModeSelector.setSelectedOption(ServerSettings.GameMode.CREATIVE);
        this.difficultySelector.setSelectedOption(ServerSettings.Difficulty.PEACEFUL);
        this.cheatsToggle.setChecked(true);
        setSlots(8);
        this.friendsToggle.setChecked(true);

        // Every control sends the full settings object, not only the field that changed.
        this.gameModeSelector.setOnChange((IntConsumer) index -> submitSettings());
        this.difficultySelector.setOnChange((IntConsumer) index -> submitSettings());
        this.cheatsToggle.setOnChange((BooleanConsumer) value -> submitSettings());
        this.whitelistToggle.setOnChange((BooleanConsumer) value -> submitSettings());
        this.friendsToggle.setOnChange((BooleanConsumer) value -> submitSettings());
        // Dragging only updates the label, truncating the float to an int; settings are sent on
        // commit, so a drag results in one save.
        this.slots.setOnChange((FloatConsumer) value -> this.slotsValue.setContent(TextSequence.of(Integer.toString((int) value))));
        this.slots.setOnCommit((FloatConsumer) value -> submitSettings());

        names.getNode("editWhitelist", Button.class).setAction(() -> setWhitelistMode(true));
        this.stopButton = names.getNode("stop", Button.class);
        this.stopButton.setShown(false);
        // Stop failures are only logged; the button's visibility changes only through applyState.
        this.stopButton.setAction(() -> this.openWorldService.reset()
                .exceptionally(failure -> {
                    logger.error("Failed to stop Open World", unwrapCompletion(failure));
                    return null;
                }));

        this.backButton.setAction(() -> setWhitelistMode(false));
        // Starts on the form with the back button hidden and the normal title.
        setWhitelistMode(false);
        setSearching(false);

        // Both subscriptions are tracked with d, which ties their disposal to d.
        register((d) -> {
            // State updates are applied on the page's structure scheduler, because applyState
            // rebuilds child nodes.
            Disposables.track(this.openWorldService.observeOpenWorldState()
                    .observeOn(this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
                    .subscribe(given0 -> applyState(given0)),
                    d
            );

            // Key-down events are observed on the tunnel route, and only keycode 10 triggers a
            // search.
            Disposables.track(this.searchInput.observeRouted(InputEventNode.keyDownEvent, RouteMode.Tunnel, false)
                    .filter(given0 -> given0.getKeycode() == 10)
                    .subscribe(given0 -> searchPlayer()),
                    d
            );
        });
    }

    private void applyState(Optional<OpenWorldDataService.OpenWorldState> state) {
        this.currentState = state;

        if (state.isPresent()) {
            ServerSettings settings = state.get().getSettings();
            this.gameModeSelector.setSelectedOption(settings.getGamemode());
            this.difficultySelector.setSelectedOption(settings.getDifficulty());
            this.cheatsToggle.setChecked(settings.isCheats());
            setSlots(settings.getSlots());
            this.whitelistToggle.setChecked(settings.isWhitelist());
            this.friendsToggle.setChecked(settings.isFeatherFriends());
        }

        // Stop is shown only when a state exists and reports itself running; an empty state hides
        // it.
        this.stopButton.setShown(state.isPresent() && state.get().isRunning());
        refreshPlayers();
    }

    private void setSlots(int value) {
        this.slots.setValue(value);
        this.slotsValue.setContent(TextSequence.of(Integer.toString(value)));
    }

    private void submitSettings() {
        // Without a loaded state there is nothing to update, so control changes made before the
        // first emission are not sent.
        if (this.currentState.isEmpty()) {
            return;
        }

        ServerSettings.GameMode mode = this.gameModeSelector.getSelectedOption();
        ServerSettings.Difficulty level = this.difficultySelector.getSelectedOption();

        // A missing selection falls back to the same PEACEFUL and CREATIVE defaults that the
        // constructor sets.
        ServerSettings settings = new ServerSettings(
                this.slots.getRoundedValue(),
                this.whitelistToggle.isChecked(),
                this.friendsToggle.isChecked(),
                level != null ? level : ServerSettings.Difficulty.PEACEFUL,
                mode != null ? mode : ServerSettings.GameMode.CREATIVE,
                this.cheatsToggle.isChecked()
        );

        sendSettings(this.openWorldService.saveSettings(settings));
    }

    private void setWhitelistMode(boolean visible) {
        this.whitelistMode = visible;
        this.form.setShown(!visible);
        this.whitelistView.setShown(visible);
        this.backButton.setShown(visible);
        setTitle(FlowTranslator.translate(visible ? "world.windowWhitelistTitle" : "world.windowTitle"));
    }

    @Override
    protected boolean handleBack() {
        // Returning false lets the caller handle back normally; in whitelist mode back only
        // switches the view.
        if (!this.whitelistMode) {
            return false;
        }

        setWhitelistMode(false);
        return true;
    }

    private void refreshPlayers() {
        this.playerItems.clearChildren();

        // The whitelist set is copied into a list so it can be sorted; with no state the set is
        // empty.
        List<McAccount> list = new ArrayList<>(this.currentState.map(OpenWorldDataService.OpenWorldState::getWhitelist)
                .orElse(Collections.emptySet()));

        // Case-insensitive ordering puts "alex" before "Bob" even though 'B' sorts before 'a' in
        // plain string order.
        list.sort(Comparator.comparing(McAccount::getMcUsername, String.CASE_INSENSITIVE_ORDER));

        for (McAccount player : list) {
            this.playerItems.addChild(buildPlayerRow(player));
        }

        // Exactly one of the scrolling list and the empty label is shown.
        this.playersList.setShown(!list.isEmpty());
        this.noPlayersLabel.setShown(list.isEmpty());
    }

    private SceneNode buildPlayerRow(McAccount player) {
        // Each row is a new template instance, and its delete action captures that row's account.
        UiRoot row = IconSetter.loadTemplate("wish:ui/editors/open-world-player.xml");

        ImageElement avatar = new ImageElement(faceUrl(player));
        avatar.setObjectFit(ImageElement.ObjectFit.COVER);
        avatar.setSmoothing(false);
        avatar.setWidth(LayoutValue.ofPercent(100.0F));
        avatar.setHeight(LayoutValue.ofPercent(100.0F));
        row.getNode("avatarSlot", Box.class).addChild(avatar);

        row.getNode("username", TextElement.class).setContent(TextSequence.of(player.getMcUsername()));
        UiFactory.applyIconGlyph(row.getNode("deleteIcon", TextElement.class), '\uf1f8');
        row.getNode("delete", Button.class).setAction(() -> removePlayer(player));

        return row.getRoot();
    }

    private void searchPlayer() {
        String username = IconSetter.getText(this.searchInput).trim();
        // Empty names, names over 16 characters and searches made while another is pending are
        // dropped; "  Steve " is trimmed to "Steve" and accepted.
        if (this.searching || username.isEmpty() || username.length() > MAX_USERNAME_LENGTH) {
            return;
        }

        setSearching(true);
        // The player is added only after the lookup succeeds, and the found account is passed on
        // so the success message can use the canonical username.
        this.openWorldService.lookupPlayer(username)
                .thenCompose(player -> this.openWorldService.addWhitelisted(player.getMcId(), player.getMcUsername()).thenApply(ignored -> player))
                .whenComplete((player, failure) -> getScheduler(ChangeKind.PROPERTY, SubmitTiming.BEFORE_SUBMIT).scheduleDirect(() -> {
                    setSearching(false);
                    if (failure != null) {
                        logger.warn("Whitelist search for {} failed: {}", username, failure.toString());
                        UiFactory.notifyError(FlowTranslator.translate("world.whitelist.playerNotFound"));
                        return;
                    }

                    // The input is cleared only on success, so a failed name stays in the box to
                    // edit.
                    this.searchInput.setContent(TextSequence.EMPTY);
                    UiFactory.notifyInfo(FlowTranslator.translate("world.whitelist.playerAdded").replace("$1", player.getMcUsername()));
                }));
    }

    private void removePlayer(McAccount player) {
        // Only a notification follows on success; the row list is not rebuilt here.
        this.openWorldService.removeWhitelisted(player.getMcId()).whenComplete((ignored, failure) -> {
            if (failure != null) {
                logger.error("Failed to remove {} from the whitelist", player.getMcUsername(), unwrapCompletion(failure));
                return;
            }

            UiFactory.notifyInfo(FlowTranslator.translate("world.whitelist.playerRemoved").replace("$1", player.getMcUsername()));
        });
    }

    private void setSearching(boolean searching) {
        this.searching = searching;
        this.spinner.setShown(searching);
        UiFactory.setClassEnabled(this.searchInput, "locked", searching);
    }

    /**
     * Save errors are only logged; the controls keep their values until the next state arrives.
     */
    private void sendSettings(CompletableFuture<Void> future) {
        future.whenComplete((ignored, failure) -> {
            if (failure != null) {
                logger.error("Open World settings update failed", unwrapCompletion(failure));
            }
        });
    }

    /**
     * Futures wrap failures in CompletionException, so this returns the underlying cause when
     * there is one, for clearer logs.
     */
    private static Throwable unwrapCompletion(Throwable failure) {
        return failure instanceof CompletionException && failure.getCause() != null ? failure.getCause() : failure;
    }

    /**
     * Builds the avatar image address from the account id with its hyphens removed and asks for a
     * 64-pixel width.
     */
    static String faceUrl(McAccount player) {
        return "https://skins.example/skin/face/" + player.getMcId().toString().replace("-", "") + "?width=64";
    }

}
