/*
 * Sends theme requests to the launcher through MessageSender and turns each reply into a
 * CompletableFuture with a typed result. Every request goes through send(), which fails at once
 * when not connected, schedules a timeout on the RxJava computation scheduler, and lets a
 * ReplyConsumer or FailureConsumer complete the future. Whichever completes first wins, and later
 * completions are ignored. Reply lists are capped at 256 entries and strings at 256 characters.
 * Select, save and delete replies also pass their validated envelope to ThemeSyncService.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongUnaryOperator;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public final class ThemeService implements GameConnection {

    /**
     * Used for reads and selects; uploads and drafts use SYNC_TIMEOUT_MS, and saves and deletes
     * use LONG_TIMEOUT_MS.
     */
    static final long REQUEST_TIMEOUT_MS = 3000;
    static final long SYNC_TIMEOUT_MS = 5000;
    static final long LONG_TIMEOUT_MS = 20000;

    /**
     * Capability that ThemeSyncService must report before a delete is sent; see isOffline().
     */
    static final String THEME_DELETE_FEATURE = "themeDelete";

    private static final int MAX_LIST_SIZE = 256;
    private static final int MAX_STRING_LENGTH = 256;

    private final MessageSender outgoing;
    private final BooleanSupplier connected;
    private final Observable<Boolean> connection;
    private final Runnable openThemes;
    private final ThemeSyncService sync;
    private final boolean enabled;
    /**
     * Maps each nominal timeout to the delay actually scheduled; the injected constructor passes
     * identity, so the nominal values are used unchanged.
     */
    private final LongUnaryOperator timeouts;

    @Inject
    ThemeService(MessageSender outgoing, LauncherNavigator navigator, ThemeSyncService sync) {
        // Enabled only when the IPC version read from system properties is 1 or higher; otherwise
        // every request fails with UNAVAILABLE and connectionState() emits only false.
        this(
                outgoing,
                navigator::isLauncherActive,
                navigator.activeObservable(),
                () -> navigator.launch(LauncherNavigator.LauncherTarget.THEMES),
                sync,
                ThemeSyncService.parseIpcVersion(System::getProperty) >= 1,
                LongUnaryOperator.identity());
    }

    ThemeService(
            MessageSender outgoing,
            BooleanSupplier connected,
            Observable<Boolean> connection,
            Runnable openThemes,
            ThemeSyncService sync,
            boolean enabled,
            LongUnaryOperator timeouts) {
        this.outgoing = outgoing;
        this.connected = connected;
        this.connection = connection;
        this.openThemes = openThemes;
        this.sync = sync;
        this.enabled = enabled;
        this.timeouts = timeouts;
    }

    @Override
    public boolean isConnected() {
        return this.enabled && this.connected.getAsBoolean();
    }

    @Override
    public Observable<Boolean> connectionState() {
        // distinctUntilChanged drops repeats, so when the service is disabled subscribers see a
        // single false however often the navigator's state changes.
        return this.connection.map(connected -> this.enabled && connected).distinctUntilChanged();
    }

    @Override
    public CompletableFuture<ThemeShelf> fetchProfile() {
        return send(new ThemeShelfProvider(), REQUEST_TIMEOUT_MS, ThemeService::toMatchResult);
    }

    @Override
    public CompletableFuture<ThemeDraft> fetchAccount(String ref) {
        return send(new ThemeReferenceRequest(ref), REQUEST_TIMEOUT_MS, reply -> {
            // A reply without a document counts as a failure: returning null makes ReplyConsumer
            // fail the future with UNAVAILABLE.
            if (reply.getDocument() == null) {
                return null;
            }
            // A missing ref falls back to the requested one, a missing editable flag counts as
            // false and a missing version as 0.
            return new ThemeDraft(
                    truncate(reply.getRef(), ref),
                    truncate(reply.getName(), ""),
                    reply.getDocument(),
                    Boolean.TRUE.equals(reply.getEditable()),
                    reply.getVersion() == null ? 0 : reply.getVersion());
        });
    }

    @Override
    public CompletableFuture<JsonObject> sendRequest(JsonObject document) {
        return send(new ThemeUploadRequest(document), SYNC_TIMEOUT_MS, reply ->
                ThemeEnvelopes.validateEnvelope(reply.getEnvelope()));
    }

    @Override
    public CompletableFuture<ThemeFix> fetchSettings(JsonObject document) {
        return send(new ThemeDraftRequest(document), SYNC_TIMEOUT_MS, reply -> {
            JsonObject envelope = ThemeEnvelopes.validateEnvelope(reply.getEnvelope());
            // Needs both a document and a valid envelope; if either is missing the future fails.
            return reply.getDocument() == null || envelope == null
                    ? null
                    : new ThemeFix(reply.getDocument(), envelope);
        });
    }

    @Override
    public CompletableFuture<JsonObject> fetchMedia(String mode, @Nullable String ref) {
        return send(new ThemeSelectAction(mode, ref), REQUEST_TIMEOUT_MS, reply -> {
            JsonObject envelope = ThemeEnvelopes.validateEnvelope(reply.getEnvelope());
            // Runs inside the reader, so the sync service receives the envelope before the
            // caller's future completes.
            this.sync.pushTheme(envelope);
            return envelope;
        });
    }

    @Override
    public CompletableFuture<ThemeSaved> fetchItem(ThemeSaveRequest request) {
        DocumentSaveAction message = new DocumentSaveAction(
                request.getId(),
                request.getName(),
                request.getDocument(),
                request.getExpectedVersion(),
                request.isAnyway());
        return send(message, LONG_TIMEOUT_MS, reply -> {
            JsonObject envelope = ThemeEnvelopes.validateEnvelope(reply.getEnvelope());
            // Checked before pushing, so an incomplete save reply never reaches the sync service.
            if (reply.getRef() == null || envelope == null) {
                return null;
            }
            this.sync.pushTheme(envelope);
            // When the slot usage is missing, the used and limit values are reported as 0.
            EditorProject.SlotUsage slots = reply.getSlots();
            return new ThemeSaved(
                    truncate(reply.getRef(), ""),
                    reply.getVersion() == null ? 0 : reply.getVersion(),
                    envelope,
                    slots == null ? 0 : slots.getUsed(),
                    slots == null ? 0 : slots.getLimit());
        });
    }

    @Override
    public boolean isOffline() {
        // True only when connected and the sync service supports the delete feature; requestRef
        // uses it to decide whether to send.
        return this.isConnected() && this.sync.supportsCall(THEME_DELETE_FEATURE);
    }

    @Override
    public CompletableFuture<SlotUsage> requestRef(String ref) {
        // Refused without sending anything, using the same UNAVAILABLE code as the other failures.
        if (!this.isOffline()) {
            CompletableFuture<SlotUsage> refused = new CompletableFuture<>();
            refused.completeExceptionally(new ApiException("UNAVAILABLE"));
            return refused;
        }

        return send(new ThemeDeleteAction(ref), LONG_TIMEOUT_MS, reply -> {
            JsonObject envelope = ThemeEnvelopes.validateEnvelope(reply.getEnvelope());
            EditorProject.SlotUsage slots = reply.getSlots();
            // Unlike a save, a delete reply without slot usage fails instead of using 0.
            if (envelope == null || slots == null) {
                return null;
            }
            this.sync.pushTheme(envelope);
            return new SlotUsage(
                    envelope,
                    slots.getUsed(),
                    slots.getLimit(),
                    slots.getGoldLimit());
        });
    }

    @Override
    public void disconnect() {
        // The injected constructor binds openThemes to launching the navigator's THEMES target.
        this.openThemes.run();
    }

    private <T> CompletableFuture<T> send(
            ActionProvider message,
            long timeoutMs,
            Function<EditorProject, @Nullable T> read) {
        // A reply, a failure reply or the timeout can each complete this future; CompletableFuture
        // keeps only the first result.
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!this.isConnected()) {
            result.completeExceptionally(new ApiException("UNAVAILABLE"));
            return result;
        }
        Disposable timeout = Schedulers.computation().scheduleDirect(
                () -> {result.completeExceptionally(new ApiException("UNAVAILABLE"));}, timeouts.applyAsLong(timeoutMs),
                TimeUnit.MILLISECONDS);
        // Attached before the message is sent, so even an immediate reply disposes the pending
        // timer.
        result.whenComplete((value, failure) -> timeout.dispose());
        this.outgoing.sendToRustLauncher(message, new ReplyConsumer<>(result, read), new FailureConsumer(result));
        return result;
    }

    @Nullable
    private static ThemeShelf toMatchResult(EditorProject reply) {
        EditorProject.SlotUsage slots = reply.getSlots();
        // A reply without a mode counts as a failure.
        if (reply.getMode() == null) {
            return null;
        }
        List<EditorProject.FontEntry> fonts = new ArrayList<>();
        for (EditorProject.FontEntry font : limitList(reply.getFonts())) {
            // Fonts without an id are dropped; a font with no name uses its id as the name.
            if (font == null || font.getId() == null) {
                continue;
            }
            fonts.add(new EditorProject.FontEntry(
                    truncate(font.getId(), ""),
                    truncate(font.getName(), font.getId())));
        }
        // Defaults: mode "match", empty refs, and used and limit 0; the gold limit stays null when
        // the slot usage is missing.
        return new ThemeShelf(
                truncate(reply.getMode(), "match"),
                truncate(reply.getLauncherRef(), ""),
                truncate(reply.getGameRef(), ""),
                toColorSchemes(reply.getPresets()),
                toColorSchemes(reply.getMine()),
                slots == null ? 0 : slots.getUsed(),
                slots == null ? 0 : slots.getLimit(),
                slots == null ? null : slots.getGoldLimit(),
                fonts);
    }

    private static List<ThemeCard> toColorSchemes(@Nullable List<EditorProject.Preset> cards) {
        List<ThemeCard> out = new ArrayList<>();
        for (EditorProject.Preset card : limitList(cards)) {
            if (card == null || card.getRef() == null) {
                continue;
            }
            List<Integer> swatches = new ArrayList<>(4);
            for (String hex : limitList(card.getSwatches())) {
                // At most four swatches are kept. Once four have been parsed, the rest are skipped
                // without parsing, and invalid strings are dropped without taking a place.
                Integer rgb = swatches.size() < 4 ? parseSwatch(hex) : null;
                if (rgb != null) {
                    swatches.add(rgb);
                }
            }
            out.add(new ThemeCard(
                    truncate(card.getRef(), ""),
                    truncate(card.getName(), ""),
                    swatches,
                    truncate(card.getSource(), "preset"),
                    card.isEditable(),
                    card.getVersion()));
        }
        return out;
    }

    private static <E> List<E> limitList(@Nullable List<E> list) {
        if (list == null) {
            return Collections.emptyList();
        }
        // subList returns a view of the reply's list, not a copy, limited to the first 256
        // entries.
        return list.size() > MAX_LIST_SIZE ? list.subList(0, MAX_LIST_SIZE) : list;
    }

    @Nullable
    static Integer parseSwatch(@Nullable String hex) {
        // Rejects a sign after '#' because Integer.parseInt accepts a leading + or -. The six hex
        // digits then give 0x000000 to 0xFFFFFF; for example "#FF8000" gives 16744448.
        if (hex == null || hex.length() != 7 || hex.charAt(0) != '#'
                || hex.charAt(1) == '-' || hex.charAt(1) == '+') {
            return null;
        }
        try {
            return Integer.parseInt(hex.substring(1), 16);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    static String truncate(@Nullable String value, String fallback) {
        String text = value == null ? fallback : value;
        // The fallback is capped too; a 300-character value keeps its first 256 characters.
        return text.length() > MAX_STRING_LENGTH ? text.substring(0, MAX_STRING_LENGTH) : text;
    }

    static final class ReplyConsumer<T> implements Consumer {

        private final CompletableFuture<T> result;
        private final Function<EditorProject, @Nullable T> reader;

        ReplyConsumer(CompletableFuture<T> result, Function<EditorProject, @Nullable T> reader) {
            this.result = result;
            this.reader = reader;
        }

        public void complete(EditorProject reply) {
            // Returns if the timeout or a failure has already completed the future, so a late
            // reply does not run the reader and its pushTheme call.
            if (this.result.isDone()) {
                return;
            }
            T value = null;
            try {
                // A null reply, a null result from the reader and a RuntimeException thrown by the
                // reader all fail the future with UNAVAILABLE, without passing on the cause.
                value = reply == null ? null : this.reader.apply(reply);
            } catch (RuntimeException e) {
                this.result.completeExceptionally(new ApiException("UNAVAILABLE"));
                return;
            }
            if (value == null) {
                this.result.completeExceptionally(new ApiException("UNAVAILABLE"));
            } else {
                this.result.complete(value);
            }
        }

        @Override
        public void accept(Object o) {
            complete((EditorProject) o);
        }
    }

    static final class FailureConsumer implements Consumer {

        private final CompletableFuture<?> result;

        FailureConsumer(CompletableFuture<?> result) {
            this.result = result;
        }

        public void completeWithFailure(ApiResponse failure) {
            String code = failure == null ? null : failure.getCode();
            JsonObject details = null;
            // Builds details only when the failure has slots or issues; otherwise the ApiException
            // gets null details.
            if (failure != null && (failure.getSlots() != null || failure.getIssues() != null)) {
                details = new JsonObject();
                if (failure.getSlots() != null) {
                    details.add("slots", failure.getSlots());
                }
                if (failure.getIssues() != null) {
                    details.add("issues", failure.getIssues());
                }
            }
            // A missing or empty code becomes UNAVAILABLE; any other code is capped at 256
            // characters.
            this.result.completeExceptionally(new ApiException(
                    code == null || code.isEmpty() ? "UNAVAILABLE" : truncate(code, ""),
                    details));
        }

        @Override
        public void accept(Object o) {
            completeWithFailure((ApiResponse) o);
        }
    }
}
