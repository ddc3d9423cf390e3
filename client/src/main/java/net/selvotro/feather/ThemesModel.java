/*
 * Drives the theme editor from one UI thread: every request to GameConnection returns a
 * CompletableFuture whose answer whenDone reposts onto uiScheduler before any field changes. A
 * revision counter is increased by each request that replaces the draft or preview, and callbacks
 * that captured an older value return without effect, so only the latest answer lands. After each
 * state change, registered listeners receive a bit mask naming what changed. start must run first
 * to follow availability, which triggers reloadTheme, then loadTheme and schedulePreview. Edits,
 * mode switches, deletes, auto-fix and save set busy until their answer arrives.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.Value;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Model behind the theme editor. It holds the editable theme document, requests live previews
 * from the service and exposes state and predicates for the UI.
 */
final class ThemesModel implements AutoCloseable {

    /**
     * Bit flags combined with OR for notifyListeners. FLAG_ALL is 1|2|4|8|16 = 31, so FLAG_PREVIEW
     * (32) lies outside it.
     */
    static final int FLAG_DRAFT = 1;
    static final int FLAG_SELECTION = 1 << 1;
    static final int FLAG_STATUS = 1 << 2;
    static final int FLAG_LIST = 1 << 3;
    static final int FLAG_SECTIONS = 1 << 4;
    static final int FLAG_ALL = FLAG_DRAFT | FLAG_SELECTION | FLAG_STATUS | FLAG_LIST | FLAG_SECTIONS;
    static final int FLAG_PREVIEW = 1 << 5;

    static final String MODE_MATCH = "match";
    static final String MODE_OWN = "own";
    static final String DEFAULT_THEME_ID = "preset:dawn";

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ThemesModel");

    private static final String CUSTOM_PREFIX = "custom:";
    private static final String PURCHASE_TYPE = "purchase";
    /**
     * Delay before a preview request after a property edit; each newer edit restarts it.
     */
    static final long DEBOUNCE_MS = 60L;

    /**
     * saveDocument receives the settings envelope returned by a mode switch, a delete or a save,
     * each time before the model reopens or replaces its theme.
     */
    interface ThemeHost {
        void saveDocument(JsonObject document);

        @Nullable
        String getThemeId();

        void onThemeChanged();
    }

    enum State {
        UNAVAILABLE,
        LOADING,
        READY
    }

    enum PendingAction {
        NONE,
        READABILITY,
        READABILITY_SAVE,
        SLOTS,
        DELETE
    }

    enum Section {
        THEMES,
        COLORS,
        TEXT,
        CONTAINERS,
        BUTTONS,
        BACKGROUND
    }

    interface AnswerCallback<T> {
        void accept(T value, @Nullable Throwable failure);
    }

    /**
     * Colors are held as integers parsed from hex strings; an entry is built only when both colors
     * parse.
     */
    @Value
    static class Issue {
        String group;
        int foreground;
        int background;
    }

    private final GameConnection service;
    private final Scheduler uiScheduler;
    private final ThemeHost host;
    private final List<Consumer<Integer>> listeners = new ArrayList<>();

    private @Nullable Disposable availabilitySubscription;
    private @Nullable Disposable pendingPreview;

    private State state = State.UNAVAILABLE;
    private @Nullable ThemeShelf themeData;
    private String mode = MODE_MATCH;
    private int usedSlots;
    private int slotLimit;
    private @Nullable Integer goldLimit;

    private @Nullable ThemeDraft openedTheme;
    private JsonObject document = new JsonObject();
    private String name = "";
    private @Nullable JsonObject preview;
    private List<Issue> issues = Collections.emptyList();

    /**
     * Increased when a request that replaces the draft or preview starts, and when availability is
     * lost; a callback whose captured value differs from it discards its answer.
     */
    private int revision;
    /**
     * Set while a mode switch, delete, auto-fix or save is in flight; most mutating methods return
     * early while it is true.
     */
    private boolean busy;
    private @Nullable String errorKey;

    private PendingAction pendingAction = PendingAction.NONE;
    private @Nullable ThemeCard cardToDelete;

    /**
     * Null means every section is collapsed.
     */
    private @Nullable Section section = Section.THEMES;
    private String backgroundRole = "default";
    private String foregroundRole = "primary";

    ThemesModel(GameConnection service, Scheduler ui, ThemeHost host) {
        this.service = service;
        this.uiScheduler = ui;
        this.host = host;
    }

    /**
     * Subscribes to the service's availability once; the initial state follows whether the service
     * is currently available.
     */
    void start() {
        if (availabilitySubscription != null) {
            return;
        }
        // When the service is connected, the state is LOADING only if no preview exists yet, and
        // otherwise it is kept. When the service is not connected, the state is UNAVAILABLE.
        state = service.isConnected() ? (preview == null ? State.LOADING : state) : State.UNAVAILABLE;
        // distinctUntilChanged stops a repeated value from triggering another reload, and
        // observeOn brings the handler onto the UI thread.
        availabilitySubscription = service.connectionState()
                .distinctUntilChanged()
                .observeOn(uiScheduler)
                .subscribe(available -> onAvailabilityChanged(available),
                        failure -> LOGGER.error("Theme availability stream failed", failure));
    }

    @Override
    public void close() {
        // Nulling the subscription lets start subscribe again after close.
        if (availabilitySubscription != null) {
            availabilitySubscription.dispose();
            availabilitySubscription = null;
        }
        cancelPreview();
        // Futures already in flight still complete and run their callbacks; with the list empty,
        // those callbacks notify nobody.
        listeners.clear();
    }

    /**
     * Registers a listener for bit-mask notifications describing which parts of the model changed.
     */
    Disposable addListener(Consumer<Integer> listener) {
        listeners.add(listener);
        return Disposable.fromAction(() -> listeners.remove(listener));
    }

    private void notifyListeners(int what) {
        // A copy is iterated so a listener can dispose itself, or add another listener, during
        // dispatch without a ConcurrentModificationException.
        for (Consumer<Integer> listener : new ArrayList<>(listeners)) {
            listener.accept(what);
        }
    }

    /**
     * On loss of availability, pending responses and scheduled previews are invalidated before the
     * UI is told; otherwise the data is reloaded.
     */
    private void onAvailabilityChanged(boolean available) {
        if (!available) {
            // Increasing the revision before anything else makes answers to every request still in
            // flight drop out. busy and any pending prompt are reset, so the UI is not left
            // locked.
            revision++;
            cancelPreview();
            busy = false;
            pendingAction = PendingAction.NONE;
            state = State.UNAVAILABLE;
            notifyListeners(FLAG_ALL);
            return;
        }
        state = State.LOADING;
        notifyListeners(FLAG_LIST);
        reloadTheme(true);
    }

    @Nullable String getHostThemeId() {
        return host.getThemeId();
    }

    String getSelectedThemeId() {
        if (themeData == null) {
            return "";
        }
        // Match mode reads the launcher reference and own mode reads the game reference.
        return MODE_MATCH.equals(mode) ? themeData.getLauncherRef() : themeData.getGameRef();
    }

    boolean isMatchMode() {
        return MODE_MATCH.equals(mode);
    }

    boolean hasFullAccess() {
        return service.isBusy();
    }

    /**
     * Compares both the editable document and the name with the opened theme.
     */
    boolean hasUnsavedChanges() {
        // Returns false while no theme has been opened, whatever the draft holds.
        return openedTheme != null
                && (!document.equals(openedTheme.getDocument())
                || !name.equals(openedTheme.getName()));
    }

    boolean isPurchaseSelected() {
        // Returns false when no theme is opened or its reference is listed in neither list.
        ThemeCard card = findCard(openedTheme == null ? "" : openedTheme.getRef());
        return card != null && PURCHASE_TYPE.equals(card.getSource());
    }

    /**
     * Saving needs a ready model, no running request, an opened theme that is not a purchase and
     * unsaved changes.
     */
    boolean canSave() {
        return state == State.READY && !busy && !isPurchaseSelected() && hasUnsavedChanges();
    }

    boolean canEdit() {
        // Same as canSave without the purchase check; reset depends on it.
        return state == State.READY && !busy && hasUnsavedChanges();
    }

    List<Issue> getIssues() {
        return issues;
    }

    static boolean isPurchase(ThemeCard card) {
        return PURCHASE_TYPE.equals(card.getSource());
    }

    /**
     * True only for custom, non-purchased themes that are still listed among the account's own themes.
     */
    boolean canApply(ThemeCard card) {
        // The check also requires READY and service.isOffline(). Membership is tested with
        // ThemeCard equality against the current own-theme list.
        return state == State.READY && service.isOffline()
                && card.getRef().startsWith(CUSTOM_PREFIX)
                && !isPurchase(card)
                && themeData != null
                && themeData.getMine().contains(card);
    }

    /**
     * Returns the gold slot limit when it is higher than the current slot limit, otherwise null.
     */
    @Nullable Integer getOverGoldLimit() {
        // With goldLimit 10 and slotLimit 5 this returns 10; with goldLimit 5 and slotLimit 5 it
        // returns null.
        return goldLimit != null && goldLimit > slotLimit ? goldLimit : null;
    }

    private @Nullable ThemeCard findCard(String ref) {
        if (themeData == null) {
            return null;
        }
        // Own themes are searched before presets, and the first card with an equal reference wins.
        for (ThemeCard card : themeData.getMine()) {
            if (card.getRef().equals(ref)) {
                return card;
            }
        }
        for (ThemeCard card : themeData.getPresets()) {
            if (card.getRef().equals(ref)) {
                return card;
            }
        }
        return null;
    }

    void selectSection(Section section) {
        // Choosing the open section again collapses it: THEMES then THEMES leaves null.
        this.section = this.section == section ? null : section;
        notifyListeners(FLAG_SECTIONS);
    }

    void setBackgroundRole(String role) {
        backgroundRole = role;
        notifyListeners(FLAG_SECTIONS);
    }

    void setForegroundRole(String role) {
        foregroundRole = role;
        notifyListeners(FLAG_SECTIONS);
    }

    void showReadability() {
        // The prompt is opened only when there are findings to show and the model is ready.
        if (issues.isEmpty() || state != State.READY) {
            return;
        }
        pendingAction = PendingAction.READABILITY;
        notifyListeners(FLAG_LIST);
    }

    void dismissReadability() {
        if (pendingAction == PendingAction.NONE) {
            return;
        }
        // Clears any prompt, including DELETE and SLOTS, and forgets the card marked for deletion.
        pendingAction = PendingAction.NONE;
        cardToDelete = null;
        notifyListeners(FLAG_LIST);
    }

    void openLibrary() {
        service.disconnect();
    }

    void resetAndClose() {
        host.onThemeChanged();
        dismissReadability();
    }

    /**
     * Refreshes the theme list and slot counts and, when asked, either re-previews the unsaved draft
     * or opens the selected theme.
     */
    private void reloadTheme(boolean withDraft) {
        // The revision is captured but not increased, so the list is always applied. Only the
        // follow-up step of opening or re-previewing is skipped when a newer request has started
        // meanwhile.
        final int at = revision;
        whenDone(service.fetchProfile(), (loaded, failure) -> {
            if (failure != null) {
                reportFailure("shelf", failure);
                return;
            }
            applyThemeData(loaded);
            if (withDraft && at == revision) {
                // Edits that were not saved survive a reconnect: the model becomes READY and the
                // draft is previewed again at once instead of being overwritten.
                if (openedTheme != null && hasUnsavedChanges()) {
                    state = State.READY;
                    notifyListeners(FLAG_ALL);
                    schedulePreview(0);
                } else {
                    // Open the selected theme's document.
                    notifyListeners(FLAG_DRAFT);
                    loadTheme(getSelectedThemeId(), null);
                }
            } else {
                notifyListeners(FLAG_DRAFT);
            }
        });
    }

    private void applyThemeData(ThemeShelf loaded) {
        themeData = loaded;
        // A delete prompt for a card that is no longer listed is dropped, along with the DELETE
        // action.
        if (cardToDelete != null && !loaded.getMine().contains(cardToDelete)) {
            cardToDelete = null;
            if (pendingAction == PendingAction.DELETE) {
                pendingAction = PendingAction.NONE;
            }
        }
        // Any mode other than "own", including a missing one, becomes match mode.
        mode = MODE_OWN.equals(loaded.getMode()) ? MODE_OWN : MODE_MATCH;
        usedSlots = loaded.getSlotsUsed();
        slotLimit = loaded.getSlotsLimit();
        goldLimit = loaded.getGoldLimit();
    }

    /**
     * Loads an editable theme, ignoring answers to outdated requests; an already applied envelope
     * is used as the preview instead of requesting a new one.
     */
    private void loadTheme(String ref, @Nullable JsonObject applied) {
        // Increasing the revision here outdates earlier loads, previews and mode switches, and the
        // scheduled preview is cancelled so it cannot send the old document.
        final int at = ++revision;
        cancelPreview();
        whenDone(service.fetchAccount(ref), (loaded, failure) -> {
            if (at != revision) {
                return;
            }
            if (failure != null) {
                // busy is cleared here as well, because switchMode and applyDeleted leave it set
                // until this answer arrives.
                busy = false;
                reportFailure("get " + ref, failure);
                return;
            }
            openedTheme = loaded;
            document = loaded.getDocument();
            name = loaded.getName();
            errorKey = null;
            busy = false;
            // An envelope from a mode switch or delete already carries the preview, so the model
            // becomes READY without another request. Otherwise it becomes READY only when
            // schedulePreview's answer arrives.
            if (applied != null) {
                applyPreview(applied);
                state = State.READY;
                notifyListeners(FLAG_ALL);
            } else {
                notifyListeners(FLAG_SELECTION | FLAG_LIST);
                schedulePreview(0);
            }
        });
    }

    void setMatchMode(boolean match) {
        if (state != State.READY || busy || themeData == null || match == isMatchMode()) {
            return;
        }
        // Switching to own mode picks the launcher reference, or the game reference when the
        // launcher reference is empty; switching to match sends no reference.
        String own = themeData.getLauncherRef().isEmpty()
                ? themeData.getGameRef()
                : themeData.getLauncherRef();
        switchMode(match ? MODE_MATCH : MODE_OWN, match ? null : own);
    }

    void selectOwnTheme(String ref) {
        if (state != State.READY || busy) {
            return;
        }
        // Selecting the theme already open still switches when there are unsaved changes, because
        // the reload through loadTheme replaces the draft and drops those edits.
        if (isMatchMode() || !ref.equals(getSelectedThemeId()) || hasUnsavedChanges()) {
            switchMode(MODE_OWN, ref);
        }
    }

    private void switchMode(String nextMode, @Nullable String ref) {
        // busy stays true after this callback; it is cleared only when the loadTheme it starts
        // gets its answer, or on failure.
        busy = true;
        errorKey = null;
        final int at = ++revision;
        cancelPreview();
        notifyListeners(FLAG_LIST);
        whenDone(service.fetchMedia(nextMode, ref), (applied, failure) -> {
            if (at != revision) {
                return;
            }
            if (failure != null) {
                busy = false;
                reportFailure("select " + nextMode, failure);
                return;
            }
            // Hand the applied settings to the host before reopening the theme.
            host.saveDocument(applied);
            mode = nextMode;
            // The server's themeId is preferred; when it is empty, the requested reference is
            // opened instead.
            String selected = getString(applied, "themeId");
            loadTheme(selected.isEmpty() && ref != null ? ref : selected, applied);
            // Refreshes the list and slot counts without reopening anything, since loadTheme
            // already does that.
            reloadTheme(false);
        });
    }

    void requestDelete(String ref) {
        ThemeCard card = findCard(ref);
        // Only cards that pass canApply (custom, not purchased, still owned, model ready) can be
        // marked for deletion.
        if (busy || card == null || !canApply(card)) {
            return;
        }
        cardToDelete = card;
        pendingAction = PendingAction.DELETE;
        notifyListeners(FLAG_LIST);
    }

    void confirmDelete() {
        ThemeCard card = cardToDelete;
        if (card == null || busy || state != State.READY) {
            return;
        }
        // The prompt closes before the request goes out. No revision is taken, so the answer is
        // always applied, even when other requests have started since.
        cardToDelete = null;
        pendingAction = PendingAction.NONE;
        busy = true;
        errorKey = null;
        notifyListeners(FLAG_LIST);

        final String ref = card.getRef();
        whenDone(service.requestRef(ref), (deleted, failure) -> {
            if (failure != null) {
                busy = false;
                Throwable cause = unwrap(failure);
                LOGGER.warn("Theme delete refused: {}",
                        cause instanceof ApiException ? ((ApiException) cause).getCode() : cause);
                errorKey = "wish.theme.error.delete_failed";
                notifyListeners(FLAG_LIST);
                // The list is reloaded after a refusal, so the UI reflects what the server still
                // holds.
                reloadTheme(false);
                return;
            }
            applyDeleted(ref, deleted);
        });
    }

    /**
     * Applies the settings and slot counts returned by a delete. When the deleted theme was open,
     * the theme the server now applies is opened, or the built-in preset if there is none.
     */
    private void applyDeleted(String ref, SlotUsage deleted) {
        JsonObject applied = deleted.getEnvelope();
        host.saveDocument(applied);
        usedSlots = deleted.getSlotsUsed();
        slotLimit = deleted.getSlotsLimit();
        goldLimit = deleted.getGoldLimit();
        if (openedTheme != null && ref.equals(openedTheme.getRef())) {
            String now = getString(applied, "themeId");
            // With deleted ref "custom:a" and themeId "custom:b", the model opens "custom:b" and
            // uses the envelope as its preview. With an empty themeId or "custom:a", it opens
            // DEFAULT_THEME_ID and requests a preview.
            boolean fresh = !now.isEmpty() && !now.equals(ref);
            loadTheme(fresh ? now : DEFAULT_THEME_ID, fresh ? applied : null);
        } else {
            // When the deleted theme was not open, no loadTheme runs, so busy has to be cleared
            // here.
            busy = false;
            notifyListeners(FLAG_LIST);
        }
        reloadTheme(false);
    }

    /**
     * Applies one low-level patch to the document and marks the draft dirty only when the value
     * actually changes. The preview request is debounced.
     */
    void updateProperty(String path, @Nullable JsonElement value) {
        if (state != State.READY || busy || isPurchaseSelected()) {
            return;
        }
        JsonObject next = DocumentPatcher.set(document, path, value);
        // A patch that leaves the document equal, such as setting a value that is already there,
        // triggers no notification and no preview.
        if (next.equals(document)) {
            return;
        }
        document = next;
        errorKey = null;
        notifyListeners(FLAG_SELECTION | FLAG_LIST);
        // Each edit cancels the scheduled preview and increases the revision, so edits less than
        // 60 ms apart send a single request, and any answer still in flight for the older document
        // is ignored.
        schedulePreview(DEBOUNCE_MS);
    }

    void setName(String next) {
        // Names are capped at 32 characters, so a 40-character input keeps its first 32. Unlike
        // property edits, this path runs regardless of state or busy and sends no preview, since
        // the name is not part of the document until saving.
        String trimmed = next.length() > 32 ? next.substring(0, 32) : next;
        if (trimmed.equals(name)) {
            return;
        }
        name = trimmed;
        errorKey = null;
        notifyListeners(FLAG_LIST);
    }

    void reset() {
        if (!canEdit() || openedTheme == null) {
            return;
        }
        // Restores both the document and the name from the opened theme, then previews immediately
        // with no debounce.
        document = openedTheme.getDocument();
        name = openedTheme.getName();
        errorKey = null;
        notifyListeners(FLAG_SELECTION | FLAG_LIST);
        schedulePreview(0);
    }

    private void schedulePreview(long delayMs) {
        // The revision is taken when the preview is scheduled, not when it fires, so any edit made
        // before the answer arrives makes the answer stale.
        final int at = ++revision;
        cancelPreview();
        pendingPreview = uiScheduler.scheduleDirect(() -> {
            pendingPreview = null;
            // The current document is read when the timer fires, not when the preview was
            // scheduled.
            JsonObject snapshot = document;
            whenDone(service.sendRequest(snapshot), (previewed, failure) -> {
                if (at != revision) {
                    return;
                }
                if (failure != null) {
                    reportFailure("preview", failure);
                    return;
                }
                applyPreview(previewed);
                state = State.READY;
                notifyListeners(FLAG_STATUS | FLAG_LIST);
            });
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void cancelPreview() {
        // This only stops a timer that has not fired yet; a request already sent is ignored
        // through the revision check instead.
        if (pendingPreview != null) {
            pendingPreview.dispose();
            pendingPreview = null;
        }
    }

    /**
     * Reads the readability findings from the preview envelope; a preview without findings closes
     * a pending readability prompt.
     */
    private void applyPreview(JsonObject next) {
        preview = next;
        // Findings are replaced on every preview, so fixed colors disappear from the list.
        issues = parseReadability(next);
        if (issues.isEmpty() && pendingAction == PendingAction.READABILITY) {
            pendingAction = PendingAction.NONE;
        }
    }

    void autoFix() {
        if (state != State.READY || busy) {
            return;
        }
        busy = true;
        final int at = ++revision;
        cancelPreview();
        notifyListeners(FLAG_LIST);
        whenDone(service.fetchSettings(document), (fixed, failure) -> {
            if (at != revision) {
                return;
            }
            busy = false;
            if (failure != null) {
                reportFailure("autoFix", failure);
                return;
            }
            document = fixed.getDocument();
            applyPreview(fixed.getEnvelope());
            // The explicit reset also closes READABILITY_SAVE, which applyPreview leaves in place.
            if (issues.isEmpty()) {
                pendingAction = PendingAction.NONE;
            }
            notifyListeners(FLAG_SELECTION | FLAG_STATUS | FLAG_LIST);
        });
    }

    /**
     * Validates and sends the current draft as a create or, for an owned custom theme, as an update
     * carrying the theme's version.
     */
    void save(boolean anyway) {
        ThemeDraft opened = openedTheme;
        if (opened == null || state != State.READY || busy || isPurchaseSelected()) {
            return;
        }
        if (name.trim().isEmpty()) {
            errorKey = "wish.theme.error.name_required";
            notifyListeners(FLAG_LIST);
            return;
        }

        // Only an editable theme whose reference starts with "custom:" is updated. Anything else,
        // such as a preset, is saved as a new theme with no id and no version.
        final boolean update = opened.isEditable()
                && opened.getRef().startsWith(CUSTOM_PREFIX);
        final JsonObject updated = DocumentPatcher.set(document, "name", new JsonPrimitive(name.trim()));
        // For the reference "custom:abc", the request id is "abc".
        final ThemeSaveRequest request = new ThemeSaveRequest(
                update ? opened.getRef().substring(CUSTOM_PREFIX.length()) : null,
                name.trim(),
                updated,
                update ? opened.getVersion() : null,
                anyway);

        busy = true;
        errorKey = null;
        // Clearing the prompt here means a save with anyway set also closes the readability or
        // slots dialog that led to it.
        pendingAction = PendingAction.NONE;
        final int at = ++revision;
        cancelPreview();
        notifyListeners(FLAG_LIST);

        whenDone(service.fetchItem(request), (saved, failure) -> {
            if (at != revision) {
                return;
            }
            busy = false;
            if (failure != null) {
                handleSaveFailure(failure);
                return;
            }
            host.saveDocument(saved.getEnvelope());
            // The saved reference, document and name become the new baseline, so hasUnsavedChanges
            // turns false. The gold limit is not taken from this answer; the reload below
            // refreshes it.
            openedTheme = new ThemeDraft(
                    saved.getRef(), request.getName(), updated, true, saved.getVersion());
            document = updated;
            name = request.getName();
            usedSlots = saved.getSlotsUsed();
            slotLimit = saved.getSlotsLimit();
            applyPreview(saved.getEnvelope());
            notifyListeners(FLAG_ALL);
            reloadTheme(false);
        });
    }

    /**
     * Maps known save errors to UI state.
     */
    private void handleSaveFailure(Throwable failure) {
        Throwable cause = unwrap(failure);
        // Failures that are not ApiException get an empty code and fall through to the generic
        // error.
        String code = cause instanceof ApiException ? ((ApiException) cause).getCode() : "";
        JsonObject details = cause instanceof ApiException ? ((ApiException) cause).getDetails() : null;
        switch (code) {
            case "READABILITY": {
                // When the refusal lists no parsable issues, the findings from the last preview
                // are kept for the prompt.
                List<Issue> refused = details == null ? Collections.emptyList() : parseIssues(details);
                if (!refused.isEmpty()) {
                    issues = refused;
                }
                pendingAction = PendingAction.READABILITY_SAVE;
                break;
            }
            case "NO_FREE_SLOT":
                // Counts from the error details are applied first, so the slots prompt shows the
                // server's figures.
                applySlots(details);
                pendingAction = PendingAction.SLOTS;
                break;
            case "NAME_REQUIRED":
                errorKey = "wish.theme.error.name_required";
                break;
            case "NAME_REJECTED":
                errorKey = "wish.theme.error.name_rejected";
                break;
            case "TOO_LARGE":
                errorKey = "wish.theme.error.too_large";
                break;
            case "VERSION_CONFLICT":
                errorKey = "wish.theme.error.conflict";
                break;
            default:
                LOGGER.error("Theme save failed", cause);
                errorKey = "wish.theme.error.save_failed";
                break;
        }
        notifyListeners(FLAG_STATUS | FLAG_LIST);
    }

    private void applySlots(@Nullable JsonObject details) {
        // Any missing or malformed slots object leaves every count unchanged.
        JsonElement slots = details == null ? null : details.get("slots");
        if (!(slots instanceof JsonObject)) {
            return;
        }
        JsonObject counts = (JsonObject) slots;
        usedSlots = readInt(counts, "used", usedSlots);
        slotLimit = readInt(counts, "limit", slotLimit);
        JsonElement gold = counts.get("goldLimit");
        // Unlike used and limit, a missing goldLimit is reset to null rather than kept. For
        // {"used":3,"limit":3} the result is 3, 3 and null.
        goldLimit = gold != null && gold.isJsonPrimitive() ? gold.getAsInt() : null;
    }

    /**
     * Delivers a future's result on the UI scheduler, keeping every model change and notification
     * on one thread.
     */
    private <T> void whenDone(CompletableFuture<T> future, AnswerCallback<T> answer) {
        // The answer is always reposted with no delay, whatever thread completes the future, so
        // callbacks never touch fields off the UI thread.
        future.whenComplete((value, failure) ->
                uiScheduler.scheduleDirect(() -> answer.accept(value, failure)));
    }

    private void reportFailure(String what, Throwable failure) {
        Throwable cause = unwrap(failure);
        // Server refusals are logged by code as warnings; other failures are logged with their
        // stack trace.
        if (cause instanceof ApiException) {
            LOGGER.warn("Theme {} refused: {}", what, ((ApiException) cause).getCode());
        } else {
            LOGGER.error("Theme {} failed", what, cause);
        }
        // The model becomes UNAVAILABLE only while loading or before any preview exists; once a
        // preview is shown, a failure leaves the editor usable.
        if (state == State.LOADING || preview == null) {
            state = State.UNAVAILABLE;
        }
        notifyListeners(FLAG_LIST);
    }

    private static Throwable unwrap(Throwable failure) {
        Throwable cause = failure;
        // Wrapper layers are peeled off, so a CompletionException wrapping an ExecutionException
        // wrapping an ApiException yields the ApiException. The loop stops when a wrapper has no
        // cause.
        while (cause.getCause() != null
                && (cause instanceof CompletionException
                || cause instanceof ExecutionException)) {
            cause = cause.getCause();
        }
        return cause;
    }

    private static List<Issue> parseReadability(JsonObject envelope) {
        JsonElement readability = envelope.get("readability");
        return readability instanceof JsonObject
                ? parseIssues((JsonObject) readability)
                : Collections.emptyList();
    }

    private static List<Issue> parseIssues(JsonObject holder) {
        JsonElement list = holder.get("issues");
        if (!(list instanceof JsonArray)) {
            return Collections.emptyList();
        }
        List<Issue> out = new ArrayList<>();
        for (JsonElement element : (JsonArray) list) {
            if (!(element instanceof JsonObject)) {
                continue;
            }
            JsonObject issue = (JsonObject) element;
            // Entries that are not objects, or whose colors fail to parse, are skipped instead of
            // failing the whole list.
            Integer foreground = ThemeValueReader.parseHexColor(getString(issue, "foreground"));
            Integer background = ThemeValueReader.parseHexColor(getString(issue, "background"));
            if (foreground == null || background == null) {
                continue;
            }
            out.add(new Issue(getString(issue, "group"), foreground, background));
        }
        return out;
    }

    private static String getString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Objects, arrays, JSON null and missing keys all read as an empty string.
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static int readInt(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        // Only numeric primitives are read, so the string "5" gives the fallback.
        return value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()
                ? fallback : value.getAsInt();
    }

    public State getState() {
        return state;
    }

    public @Nullable ThemeShelf getThemeData() {
        return themeData;
    }

    public String getMode() {
        return mode;
    }

    public int getUsedSlots() {
        return usedSlots;
    }

    public int getSlotLimit() {
        return slotLimit;
    }

    public JsonObject getDraft() {
        return document;
    }

    public String getName() {
        return name;
    }

    public @Nullable JsonObject getPreview() {
        return preview;
    }

    public boolean isBusy() {
        return busy;
    }

    public @Nullable String getErrorKey() {
        return errorKey;
    }

    public PendingAction getPendingAction() {
        return pendingAction;
    }

    public @Nullable ThemeCard getCardToDelete() {
        return cardToDelete;
    }

    public @Nullable Section getSection() {
        return section;
    }

    public String getBackgroundRole() {
        return backgroundRole;
    }

    public String getForegroundRole() {
        return foregroundRole;
    }
}
