package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Value;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Builds theme thumbnails: a down-scaled copy of a theme's resolved tokens is compiled into a
 * {@link Stylesheet}, together with the theme's background image and pattern.
 *
 * <p>Prepared assets are owned by an entry and released on eviction or {@link #close}; when a look is
 * replaced, the previous assets are released only after a delay.</p>
 */
@ProfileClass
final class ThemeThumbnails implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ThemeThumbnails");

    static final String THUMB_STYLESHEET = "dawn:ui/themes/thumb.css";
    /** Scale of a thumbnail relative to the full-size theme. */
    static final float DEFAULT_SCALE = 0.30f;
    /** Entry count above which unused entries are evicted. */
    static final int MAX_LOADED_ENTRIES = 18;
    /** Minimum time after a newer version is requested before it is loaded. */
    static final long MIN_REFRESH_MS = 250;
    /** Delay before a replaced look's assets are closed. */
    private static final long REPLACE_DELAY_MS = 2000;
    private static final int ENVELOPE_CACHE_SIZE = 32;
    /** Delay before the first load starts. */
    private static final long INITIAL_DELAY_MS = 1000;

    /**
     * Shared by all instances and keyed by "slug@version", so a newer version always misses. With
     * access order, get() also reorders the map, so every use locks the map itself.
     */
    private static final Map<String, JsonObject> ENVELOPE_CACHE =
            new LinkedHashMap<String, JsonObject>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, JsonObject> eldest) {
                    // Drops the least recently used envelope once the 33rd is inserted.
                    return size() > ENVELOPE_CACHE_SIZE;
                }
            };

    /** Fetches one theme's envelope. */
    interface Loader {
        CompletableFuture<JsonObject> envelope(String slug);
    }

    /** Everything one thumbnail needs to render: one immutable, dirty-detectable value. */
    @Value
    static final class Look {
        private final Stylesheet sheet;
        private final @Nullable String image;
        private final float imageOpacity;
        private final String imageFit;
        private final ThemeThumbnailView.@Nullable ThumbnailDots pattern;
    }

    /** One shared, count-capped thumbnail entry. */
    static final class Entry {
        @Nullable
        Look look;
        /** Envelope version whose look is applied. */
        long loadedVersion;
        /** The GPU-backed assets the current look samples; released once unused. */
        ThemeService2.@Nullable ThemeHandle assets;
        /**
         * The newest version asked for. A load reads it only when it starts, so versions requested
         * while a load is queued collapse into one load.
         */
        long requestedVersion;
        /**
         * True from queueing a load until apply() runs. It keeps at most one queued load per entry
         * and keeps the entry from being evicted.
         */
        boolean loading;
        /** When a newer version was last requested; its load waits out {@link #MIN_REFRESH_MS} from here. */
        long loadedAtMs;
        /**
         * A consumer added twice is notified once, in subscription order.
         */
        final Set<Consumer<Look>> users = new LinkedHashSet<>();
    }

    /** Entries by slug, in access order (coldest first). */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Completed by the initial timer or by close(); a second completion has no effect.
     */
    private final CompletableFuture<Void> readyFuture = new CompletableFuture<>();
    private final Loader loader;
    private final @Nullable ThemeService2 assets;
    /** Executor on which prepared assets are closed. */
    private final Executor renderThread;
    /** Loads run one after another, chained behind the initial delay. */
    private CompletableFuture<?> loadChain = this.readyFuture;
    private boolean closed;
    /** Counts the loads started so far. */
    private int generation;

    ThemeThumbnails(Loader loader, @Nullable ThemeService2 assets, Executor renderThread) {
        this.loader = loader;
        this.assets = assets;
        this.renderThread = renderThread;
        // Hold the first load for a moment; later loads chain behind it.
        CompletableFuture.delayedExecutor(INITIAL_DELAY_MS, TimeUnit.MILLISECONDS).execute(this::markReady);
    }

    void markReady() {
        this.readyFuture.complete(null);
    }

    /** Number of loads started so far. */
    synchronized int getGeneration() {
        return this.generation;
    }

    /**
     * The map is access-ordered, so this read also marks the slug as most recently used.
     */
    synchronized @Nullable Look getLook(String slug) {
        Entry entry = this.entries.get(slug);
        return entry == null ? null : entry.look;
    }

    /**
     * Subscribes {@code onLook} to a theme's thumbnail and fetches/builds with at most one build
     * in flight overall. Deduped per slug (newest version wins); an outdated-version build still
     * applies its look.
     */
    void request(String slug, long version, Consumer<Look> onLook) {
        Look current;
        synchronized (this) {
            if (this.closed) return;
            Entry entry = this.entries.get(slug);
            if (entry == null) {
                entry = new Entry();
                entry.requestedVersion = version;
                // One below the request, so a new entry counts as stale even apart from the
                // missing look.
                entry.loadedVersion = version - 1;
                this.entries.put(slug, entry);
            }
            entry.users.add(onLook);
            // Runs after the add, so the entry being requested has a user and cannot be evicted
            // here.
            evictIdle();
            // Only a changed version restarts the throttle clock; repeating the same version does
            // not.
            if (entry.requestedVersion != version) {
                entry.requestedVersion = version;
                entry.loadedAtMs = System.currentTimeMillis();
            }
            // While a load is already queued, a newer version is picked up by apply() when that
            // load finishes.
            if ((entry.look == null || entry.loadedVersion != entry.requestedVersion) && !entry.loading) {
                entry.loading = true;
                Entry started = entry;
                // handle() turns an earlier failure into null, so one failed load does not stop
                // all later ones.
                this.loadChain = this.loadChain.handle((ignored, swallow) -> null)
                        .thenCompose(ignored -> waitForThrottle(started))
                        .thenCompose(ignored -> load(started, slug));
            }
            current = entry.look;
        }
        // Runs outside the lock. A subscriber gets the current look at once, even an outdated one,
        // and the newer one later.
        if (current != null) {
            onLook.accept(current);
        }
    }

    /**
     * The entry is kept and its assets stay. It only becomes evictable once it has no users and
     * the map is over the cap.
     */
    synchronized void unsubscribe(String slug, Consumer<Look> onLook) {
        Entry entry = this.entries.get(slug);
        if (entry != null) entry.users.remove(onLook);
    }

    /** Drops the coldest unsubscribed entries (and their assets) while over cap. Caller holds the lock. */
    private void evictIdle() {
        Iterator<Entry> it = this.entries.values().iterator();
        // Skipped entries can leave the map above the cap.
        while (this.entries.size() > MAX_LOADED_ENTRIES && it.hasNext()) {
            Entry entry = it.next();
            if (entry.users.isEmpty() && !entry.loading) {
                it.remove();
                // Deferred: an evicted card's frame may still sample these textures this frame.
                closeAssetsAfter(entry.assets, 0);
                entry.assets = null;
            }
        }
    }

    /** Closes {@code prepared} on the render thread, after {@code delayMs} when positive. */
    private void closeAssetsAfter(ThemeService2.@Nullable ThemeHandle prepared, long delayMs) {
        if (prepared == null) return;
        // Even a zero delay posts to the render thread rather than closing on the caller's thread.
        if (delayMs <= 0) {
            this.renderThread.execute(prepared::close);
        } else {
            CompletableFuture.delayedExecutor(delayMs, TimeUnit.MILLISECONDS)
                    .execute(() -> this.renderThread.execute(prepared::close));
        }
    }

    @Override
    public void close() {
        // Closing is final: later requests are ignored and pending loads stop.
        synchronized (this) {
            this.closed = true;
            for (Entry entry : this.entries.values()) {
                entry.users.clear();
                closeAssetsAfter(entry.assets, 0);
                entry.assets = null;
            }
            this.entries.clear();
        }
        // Outside the lock. A chain still waiting on the initial delay runs on and stops at the
        // closed check.
        markReady();
    }

    private CompletableFuture<Void> waitForThrottle(Entry entry) {
        long delay;
        synchronized (this) {
            // The first build (no look yet) is never throttled. Example: a request at t=1000 that
            // reaches this point at t=1100 waits 150 ms.
            delay = entry.look == null || this.closed ? 0 : entry.loadedAtMs + MIN_REFRESH_MS - System.currentTimeMillis();
        }
        if (delay <= 0) return CompletableFuture.completedFuture(null);
        CompletableFuture<Void> gate = new CompletableFuture<>();
        // Re-checked after sleeping, because a newer request in the meantime moves loadedAtMs
        // forward and extends the wait.
        CompletableFuture.delayedExecutor(delay, TimeUnit.MILLISECONDS)
                .execute(() -> waitForThrottle(entry).thenRun(() -> gate.complete(null)));
        return gate;
    }

    private CompletableFuture<Void> load(Entry entry, String slug) {
        long targetVersion;
        synchronized (this) {
            // Clearing loading and completing lets the chain continue past a dropped entry.
            if (this.closed || this.entries.get(slug) != entry) {
                entry.loading = false;
                return CompletableFuture.completedFuture(null);
            }
            targetVersion = entry.requestedVersion;
            // Counts starts, including loads that later fail.
            ++this.generation;
        }
        String versionedSlug = slug + "@" + targetVersion;
        JsonObject cachedEnvelope;
        synchronized (ENVELOPE_CACHE) {
            cachedEnvelope = ENVELOPE_CACHE.get(versionedSlug);
        }

        CompletableFuture<JsonObject> loadEnvelope = cachedEnvelope != null
                ? CompletableFuture.completedFuture(cachedEnvelope)
                : this.loader.envelope(slug).thenApply(envelope -> {
                synchronized (ENVELOPE_CACHE) {
                    ENVELOPE_CACHE.put(versionedSlug, envelope);
                }
                return envelope;
            });

        CompletableFuture<Void> done = new CompletableFuture<>();
        // done completes on every path, so a failure never holds up later loads in the chain.
        loadEnvelope.thenCompose(this::prepare).whenComplete((prepared, error) -> {
            if (error != null) {
                LOGGER.warn("No thumbnail for {}: {}", slug, error.toString());
                // A failed load keeps the previous look and notifies nobody.
                apply(entry, slug, targetVersion, null, null);
                done.complete(null);
                return;
            }

            FlowBuildThread.submit(() -> {
                try {
                    apply(entry, slug, targetVersion, buildLook(prepared), prepared.assets);
                } catch (RuntimeException buildFailure) {
                    LOGGER.error("Couldn't compile the thumbnail of {}", slug, buildFailure);
                    closeAssetsAfter(prepared.assets, 0);
                    apply(entry, slug, targetVersion, null, null);
                    return;
                } finally {
                    // Also runs after the return in the catch.
                    done.complete(null);
                }
            });
        });
        return done;
    }

    /** Publishes a build result, sheds the previous theme's assets, then starts any newer version. */
    private void apply(Entry entry, String slug, long version, @Nullable Look look, ThemeService2.@Nullable ThemeHandle display) {
        List<Consumer<Look>> users;
        synchronized (this) {
            entry.loading = false;
            if (this.closed || this.entries.get(slug) != entry) {
                // Nothing will own these assets, so they are released.
                closeAssetsAfter(display, 0);
                return;
            }
            // Advanced even on failure. If a look is already shown, the failed version is not
            // retried until a different version is requested; without a look, request() retries
            // it.
            entry.loadedVersion = version;
            if (look != null) {
                // Deferred: the previous look's frame may still be drawing those textures.
                closeAssetsAfter(entry.assets, REPLACE_DELAY_MS);
                entry.assets = display;
                entry.look = look;
            }
            // Copied under the lock and notified outside it, so a callback that subscribes or
            // unsubscribes does not change the list being walked.
            users = look == null ? new ArrayList<>() : new ArrayList<>(entry.users);
            // A newer version with no subscribers stays unloaded until it is requested again.
            if (entry.requestedVersion != version && !entry.users.isEmpty()) {
                entry.loading = true;
                this.loadChain = this.loadChain.handle((ignored, swallow) -> null)
                        .thenCompose(ignored -> waitForThrottle(entry))
                        .thenCompose(ignored -> load(entry, slug));
            }
        }
        for (Consumer<Look> user : users) {
            user.accept(look);
        }
    }

    /** A fetched envelope with its decoded theme and, if any, its prepared assets. */
    static final class Prepared {
        final JsonObject envelope;
        /**
         * Null when the envelope doesn't parse; the look is then built with no tokens.
         */
        final ThemeRuntime.@Nullable ThemeEnvelope resolved;
        final ThemeService2.@Nullable ThemeHandle assets;
        /**
         * Set only when assets are, so a failed preparation drops it too.
         */
        final @Nullable String imageSha256;

        Prepared(JsonObject envelope, ThemeRuntime.@Nullable ThemeEnvelope resolved,
                 ThemeService2.@Nullable ThemeHandle assets, @Nullable String imageSha256) {
            this.envelope = envelope;
            this.resolved = resolved;
            this.assets = assets;
            this.imageSha256 = imageSha256;
        }
    }

    private CompletableFuture<Prepared> prepare(JsonObject envelope) {
        ThemeRuntime.ThemeEnvelope resolved = ThemeRuntime.parseEnvelope(envelope);
        if (resolved == null) {
            return CompletableFuture.completedFuture(new Prepared(envelope, null, null, null));
        }
        String imageSha256 = getImageSha(envelope);
        JsonObject filesJson = extractFiles(ThemePreviewManager.filesOf(envelope), imageSha256);
        // Without an asset service, or with no files to upload, there is nothing to prepare.
        if (this.assets == null || filesJson.size() == 0) {
            return CompletableFuture.completedFuture(new Prepared(envelope, resolved, null, null));
        }
        // A failed asset preparation still yields a look, just without assets.
        return this.assets.applyTheme(resolved.getResolved(), filesJson)
                .handle((prepared, failure) -> new Prepared(envelope, resolved,
                        failure == null ? prepared : null,
                        failure == null ? imageSha256 : null));
    }

    private Look buildLook(Prepared prepared) {
        Function<String, String> tokens = prepared.resolved == null
                ? name -> null
                : ThemePreviewManager.buildTokens(prepared.resolved, this.assets, prepared.assets);
        Stylesheet sheet = UiLoader.buildSheet(THUMB_STYLESHEET, resolveTokens(tokens, DEFAULT_SCALE));
        // childObject() yields an empty object for a missing key, so this chain never returns
        // null.
        JsonObject background = childObject(childObject(prepared.envelope, "resolved"), "background");
        @Nullable String backgroundColor = null;
        if (prepared.assets != null && prepared.imageSha256 != null && this.assets != null) {
            String resolved = this.assets.getThemeColor(prepared.assets, prepared.imageSha256);
            // An empty color leaves the value null.
            if (!resolved.isEmpty()) backgroundColor = resolved;
        }
        return new Look(
                sheet,
                backgroundColor,
                (float) getNumber(background, "imageOpacity", 1.0D),
                getString(background, "imageFit", "cover"),
                readPattern(background, DEFAULT_SCALE)
        );
    }

    // ---------------------------------------------------------------------------------------
    // Proportional scaling of theme tokens toward the thumbnail size.
    // ---------------------------------------------------------------------------------------

    /**
     * Wraps the theme's token lookup: {@code --mini-*} names resolve to scaled role radii and border
     * widths, nine-slice stroke widths are scaled, and px lengths in shadows (not text shadows) are
     * scaled. Themes without role tokens fall back to the scaled global radius, and to a 1px border on
     * cards and panels only.
     */
    static Function<String, String> resolveTokens(Function<String, String> lookup, float scale) {
        // Example at scale 0.3: "--mini-card-radius" with "--t-card-radius" set to 12px gives
        // "3.6px".
        return name -> {
            if (name.startsWith("--mini-")) {
                return resolveDerivedToken(lookup, name.substring("--mini-".length()), scale);
            }
            String raw = lookup.apply(name);
            if (raw == null) return null;
            if (raw.contains("nine-slice(")) raw = scaleNineSlice(raw, scale);
            // A "text-shadow" name also ends in "-shadow", hence the second check.
            if (name.endsWith("-shadow") && !name.endsWith("text-shadow")) raw = scaleShadow(raw, scale);
            return raw;
        };
    }

    private static @Nullable String resolveDerivedToken(Function<String, String> lookup, String token, float scale) {
        if (token.endsWith("-radius")) {
            String role = token.substring(0, token.length() - "-radius".length());
            String roleRadius = lookup.apply("--t-" + role + "-radius");
            if (roleRadius == null) {
                // No role radius: the global radius, scaled.
                String global = lookup.apply("--radius-m");
                // A missing or non-px "--radius-m" counts as 8px: 8 × 0.3 gives "2.4px".
                return toPx(parsePx(global, 8f) * scale);
            }
            // The role's own radius, scaled.
            return toPx(parsePx(roleRadius, 8f) * scale);
        }
        if (token.endsWith("-border-width")) {
            String role = token.substring(0, token.length() - "-border-width".length());
            String roleBorder = lookup.apply("--t-" + role + "-border-width");
            if (roleBorder == null) {
                // No role border: 1px on the card and panel roles, nothing anywhere else.
                return BORDERED_ROLES.contains(role) ? "1px" : "0px";
            }
            // Example at 0.3: "2px" gives max(1, 0.6) = "1px", and "4px" gives "1.2px". A non-px
            // value counts as 0.
            float px = parsePx(roleBorder, 0f);
            // A nonzero border stays at least 1px; a zero border stays 0.
            return px <= 0f ? "0px" : toPx(Math.max(1f, px * scale));
        }
        // Any other --mini- name resolves to null.
        return null;
    }

    /**
     * Only a plain numeric width is matched; other nine-slice() forms pass through unchanged.
     */
    private static final java.util.regex.Pattern NINE_SLICE_PATTERN = java.util.regex.Pattern.compile(
            "nine-slice\\((\"[^\"]*\"),\\s*([^,]+),\\s*([0-9.]+)\\)");

    /** Scales a nine-slice() stroke width by {@code scale}. */
    static String scaleNineSlice(String raw, float scale) {
        Matcher matcher = NINE_SLICE_PATTERN.matcher(raw);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            float width = Float.parseFloat(matcher.group(3)) * scale;
            // quoteReplacement stops a '$' or '\' in the path from being read as a group
            // reference.
            matcher.appendReplacement(
                    out,
                    Matcher.quoteReplacement("nine-slice(" + matcher.group(1) + ", " + matcher.group(2) + ", " + formatNumber(width) + ")")
            );
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /**
     * Example at 0.3: "0 4px 12px rgba(0,0,0,.3)" becomes "0 1.2px 3.6px rgba(0,0,0,.3)". Unitless
     * numbers are left alone.
     */
    private static final java.util.regex.Pattern PX_PATTERN = java.util.regex.Pattern.compile("(-?[0-9]*\\.?[0-9]+)px");

    /** Scales every px length in a box-shadow down by the mini scale (blur/distance toward the box). */
    static String scaleShadow(String raw, float scale) {
        Matcher matcher = PX_PATTERN.matcher(raw);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(out, Matcher.quoteReplacement(toPx(Float.parseFloat(matcher.group(1)) * scale)));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static float parsePx(@Nullable String raw, float fallback) {
        if (raw == null) return fallback;
        Matcher matcher = PX_PATTERN.matcher(raw.trim());
        // The trimmed value must start with a px length: "12px solid" gives 12, and "1rem" gives
        // the fallback.
        return matcher.lookingAt() ? Float.parseFloat(matcher.group(1)) : fallback;
    }

    private static final Set<String> BORDERED_ROLES = Set.of("card", "panel");

    private static String toPx(float px) {
        return formatNumber(px) + "px";
    }

    private static String formatNumber(float value) {
        // Locale.ROOT keeps '.' as the separator in every default locale. Example: 3.60 gives
        // "3.6" and 2.00 gives "2".
        String s = String.format(Locale.ROOT, "%.2f", value);
        // Text without a dot, such as "NaN", is kept as is.
        return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
    }

    /** Selects the theme files actually needed: the textures plus the background image, if referenced. */
    static JsonObject extractFiles(JsonObject filesSection, @Nullable String backgroundSha256) {
        JsonObject result = new JsonObject();
        JsonElement textures = filesSection.get("textures");
        // An empty textures object is left out, so it alone cannot trigger asset preparation.
        if (textures instanceof JsonObject && ((JsonObject) textures).size() > 0) {
            result.add("textures", textures);
        }
        JsonElement images = filesSection.get("images");
        // Only the background image's entry is kept from the images section.
        if (backgroundSha256 != null && images instanceof JsonObject && ((JsonObject) images).has(backgroundSha256)) {
            JsonObject only = new JsonObject();
            only.add(backgroundSha256, ((JsonObject) images).get(backgroundSha256));
            result.add("images", only);
        }
        return result;
    }

    private static @Nullable String getImageSha(JsonObject envelope) {
        JsonElement image = childObject(childObject(envelope, "resolved"), "background").get("image");
        if (image instanceof JsonObject && ((JsonObject) image).get("sha256") != null) {
            return ((JsonObject) image).get("sha256").getAsString();
        }
        return null;
    }

    /**
     * Reads a theme's background pattern for a thumbnail; null when there is none, its color doesn't
     * parse or it is fully transparent.
     */
    static ThemeThumbnailView.@Nullable ThumbnailDots readPattern(JsonObject background, float scale) {
        JsonElement raw = background.get("pattern");
        if (!(raw instanceof JsonObject)) return null;
        JsonObject block = (JsonObject) raw;
        Integer hex = ThemeValueReader.parseHexColor(getString(block, "color", ""));
        if (hex == null) return null;
        float opacity = (float) getNumber(block, "opacity", 1.0D);
        // The top byte of the parsed color is taken as alpha and scaled by the opacity clamped to
        // [0, 1]; >>> keeps it from going negative. Example: 200 at opacity 0.5 gives 100.
        int alpha = Math.round((hex >>> 24) * Math.max(0f, Math.min(1f, opacity)));
        if (alpha == 0) return null;
        // Cells grow by half at small scales and never go below 4px.
        float cell = (float) getNumber(block, "size", 18.0D) * scale * (scale < 0.5f ? 1.5f : 1.0f);
        return new ThemeThumbnailView.ThumbnailDots((hex & 0xFFFFFF) | (alpha << 24), Math.max(4f, cell));
    }

    static JsonObject childObject(JsonObject source, String name) {
        JsonElement value = source.get(name);
        return value instanceof JsonObject ? (JsonObject) value : new JsonObject();
    }

    /**
     * Numeric strings are not parsed; they get the fallback.
     */
    static double getNumber(JsonObject source, String name, double fallback) {
        JsonElement value = source.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                ? value.getAsDouble() : fallback;
    }

    static String getString(JsonObject source, String name, String fallback) {
        JsonElement value = source.get(name);
        // Any primitive counts, so numbers and booleans come back as text. Objects, arrays and
        // JSON null get the fallback.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }
}
