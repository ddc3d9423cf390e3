/*
 * Serves theme data from a local library file in the themes folder, implementing GameConnection as
 * a link that always reports itself connected. Each public async call runs on the worker executor
 * through runAsync, which first makes sure preset textures have been extracted. The library state
 * is read once, lazily, under a shared lock and then cached; writes go through writeLibrary, which
 * replaces the cache only after the file save succeeds. Refs are strings of the form "preset:<id>"
 * for bundled presets or "custom:<id>" for saved themes, and findTheme turns either into a name
 * and document. Every theme sent back is wrapped by buildEnvelope, which resolves the document
 * against its preset and adds a content hash, a sequence number, the differences from the dawn
 * preset and a readability report.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public final class LocalThemeService implements GameConnection {

    private static final Logger logger =
            LoggerFactory2.createAllLevelLogger("LocalThemeDataService");

    /**
     * Marks a ref as a saved library theme; the rest of the ref is the theme id looked up in the
     * library.
     */
    public static final String CUSTOM_PREFIX = "custom:";

    /**
     * Document key that, when it names a loaded preset, picks the preset the document is resolved
     * against; markPreset writes it.
     */
    static final String STANDALONE_PRESET_KEY = "standalonePreset";

    static final String OWN_MODE = "own";

    /**
     * Longest trimmed name fetchItem accepts; anything longer fails with NAME_REJECTED.
     */
    static final int MAX_NAME_LENGTH = 32;

    /**
     * Limit on a document's compact JSON text, counted in chars (262,144), checked before
     * previewing, fixing or saving.
     */
    static final int MAX_DOCUMENT_CHARS = 256 * 1024;

    /**
     * Most saved themes the library may hold: a new save at this count fails with SAVE_FAILED, and
     * the value is reported to callers as the slot limit.
     */
    static final int MAX_THEMES = 64;

    private final LocalThemeLibrary library;

    private final Executor worker;

    /**
     * Feeds the envelope "seq" field; it starts at the construction time in milliseconds and grows
     * by one for each envelope built.
     */
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    /**
     * Guards loadedLibrary and folderEnsured, and makes each load-modify-write of the library one
     * step, so two saves cannot start from the same state and drop each other's change.
     */
    private final Object lock = new Object();

    /**
     * Null until the first loadLibrary; after that it is replaced only by a successful
     * writeLibrary, so it always matches the last state read or written.
     */
    @Nullable
    private LocalThemeLibrary.State loadedLibrary;

    /**
     * Set once texture extraction has begun for this instance, so ensureFolder extracts at most
     * once.
     */
    private boolean folderEnsured;

    @Inject
    LocalThemeService() {
        // The injected instance uses the config themes folder and the common ForkJoin pool as its
        // worker.
        this(getThemesDirectory(), ForkJoinPool.commonPool());
    }

    /**
     * Nothing is read from disk here; the library file is first read when a call needs it.
     */
    public LocalThemeService(Path directory, Executor worker) {
        this.library = new LocalThemeLibrary(directory);
        this.worker = worker;
    }

    public static Path getThemesDirectory() {
        // Only builds the path (config dir, then dawn/themes); the folder is not created here.
        return FeatherPaths.getConfigDir().resolve("dawn").resolve("themes");
    }

    /**
     * Preset textures are extracted even when the folder could not be created; the failure is only
     * logged and the path is returned either way.
     */
    public static Path ensureThemesDirectory() {
        Path directory = getThemesDirectory();
        try {
            Files.createDirectories(directory);
        } catch (IOException | SecurityException exception) {
            logger.warn("Couldn't create the local theme folder; Classic draws without its textures", exception);
        }

        ThemePresets.extractTextures(directory);
        return directory;
    }

    /**
     * True only in standalone mode, as ThemeSyncService reads it from system properties, and when
     * library.json exists as a regular file; any runtime or linkage error while looking gives
     * false.
     */
    public static boolean hasLocalLibrary() {
        if (!ThemeSyncService.isStandalone(System::getProperty)) {
            return false;
        }

        try {
            return Files.isRegularFile(getThemesDirectory().resolve("library.json"));
        } catch (RuntimeException | LinkageError exception) {
            logger.error("Couldn't look for the local theme library", exception);
            return false;
        }
    }

    /**
     * Synchronous lookup of the theme in use. It returns null when there is no library file, when
     * the active ref is the dawn preset, or when the active ref no longer resolves; otherwise it
     * returns the full envelope.
     */
    @Nullable
    public JsonObject currentEnvelope() {
        if (!library.libraryFileExists()) {
            return null;
        }

        LocalThemeLibrary.State loaded = loadLibrary();
        String active = loaded.getActive();
        if (active.equals("preset:dawn")) {
            return null;
        }

        NamedTheme theme = findTheme(active);
        if (theme == null) {
            logger.warn("The local theme in use is gone; starting with the stock look");
            return null;
        }

        // Textures are extracted into the library folder before the envelope is built; the async
        // calls get the same step from runAsync.
        ensureFolder();
        return buildEnvelope(active, theme.getName(), theme.getDocument());
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public Observable<Boolean> connectionState() {
        return Observable.just(true);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    /**
     * Presets come first, in presetIds order, skipping any that fail to load, then custom themes.
     * Preset cards carry version 0.
     */
    @Override
    public CompletableFuture<ThemeShelf> fetchProfile() {
        // Presets are read through loadPresets once per id. Each custom theme is resolved against
        // its own preset for its swatches, is marked editable, and carries its stored version.
        return runAsync(() -> {
            LocalThemeLibrary.State loaded = loadLibrary();
            List<ThemeCard> presets = new ArrayList<>();
            for (String id : ThemePresets.presetIds) {
                JsonObject envelope = ThemePresets.loadPresets().get(id);
                if (envelope == null) {
                    continue;
                }
                presets.add(new ThemeCard(
                        "preset:" + id,
                        ThemePresets.getPresetName(id),
                        swatchesOf(ThemeResolver.getObject(envelope, "resolved")),
                        "preset",
                        false,
                        0
                ));
            }

            List<ThemeCard> mine = new ArrayList<>();
            for (LocalThemeLibrary.Theme theme : loaded.getThemes()) {
                JsonObject resolved = resolve(theme.getDocument());
                mine.add(new ThemeCard(
                        CUSTOM_PREFIX + theme.getId(),
                        theme.getName(),
                        swatchesOf(resolved),
                        OWN_MODE,
                        true,
                        theme.getVersion()
                ));
            }

            // The used-slot count is the number of custom themes, set against the MAX_THEMES
            // limit.
            return new ThemeShelf(
                    OWN_MODE,
                    "",
                    loaded.getActive(),
                    presets,
                    mine,
                    mine.size(),
                    MAX_THEMES,
                    null,
                    Collections.emptyList()
            );
        });
    }

    @Override
    public CompletableFuture<ThemeDraft> fetchAccount(String ref) {
        // Preset refs give the preset document tagged with its preset id, not editable, at version
        // 0. Custom refs give a deep copy, so edits to the draft cannot change the cached library
        // state. Any other ref fails with NOT_FOUND.
        return runAsync(() -> {
            if (ref.startsWith("preset:")) {
                String id = ref.substring("preset:".length());
                JsonObject document = ThemePresets.getPresetDocument(id);
                if (document == null) {
                    throw new ApiException("NOT_FOUND");
                }

                return new ThemeDraft(ref, ThemePresets.getPresetName(id), markPreset(document, id), false, 0);
            }

            LocalThemeLibrary.Theme theme = findCustomTheme(ref);
            if (theme == null) {
                throw new ApiException("NOT_FOUND");
            }

            return new ThemeDraft(ref, theme.getName(), theme.getDocument().deepCopy(), true, theme.getVersion());
        });
    }

    @Override
    public CompletableFuture<JsonObject> sendRequest(JsonObject document) {
        // Only builds a preview; nothing is written, and the name is the document's "name" or an
        // empty string.
        return runAsync(() -> {
            checkSize(document);
            return buildEnvelope("preview", nameOf(document, ""), document);
        });
    }

    @Override
    public CompletableFuture<ThemeFix> fetchSettings(JsonObject document) {
        return runAsync(() -> {
            checkSize(document);
            // The preset is chosen once from the incoming document, and fixContrast resolves each
            // draft it tries against that same preset, with dawn's resolved values and files as
            // the reference.
            String preset = presetFor(document);
            JsonObject dawn = dawnPreset();
            JsonObject fixed = ReadabilityChecker.fixContrast(
                    document,
                    draft -> ThemeResolver.resolve(ThemePresets.loadPresets().get(preset), draft),
                    ThemePresets.buildFiles(preset, library.getDirectory()),
                    ThemeResolver.getObject(dawn, "resolved"),
                    ThemeResolver.getObject(dawn, "files")
            );
            return new ThemeFix(fixed, buildEnvelope("preview", nameOf(fixed, ""), fixed));
        });
    }

    @Override
    public CompletableFuture<JsonObject> fetchMedia(String mode, @Nullable String ref) {
        return runAsync(() -> {
            // No ref means the theme in use.
            String target = ref == null ? loadLibrary().getActive() : ref;
            NamedTheme theme = findTheme(target);
            if (theme == null) {
                throw new ApiException("NOT_FOUND");
            }

            // Makes the target the active theme.
            synchronized (lock) {
                LocalThemeLibrary.State loaded = loadLibrary();
                writeLibrary(new LocalThemeLibrary.State(target, loaded.getThemes()), "SAVE_FAILED");
            }

            return buildEnvelope(target, theme.getName(), theme.getDocument());
        });
    }

    @Override
    public CompletableFuture<ThemeSaved> fetchItem(ThemeSaveRequest request) {
        return runAsync(() -> {
            // The name is trimmed before the checks, so "  Night  " is saved as "Night" and a name
            // of only spaces fails with NAME_REQUIRED.
            String name = request.getName().trim();
            if (name.isEmpty()) {
                throw new ApiException("NAME_REQUIRED");
            }

            if (name.length() > MAX_NAME_LENGTH) {
                throw new ApiException("NAME_REJECTED");
            }

            // The trimmed name is written into the document before the size check, so the limit
            // counts it too.
            JsonObject document = DocumentPatcher.set(request.getDocument(), "name", new JsonPrimitive(name));
            checkSize(document);

            // An unreadable theme is refused unless the caller saves anyway.
            JsonObject envelope = buildEnvelope("preview", name, document);
            JsonObject readability = ThemeResolver.getObject(envelope, "readability");
            JsonElement passed = readability.get("passed");
            // A report with no "passed" value counts as passing, and isAnyway skips the check
            // entirely.
            if (!request.isAnyway() && passed != null && !passed.getAsBoolean()) {
                throw new ApiException("READABILITY", readability);
            }

            // The costly preview and readability work runs outside the lock; only the library
            // read-modify-write holds it.
            synchronized (lock) {
                return saveDocument(request, name, document);
            }
        });
    }

    /**
     * Called with the lock held. A save without an id adds a new theme at version 1, with an id
     * made from the first 12 hex chars of a random UUID. A save with an id replaces that theme and
     * bumps its version: stored 3 with expected 3 saves as 4, expected 2 fails with
     * VERSION_CONFLICT, and no expected version skips the check. In both cases the saved theme
     * becomes the active ref.
     */
    private ThemeSaved saveDocument(ThemeSaveRequest request, String name, JsonObject document) {
        LocalThemeLibrary.State loaded = loadLibrary();
        List<LocalThemeLibrary.Theme> themes = new ArrayList<>(loaded.getThemes());

        String id = request.getId();
        long version;
        if (id == null) {
            if (themes.size() >= MAX_THEMES) {
                throw new ApiException("SAVE_FAILED");
            }

            id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            version = 1;
            themes.add(new LocalThemeLibrary.Theme(id, name, version, document));
        } else {
            LocalThemeLibrary.Theme existing = loaded.findTheme(id);
            if (existing == null) {
                throw new ApiException("NOT_FOUND");
            }

            Long expected = request.getExpectedVersion();
            // expected is unboxed here, so the comparison is between numbers, not references.
            if (expected != null && expected != existing.getVersion()) {
                throw new ApiException("VERSION_CONFLICT");
            }

            version = existing.getVersion() + 1;
            // Replacing at the same index keeps the themes in their order.
            themes.set(themes.indexOf(existing), new LocalThemeLibrary.Theme(id, name, version, document));
        }

        String ref = CUSTOM_PREFIX + id;
        // If the file write fails, ApiException("SAVE_FAILED") is thrown and the cache keeps the
        // old state.
        writeLibrary(new LocalThemeLibrary.State(ref, Collections.unmodifiableList(themes)), "SAVE_FAILED");
        return new ThemeSaved(ref, version, buildEnvelope(ref, name, document), themes.size(), MAX_THEMES);
    }

    @Override
    public boolean isOffline() {
        return true;
    }

    @Override
    public CompletableFuture<SlotUsage> requestRef(String ref) {
        // Deletes a saved theme. Preset refs fail with NOT_EDITABLE and unknown ids with
        // NOT_FOUND. Deleting the active theme moves the active ref to preset:dawn, and a failed
        // write gives DELETE_FAILED.
        return runAsync(() -> {
            if (!ref.startsWith(CUSTOM_PREFIX)) {
                throw new ApiException("NOT_EDITABLE");
            }

            String active;
            List<LocalThemeLibrary.Theme> themes;
            synchronized (lock) {
                LocalThemeLibrary.State loaded = loadLibrary();
                LocalThemeLibrary.Theme theme = loaded.findTheme(ref.substring(CUSTOM_PREFIX.length()));
                if (theme == null) {
                    throw new ApiException("NOT_FOUND");
                }

                themes = new ArrayList<>(loaded.getThemes());
                themes.remove(theme);
                active = loaded.getActive().equals(ref) ? "preset:dawn" : loaded.getActive();
                writeLibrary(new LocalThemeLibrary.State(active, Collections.unmodifiableList(themes)), "DELETE_FAILED");
            }

            // The new active theme is looked up after the lock is released; if it cannot be found,
            // the dawn preset envelope is built directly.
            NamedTheme now = findTheme(active);
            JsonObject envelope = now == null
                    ? buildEnvelope("preset:dawn", "Wish", markPreset(ThemePresets.getPresetDocument("dawn"), "dawn"))
                    : buildEnvelope(active, now.getName(), now.getDocument());
            return new SlotUsage(envelope, themes.size(), MAX_THEMES, null);
        });
    }

    @Override
    public void disconnect() {
    }

    /**
     * seq grows on every call, so two envelopes of the same document differ there, while "version"
     * is a hash of the document text and matches for equal text. Throws UNAVAILABLE through
     * presetFor or dawnPreset when a needed preset is not loaded.
     */
    JsonObject buildEnvelope(String themeId, String name, JsonObject document) {
        String preset = presetFor(document);
        JsonObject presetEnvelope = ThemePresets.loadPresets().get(preset);
        JsonObject dawn = dawnPreset();
        JsonObject resolved = ThemeResolver.resolve(presetEnvelope, document);
        JsonObject files = ThemePresets.buildFiles(preset, library.getDirectory());

        JsonObject envelope = new JsonObject();
        envelope.addProperty("envelope", 1);
        envelope.addProperty("seq", sequence.incrementAndGet());
        envelope.addProperty("mode", OWN_MODE);
        envelope.addProperty("themeId", themeId);
        envelope.addProperty("name", name);
        envelope.addProperty("version", documentVersion(document));
        envelope.add("document", document);
        envelope.add("differs", ThemeResolver.findDifferences(resolved, ThemeResolver.getObject(dawn, "resolved")));
        envelope.add("resolved", resolved);
        envelope.add("files", files);
        envelope.add("readability", ReadabilityChecker.readabilityReport(
                resolved,
                files,
                ThemeResolver.getObject(dawn, "resolved"),
                ThemeResolver.getObject(dawn, "files")
        ));
        return envelope;
    }

    // Resolves a document against its own preset.
    private JsonObject resolve(JsonObject document) {
        return ThemeResolver.resolve(ThemePresets.loadPresets().get(presetFor(document)), document);
    }

    /**
     * Dawn is the reference for differences and readability, so every envelope or fix fails with
     * UNAVAILABLE without it.
     */
    private static JsonObject dawnPreset() {
        JsonObject dawn = ThemePresets.loadPresets().get("dawn");
        if (dawn == null) {
            throw new ApiException("UNAVAILABLE");
        }

        return dawn;
    }

    // A known preset named in the document wins; otherwise `base` picks light or dawn.
    static String presetFor(JsonObject document) {
        JsonElement named = document.get(STANDALONE_PRESET_KEY);
        if (named != null && named.isJsonPrimitive()
                && ThemePresets.loadPresets().containsKey(named.getAsString())) {
            return named.getAsString();
        }

        // With no known named preset, {"base":"light"} picks light, while any other base or no
        // base picks dawn; a named preset that is not loaded falls through to this rule.
        JsonElement base = document.get("base");
        boolean light = base != null && base.isJsonPrimitive() && "light".equals(base.getAsString());
        String preset = light ? "light" : "dawn";
        if (!ThemePresets.loadPresets().containsKey(preset)) {
            throw new ApiException("UNAVAILABLE");
        }

        return preset;
    }

    // Tags a document with the preset it came from.
    static JsonObject markPreset(@Nullable JsonObject document, String preset) {
        // Adds the key to the given object itself, and a null document becomes an object holding
        // only the key.
        JsonObject marked = document == null ? new JsonObject() : document;
        marked.addProperty(STANDALONE_PRESET_KEY, preset);
        return marked;
    }

    private static String nameOf(JsonObject document, String fallback) {
        JsonElement name = document.get("name");
        // A missing or non-primitive name, such as an object, gives the fallback.
        return name != null && name.isJsonPrimitive() ? name.getAsString() : fallback;
    }

    /**
     * Gives four colors, in the order background, surface, text, accent; a missing color counts as
     * 0.
     */
    private static List<Integer> swatchesOf(JsonObject resolved) {
        JsonObject colors = ThemeResolver.getObject(resolved, "colors");
        List<Integer> swatches = new ArrayList<>(4);
        for (String key : new String[]{"background", "surface", "text", "accent"}) {
            // The mask clears the top byte, so 0xFF1E1E2E becomes 0x1E1E2E.
            swatches.add(ThemeResolver.colorOr(colors.get(key), 0) & 0x00FFFFFF);
        }

        return swatches;
    }

    // Hex of the first eight bytes of the document's SHA-256.
    private static String documentVersion(JsonObject document) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(document.toString().getBytes(StandardCharsets.UTF_8));
            // Eight digest bytes give sixteen lowercase hex chars.
            StringBuilder hex = new StringBuilder(16);
            for (int ind = 0; ind < 8; ind++) {
                hex.append(String.format(Locale.ROOT, "%02x", digest[ind]));
            }

            return hex.toString();
        } catch (NoSuchAlgorithmException impossible) {
            // Java platforms must provide SHA-256, so this branch is not expected to run.
            return Integer.toHexString(document.toString().hashCode());
        }
    }

    private void checkSize(JsonObject document) {
        // Counts UTF-16 chars of the compact JSON text, not encoded bytes.
        if (document.toString().length() > MAX_DOCUMENT_CHARS) {
            throw new ApiException("TOO_LARGE");
        }
    }

    @Nullable
    private NamedTheme findTheme(String ref) {
        if (ref.startsWith("preset:")) {
            String id = ref.substring("preset:".length());
            JsonObject document = ThemePresets.getPresetDocument(id);
            return document == null
                    ? null
                    : new NamedTheme(ThemePresets.getPresetName(id), markPreset(document, id));
        }

        LocalThemeLibrary.Theme theme = findCustomTheme(ref);
        return theme == null ? null : new NamedTheme(theme.getName(), theme.getDocument());
    }

    @Nullable
    private LocalThemeLibrary.Theme findCustomTheme(String ref) {
        if (!ref.startsWith(CUSTOM_PREFIX)) {
            return null;
        }

        return loadLibrary().findTheme(ref.substring(CUSTOM_PREFIX.length()));
    }

    /**
     * Only the first caller reads the file; after that every call sees the cache, not later
     * changes to the file on disk.
     */
    private LocalThemeLibrary.State loadLibrary() {
        synchronized (lock) {
            if (loadedLibrary == null) {
                loadedLibrary = library.load();
            }

            return loadedLibrary;
        }
    }

    private void writeLibrary(LocalThemeLibrary.State next, String code) {
        // The lock is reentrant, so callers that already hold it can call this. The cache changes
        // only after the save succeeds; on failure the given error code is thrown.
        synchronized (lock) {
            try {
                library.save(next);
            } catch (IOException | SecurityException exception) {
                logger.error("Couldn't write the local theme library", exception);
                throw new ApiException(code);
            }

            loadedLibrary = next;
        }
    }

    private void ensureFolder() {
        synchronized (lock) {
            // The flag is set before extraction and extraction runs outside the lock, so only the
            // first caller extracts and later callers return at once, even while it is still
            // running.
            if (folderEnsured) {
                return;
            }

            folderEnsured = true;
        }

        ThemePresets.extractTextures(library.getDirectory());
    }

    private <T> CompletableFuture<T> runAsync(Supplier<T> call) {
        // Any exception thrown by the call, ApiException included, completes the returned future
        // exceptionally instead of reaching the caller's thread.
        return CompletableFuture.supplyAsync(() -> {
            ensureFolder();
            return call.get();
        }, worker);
    }

    /**
     * Pairs a display name with its document; equality and hash use both fields.
     */
    static final class NamedTheme {
        private final String name;
        private final JsonObject document;

        public NamedTheme(String name, JsonObject document) {
            this.name = name;
            this.document = document;
        }

        public String getName() {
            return this.name;
        }

        public JsonObject getDocument() {
            return this.document;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof NamedTheme)) return false;
            final NamedTheme other = (NamedTheme) o;
            final Object this$name = this.getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name))
                return false;
            final Object this$document = this.getDocument();
            final Object other$document = other.getDocument();
            if (this$document == null ? other$document != null : !this$document.equals(other$document))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            final Object $document = this.getDocument();
            result = result * PRIME + ($document == null ? 43 : $document.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "LocalThemeDataService.Named(name=" + this.getName() + ", document=" + this.getDocument() + ")";
        }
    }
}
