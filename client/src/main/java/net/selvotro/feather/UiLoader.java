/*
 * Loads UI templates (.xml) and stylesheets (.css) by namespace:path id, compiles them with
 * MarkupCompiler and StyleCompiler, and caches each result in a map keyed by id. Compiled sheets
 * feed their tokens into one global token map. A version counter over that map decides whether a
 * cached sheet is still current. Theme overrides, a themed companion file and an edition variant
 * can each change what a sheet compiles from. Every cached compile runs through compileCached,
 * which keeps per-thread state: an include/import cycle guard and a stack that gathers the
 * transitive source ids of each entry. In dev launches files are read from the source tree, and
 * reload evicts entries whose sources changed, recompiles them, and rolls caches, tokens and
 * version back if any error appears.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class UiLoader {

    /**
     * Logs markup errors outside dev and test runs, and problems locating the dev sources; the
     * logger is named "FlowMarkup".
     */
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FlowMarkup");

    /**
     * Non-null only when EditionFlags.isMcpvpEdition() holds; the string then selects "-mcpvp"
     * variants of sheets and templates, and null turns every variant lookup off.
     */
    @Nullable
    static final String edition = EditionFlags.isMcpvpEdition() ? "mcpvp" : null;
    /**
     * Registered first, in list order, by ensureInitialized, so their tokens overwrite global
     * values. findDevResources reads the first entry during static initialization, so this field
     * has to stay declared above resourceDir.
     */
    public static final List<String> defaultSheets = List.of(
        "wish:ui/theme/modern-tokens.css"
    );

    /**
     * The mod's real resource root, set only in dev mode. When present, UI files are
     * re-read from disk so they can be edited live without restarting the game.
     */
    @Nullable
    private static final Path resourceDir = findDevResources();

    /** Suffix of the theme sheet that is appended to the sheet with the same base name. */
    static final String themedSuffix = "-themed.css";

    /**
     * Compiled templates keyed by the variant-resolved id; these entries are never checked against
     * the token version, so only reload evicts them.
     */
    private static final Map<String, UiLoader.CacheEntry<MarkupTemplate>> templateCache =
        new ConcurrentHashMap<>();
    /**
     * Compiled sheets keyed by id; an entry is reused only while its recorded token version equals
     * tokenVersion, and trackSheet and refreshSheets compare live sheets against these instances
     * by identity.
     */
    private static final Map<String, UiLoader.CacheEntry<Stylesheet>> sheetCache =
        new ConcurrentHashMap<>();

    /** Global token namespace, merged from loaded sheets. */
    private static final Map<String, String> globalTokens = new ConcurrentHashMap<>();
    /** Bumps whenever {@link #globalTokens} or the theme overrides change; gated sheets
     * compiled against an older version recompile. */
    private static final AtomicInteger tokenVersion = new AtomicInteger();
    /** Per-thread count of token bumps made by {@link #storeTokens}, used by
     * {@link #compileCached} to tell this thread's bumps from foreign ones. */
    private static final ThreadLocal<int[]> ownBumps = ThreadLocal.withInitial(() -> new int[1]);

    /** Guards the one-time registration of the default sheets in {@link #ensureInitialized}. */
    private static final Object lock = new Object();

    /**
     * Cycle guard for {@code include}/{@code import}: the ids currently being compiled
     * on this thread. Re-entering one of them becomes a compile error instead of
     * looping forever.
     */
    private static final ThreadLocal<java.util.Set<String>> compiling =
        ThreadLocal.withInitial(java.util.LinkedHashSet::new);

    /**
     * Dev reload bookkeeping: per thread, a stack with one node per compile in progress,
     * holding the ids whose source it read. A finished compile adds its sources to the
     * enclosing node, so each cache entry stores the sources of its whole subtree.
     */
    private static final ThreadLocal<Deque<Set<String>>> reading =
        ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Live elements and the sheet instances they show, used by refreshAllSheets; weak keys let an
     * element referenced nowhere else drop out, and since WeakHashMap is not thread-safe every
     * access synchronizes on this map.
     */
    private static final Map<ConfigElement, List<Stylesheet>> elementSheets = new WeakHashMap<>();

    /** Token overrides applied to non-chat sheets; see {@link #setThemeOverrides}. */
    private static volatile Map<String, String> themeOverrides = Map.of();

    /** Set during an error sweep so the compiles it triggers don't report their errors
     * to {@link UiHotReload} themselves; the sweep collects them. */
    private static boolean collectingErrors;

    /**
     * Volatile so the lock-free fast path in ensureInitialized sees the write another thread made
     * under lock.
     */
    private static volatile boolean initialized;

    /**
     * Read and written only while holding lock, so it needs no volatile; it is true only while the
     * default sheets are registering.
     */
    private static boolean initializing;

    /**
     * No instances; all state is static.
     */
    private UiLoader() {}

    // region Loading

    public static MarkupTemplate loadTemplate(String id) {
        // Swaps in the edition variant before the lookup, so the cache key and the source read
        // both use the resolved id; with edition "mcpvp", "wish:ui/a.xml" becomes
        // "wish:ui/a-mcpvp.xml" when that file exists.
        id = resolveVariant(id, edition);
        // Templates compile ungated (false), so token changes never invalidate them. loadTemplate
        // itself is the callback handed to MarkupCompiler, so any template loaded through it goes
        // through this cache and the per-thread cycle guard.
        return compileCached(templateCache, false, id, (i, xml) ->
            checkErrors(i, MarkupCompiler.compile(i, xml, UiLoader::loadTemplate), MarkupTemplate::getErrors)
        );
    }

    /**
     * Loads a sheet through the cache and registers its tokens globally. Compile errors
     * are reported to {@link UiHotReload} in dev mode, thrown as {@link AttributeException}
     * in dev or test runs and logged otherwise.
     * <p>
     * Sheets start from the current global token set, so a sheet only sees the tokens
     * registered by sheets loaded before it. The default sheets register before any
     * other sheet loads.
     */
    public static Stylesheet loadSheet(String id) {
        // Runs before the cache lookup, so the default sheets' tokens are in the global map before
        // any other sheet compiles against it.
        ensureInitialized();
        return compileCached(sheetCache, true, id, (i, css) -> {
            // Theme overrides never apply to chat sheets.
            var overrides = isChatSheet(i) ? Map.<String, String>of() : themeOverrides;
            // A null lookup marks the plain path: no themed companion is appended, imports come
            // straight from loadSheet, and tokens resolve from the global map alone.
            Function<String, String> keys = overrides.isEmpty() ? null : overrides::get;
            // The edition text is appended before the themed companion, so with overrides the
            // combined source is sheet text, then edition text, then themed text.
            css = appendEditionCss(i, css, edition);
            // With overrides, each import is loaded through the cache and then copied with the
            // overridden token values. checkErrors reports, throws or logs before storeTokens
            // runs, so a throw stores nothing.
            var sheet = checkErrors(i, StyleCompiler.compileWithGlobals(i,
                keys == null ? css : appendThemedCss(i, css),
                keys == null ? UiLoader::loadSheet : imp -> applyTokenOverrides(loadSheet(imp), keys),
                // Token lookups try the overrides first, then the global tokens.
                keys == null ? globalTokens::get : name -> themedValue(keys, name)), Stylesheet::getErrors);
            // Default sheets' tokens always store; other sheets only fill gaps.
            storeTokens(sheet, defaultSheets.contains(i));
            // compileCached caches this value; because storeTokens ran inside the compile on this
            // thread, its bumps count as own and the entry keeps the new token version.
            return sheet;
        });
    }

    // endregion

    // region Theme overrides

    /**
     * Replaces the token overrides applied to non-chat sheets and bumps the token
     * version when they change.
     */
    public static void setThemeOverrides(Map<String, String> overrides) {
        // Map.copyOf snapshots the caller's map, so later edits to it have no effect; a null key
        // or value makes it throw.
        var next = Map.copyOf(overrides);
        // An equal map leaves the version alone, so repeating the same overrides does not force
        // every cached sheet to recompile.
        if (next.equals(themeOverrides)) return;
        themeOverrides = next;
        // The bump makes every gated sheet entry stale, so the next loadSheet of each recompiles
        // under the new overrides.
        tokenVersion.incrementAndGet();
    }

    /** The current theme overrides. */
    public static Map<String, String> getThemeOverrides() {
        return themeOverrides;
    }

    /**
     * Swaps every tracked sheet that has a newer cached instance into its element.
     * Returns false if any element refused the swap.
     */
    static boolean refreshAllSheets() {
        boolean ok = true;
        // Holds the tracking map's lock for the whole pass, so trackSheet and untrackSheet wait
        // until every element is refreshed.
        synchronized (elementSheets) {
            // Iterates a HashMap snapshot that holds each element strongly for the loop; the
            // tracked lists are shared with the snapshot, so refreshSheets edits them in place.
            for (var entry : new HashMap<>(elementSheets).entrySet()) {
                // &= rather than && so one refusal does not stop the remaining elements from being
                // refreshed.
                ok &= refreshSheets(entry.getKey(), entry.getValue());
            }
        }
        return ok;
    }

    /**
     * Compares each tracked sheet with the cached instance under its id. After a successful swap
     * the slot holds the new sheet, so the next refresh compares against it. A refused swap leaves
     * the old sheet tracked, and the next refresh tries that element again.
     */
    private static boolean refreshSheets(ConfigElement element, List<Stylesheet> tracked) {
        boolean ok = true;
        for (int i = 0; i < tracked.size(); i++) {
            var sheet = tracked.get(i);
            var current = sheetCache.get(sheet.getId());
            // An evicted id with no new entry, or the identical instance, leaves nothing to swap.
            if (current == null || current.value == sheet) continue;
            // replaceStyles receives the old and the new style lists and reports whether the
            // element accepted the change.
            if (element.replaceStyles(sheet.getAllStyles(), current.value.getAllStyles())) {
                tracked.set(i, current.value);
            } else {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Compiles a sheet fresh, bypassing the cache, with the given token lookup taking
     * precedence over the global tokens in the sheet and its imports.
     */
    public static Stylesheet buildSheet(String id, Function<String, String> globalTokens) {
        // Needed because the lookup below falls back to the global map for any name the given
        // function does not supply.
        ensureInitialized();
        // Unlike loadSheet, this always appends the themed companion and rebuilds each import
        // recursively through buildSheet with the same lookup, then applies the overrides to it.
        // The sheet built here is neither cached nor stored into the global tokens.
        return checkErrors(id, StyleCompiler.compileWithGlobals(id,
            appendThemedCss(id, appendEditionCss(id, readResource(id), edition)),
            imp -> applyTokenOverrides(buildSheet(imp, globalTokens), globalTokens),
            name -> themedValue(globalTokens, name)), Stylesheet::getErrors);
    }

    /** Chat sheets, which never get theme overrides. */
    static boolean isChatSheet(String id) {
        // The prefix is tested on the id as given, before toResourcePath maps other namespaces to
        // "wish:".
        return id.startsWith("wish:ui/chat/");
    }

    /** Appends the theme sheet paired with {@code id} (see {@link #themedSuffix}), if one exists. */
    static String appendThemedCss(String id, String css) {
        // Non-css ids and ids that already name a themed sheet come back unchanged, which keeps a
        // themed sheet from looking for a "-themed-themed.css" companion.
        if (!id.endsWith(".css") || id.endsWith(themedSuffix)) {
            return css;
        }
        // For example, "wish:ui/hud.css" gives "wish:ui/hud-themed.css".
        var themed = id.substring(0, id.length() - ".css".length()) + themedSuffix;
        // resourceExists records the companion id as a source even when it is absent, so inside a
        // compile, creating that file later in dev marks this sheet dirty.
        if (!resourceExists(themed)) return css;
        // The newline keeps the last line of one file from running into the first line of the
        // next.
        return css + "\n" + readResource(themed);
    }

    /**
     * Returns null when neither the override lookup nor the global map has the name; an override
     * lookup that yields null counts as absent.
     */
    private static @Nullable String themedValue(Function<String, String> keys, String name) {
        var override = keys.apply(name);
        return override != null ? override : globalTokens.get(name);
    }

    /** Returns the sheet with every token that has a differing override replaced; the
     * sheet is copied only when something changes. */
    private static Stylesheet applyTokenOverrides(Stylesheet sheet, Function<String, String> keys) {
        // Stays null until the first differing override, so a sheet with no changes is returned as
        // the same instance.
        Map<String, String> merged = null;
        // Only tokens the sheet itself declares are considered; override names it does not declare
        // are not added.
        for (var entry : sheet.getTokens().entrySet()) {
            var override = keys.apply(entry.getKey());
            // Example: tokens {accent=red, bg=black} with overrides {accent=blue, fg=white} give a
            // copy holding {accent=blue, bg=black}; with overrides {accent=red} the original sheet
            // is returned.
            if (override == null || override.equals(entry.getValue())) continue;
            if (merged == null) merged = new HashMap<>(sheet.getTokens());
            merged.put(entry.getKey(), override);
        }
        if (merged == null) return sheet;
        // The copy keeps id, imports, own styles, keyframes, errors and translation keys; only the
        // token map differs.
        return new Stylesheet(sheet.getId(), sheet.getImports(), sheet.getOwnStyles(), merged,
            sheet.getKeyframes(), sheet.getErrors(), sheet.getTranslationKeys());
    }

    public static void registerTheme(String id) {
        // loadSheet already stores the tokens, as base only for default sheets. Storing again with
        // base true makes this sheet's values overwrite existing global ones, and values that are
        // already equal bump nothing.
        storeTokens(loadSheet(id), true);
    }

    /**
     * Stores a sheet's tokens globally: base sheets overwrite existing values, other
     * sheets only add tokens that are not registered yet.
     */
    private static void storeTokens(Stylesheet sheet, boolean base) {
        // Each changed token bumps both the global version and this thread's own count;
        // compileCached compares the two to tell its own bumps from another thread's.
        for (var entry : sheet.getTokens().entrySet()) {
            // Example: with global {accent=red}, a base store of accent=blue bumps and a base
            // store of accent=red does not. A non-base store of accent=blue finds red already
            // present and neither writes nor bumps. A non-base store of a new token bumps because
            // previous is null.
            var previous = base
                ? globalTokens.put(entry.getKey(), entry.getValue())
                : globalTokens.putIfAbsent(entry.getKey(), entry.getValue());
            // Only an actual change bumps the token version.
            if ((base || previous == null) && !entry.getValue().equals(previous)) {
                tokenVersion.incrementAndGet();
                // Bumped in place in the per-thread array; only differences of this count are
                // compared, so its absolute value does not matter.
                ownBumps.get()[0]++;
            }
        }
    }

    /** The registered value of a global token, if any. */
    @Nullable
    static String getToken(String name) {
        // Null when no loaded sheet has declared the name.
        return globalTokens.get(name);
    }

    private static void ensureInitialized() {
        // Fast path without the lock once initialization has finished.
        if (initialized) return;
        // Other threads block here while one registers, then see initialized set; Java monitors
        // are reentrant, so the registering thread gets back in and stops on initializing.
        synchronized (lock) {
            // `initializing` breaks re-entry from this thread: registering a default
            // sheet loads it through loadSheet, which comes back here.
            if (initialized || initializing) return;
            initializing = true;
            try {
                // Registers in list order through registerTheme, so a later default sheet compiles
                // seeing the earlier ones' tokens and overwrites any it redeclares.
                for (var id : defaultSheets) registerTheme(id);
                // Set only after every default sheet registered; if one throws, initialized stays
                // false and the finally clears initializing, so the next call starts over.
                initialized = true;
            } finally {
                initializing = false;
            }
        }
    }

    // endregion

    // region Editions

    // Edition variants: a {@code -<edition>.css} file is appended to its generic sheet,
    // a {@code -<edition>.xml} file replaces its generic template.

    static String appendEditionCss(String id, String css, @Nullable String edition) {
        // The css comes back unchanged with no edition, for non-css ids, and for an id that
        // already names the edition variant.
        if (edition == null || !id.endsWith(".css") || id.endsWith("-" + edition + ".css")) {
            return css;
        }
        // With edition "mcpvp", "wish:ui/hud.css" looks for "wish:ui/hud-mcpvp.css", and the
        // themed id "wish:ui/hud-themed.css" looks for "wish:ui/hud-themed-mcpvp.css".
        var variant = id.substring(0, id.length() - ".css".length()) + "-" + edition + ".css";
        // The variant text follows the generic text, separated by a newline.
        return resourceExists(variant) ? css + "\n" + readResource(variant) : css;
    }

    static String resolveVariant(String id, @Nullable String edition) {
        // Ids that are not .xml and ids already naming the variant pass through, so the result
        // never gets a doubled suffix.
        if (edition == null || !id.endsWith(".xml") || id.endsWith("-" + edition + ".xml")) {
            return id;
        }
        var variant = id.substring(0, id.length() - ".xml".length()) + "-" + edition + ".xml";
        // Falls back to the generic id when the variant exists neither in the dev tree nor on the
        // classpath.
        return resourceExists(variant) ? variant : id;
    }

    private static boolean resourceExists(String id) {
        // Converted first, so a malformed id throws AttributeException here even when the caller
        // only probes for existence.
        var path = toResourcePath(id);
        var file = resolveDevFile(path);
        // Recorded before the existence test, so a missing file still counts as a source of the
        // running compile; in dev, adding that file later dirties every entry that probed for it.
        recordSource(id, file);
        // A dev file that exists answers first; otherwise the classpath decides, so a file present
        // only in the source tree counts in dev.
        return (file != null && Files.exists(file))
            || UiLoader.class.getResource(path) != null;
    }

    // endregion

    // region Resource helpers

    public static String toResourcePath(String id) {
        // Maps every occurrence of "dawn:" and "feather:", anywhere in the id, onto "wish:"; the
        // lines that follow apply the same mapping again.
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        id = id.replace("dawn:", "wish:").replace("feather:", "wish:");
        // The first colon splits namespace from path, so "wish:ui/theme/modern-tokens.css" becomes
        // "/assets/wish/ui/theme/modern-tokens.css", and any later colons stay in the path.
        int sep = id.indexOf(':');
        // Rejects ids with no colon (sep is -1), an empty namespace (sep is 0) or an empty path
        // (colon last), such as "ui/a.css", ":a.css" or "wish:".
        if (sep <= 0 || sep == id.length() - 1) {
            throw new AttributeException("Resource id must be namespace:path, got '" + id + "'");
        }
        return "/assets/" + id.substring(0, sep) + "/" + id.substring(sep + 1);
    }

    private static <T> T compileCached(Map<String, CacheEntry<T>> cache, boolean gated, String id,
                                        BiFunction<String, String, T> compile) {
        // Gated entries (sheets) are hits only when compiled against the current token version;
        // ungated entries (templates) are hits whenever present.
        CacheEntry<T> cached = cache.get(id);
        if (cached != null && (!gated || cached.tokens == tokenVersion.get())) {
            // A hit still hands its transitive sources to the enclosing compile, so a parent that
            // pulls in a cached child still depends on the child's files.
            propagateSources(cached.sources);
            return cached.value;
        }
        var thread = compiling.get();
        // The set is per thread and keeps insertion order, so the message shows the chain: if a
        // imports b and b imports a, it reads "Include/import cycle: a -> b -> a". Cache hits
        // return earlier and never reach this check.
        if (!thread.add(id)) {
            throw new AttributeException("Include/import cycle: " + String.join(" -> ", thread) + " -> " + id);
        }
        var ownSources = new HashSet<String>();
        var spans = reading.get();
        // Pushed before the source is read, so reads and existence probes made by this compile,
        // its own source read included, land in this node rather than the parent's.
        spans.push(ownSources);
        try {
            // The new token version counts as seen only when every bump during this
            // compile was made by token stores on this thread; otherwise the entry keeps
            // the version read before compiling, so it recompiles on the next load.
            var own = ownBumps.get();
            // Example: before is 5 and the own count is 2. If this compile stores one token and no
            // other thread bumps, after is 6 and own is 3; both deltas are 1, so the entry records
            // 6. If another thread also bumped, after is 7, the deltas 2 and 1 differ, the entry
            // records 5, and the next gated load misses and recompiles.
            int before = tokenVersion.get();
            int ownBefore = own[0];
            // Reading inside the try means a missing resource or a throwing compile skips the
            // cache write but still unwinds the stack and the cycle guard.
            T value = compile.apply(id, readResource(id));
            int after = tokenVersion.get();
            boolean foreign = (after - before) != (own[0] - ownBefore);
            // Set.copyOf freezes the collected sources. No lock spans the compile, so two threads
            // missing the same id can both compile it, and the later put wins.
            cache.put(id, new CacheEntry<>(value, Set.copyOf(ownSources), foreign ? before : after));
            return value;
        } finally {
            // Popping first makes the parent's node the stack top, so propagateSources below adds
            // these sources to the parent.
            spans.pop();
            thread.remove(id);
            // Whether or not this compile succeeded, its sources belong to the
            // enclosing compile too.
            propagateSources(ownSources);
        }
    }

    private static void propagateSources(Set<String> sources) {
        // peek gives null for the outermost compile and outside any compile; the sources are then
        // dropped.
        var currentSpan = reading.get().peek();
        if (currentSpan != null) currentSpan.addAll(sources);
    }

    private static void recordSource(String id, @Nullable Path file) {
        var currentSpan = reading.get().peek();
        // When no compile is running on this thread, the id is recorded nowhere.
        if (currentSpan != null) currentSpan.add(id);
        if (file != null) {
            // file is non-null only when dev resources were found, so UiHotReload receives paths
            // only in dev, including paths that do not exist yet.
            UiHotReload.register(id, file);
        }
    }

    private static <T> T checkErrors(String id, T result, Function<T, List<String>> errorsOf) {
        var errors = errorsOf.apply(result);
        if (errors.isEmpty()) {
            return result;
        }

        // With dev resources nothing throws: the result is returned with its errors and
        // compileCached caches it, so the UI keeps running while the file is edited.
        if (resourceDir != null) {
            if (!collectingErrors) {
                // Only the errors of this id's own source are reported here (errors
                // carry the erroring file's id); an error sweep collects the rest.
                List<String> own = new ArrayList<>();
                for (String error : errors) {
                    // Example: for id "wish:ui/a.xml", an error starting "wish:ui/a.xml:" is
                    // reported, while one starting "wish:ui/b.css:" from an import is left out.
                    if (error.startsWith(id + ":")) own.add(error);
                }
                UiHotReload.reportErrors(own);
            }
            return result;
        }

        // Outside dev and test runs a markup error is only logged.
        if (WishFlags.isDevMode() || WishFlags.isTest()) {
            // Also reached in dev mode when the source tree was not found, so such runs throw too;
            // all errors are joined, one per line.
            throw new AttributeException(String.join("\n", errors));
        }
        for (var error : errors) {
            // Each error is logged separately, and the result is returned with its errors still
            // attached.
            LOGGER.error("Flow markup error: {}", error);
        }
        return result;
    }

    public static String readResource(String id) {
        // The path is computed first, so a malformed id throws before anything is recorded.
        var path = toResourcePath(id);
        var file = resolveDevFile(path);
        // Recorded before reading, so even a missing resource that throws below stays among the
        // compile's sources, and creating the file later dirties the entry on reload.
        recordSource(id, file);
        try {
            // A dev file wins over the packaged copy; a file missing from the source tree falls
            // back to the classpath.
            if (file != null && Files.exists(file)) {
                return Files.readString(file, StandardCharsets.UTF_8);
            }
            try (var stream = UiLoader.class.getResourceAsStream(path)) {
                if (stream == null) {
                    // readResource declares no checked exceptions, so AttributeException is
                    // unchecked and passes the IOException handler below unchanged.
                    throw new AttributeException("Missing resource " + path);
                }
                // Decodes all bytes as UTF-8, the same charset as the dev file branch.
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Wraps read failures into the unchecked exception, with the path and the cause's
            // text.
            throw new AttributeException("Can't read " + path + ": " + e);
        }
    }

    @Nullable
    private static Path resolveDevFile(String resourcePath) {
        // substring(1) drops the leading slash of "/assets/...", because Path.resolve with an
        // absolute path would ignore resourceDir and return that path itself.
        return resourceDir != null ? resourceDir.resolve(resourcePath.substring(1)) : null;
    }

    /**
     * Locates {@code src/main/resources} in an IDE development launch (with
     * {@code fabric.development} set and outside game tests) by walking up from the
     * {@code file:} URL of the first default sheet, else null.
     */
    @Nullable
    private static Path findDevResources() {
        // All three must hold: an IDE launch, not a game test, and the system property
        // fabric.development equal to "true" (Boolean.getBoolean).
        if (BuildInfo.launchType != LaunchEnvironment.LaunchType.IDE
            || WishFlags.isGameTest()
            || !Boolean.getBoolean("fabric.development")) {
            return null;
        }
        // The first default sheet, "/assets/wish/ui/theme/modern-tokens.css", serves as the probe
        // file.
        var probe = toResourcePath(defaultSheets.get(0));
        var anchor = UiLoader.class.getResource(probe);
        try {
            // Only a file: URL maps to a directory that can be walked; a resource inside a jar has
            // another protocol and goes straight to the warning.
            if (anchor != null && "file".equals(anchor.getProtocol())) {
                // Walks up from the directory holding the loaded copy; at each level it checks
                // whether src/main/resources there holds the same relative path, and the first
                // level that does is returned.
                for (var dir = Paths.get(anchor.toURI()).getParent(); dir != null; dir = dir.getParent()) {
                    var resources = dir.resolve("src/main/resources");
                    if (Files.exists(resources.resolve(probe.substring(1)))) {
                        return resources;
                    }
                }
            }
        } catch (URISyntaxException | RuntimeException e) {
            // Paths.get can throw for a URI the default file system cannot handle; after logging,
            // the method still falls through to the warning and returns null.
            LOGGER.error("Can't locate the UI sources from {}", anchor, e);
        }
        // Dev launch, but the sources were not found.
        LOGGER.warn("UI hot reload is off: no sources found for {}", anchor);
        return null;
    }

    // endregion

    // region Dev hot reload

    /** Outcome of a {@link #reload(Set)} sweep. */
    static final class Reload {
        /** Compile errors of a failed sweep. */
        private final List<String> errors;
        /** Whether the UI needs a full rebuild. */
        private final boolean rebuild;
        /** Named nodes that disappeared or changed to an incompatible type, as
         * descriptions for printing. */
        private final List<String> lostNames;

        /**
         * Stores the lists as given, without copying them.
         */
        public Reload(List<String> errors, boolean rebuild, List<String> lostNames) {
            this.errors = errors;
            this.rebuild = rebuild;
            this.lostNames = lostNames;
        }

        /** Nonempty iff the reload failed. */
        public List<String> getErrors() { return errors; }
        public boolean needsRebuild() { return rebuild; }
        public List<String> getLostNames() { return lostNames; }

        @Override
        public boolean equals(Object o) {
            // Compares the rebuild flag and both lists with equals, treating two nulls as equal,
            // so outcomes with equal content are equal.
            if (o == this) return true;
            if (!(o instanceof Reload)) return false;
            Reload other = (Reload) o;
            if (this.needsRebuild() != other.needsRebuild()) return false;
            Object this$errors = this.getErrors();
            Object other$errors = other.getErrors();
            if (this$errors == null ? other$errors != null : !this$errors.equals(other$errors)) return false;
            Object this$lostNames = this.getLostNames();
            Object other$lostNames = other.getLostNames();
            if (this$lostNames == null ? other$lostNames != null : !this$lostNames.equals(other$lostNames)) return false;
            return true;
        }
        @Override public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // Combines the same three fields equals compares, so equal Reload objects hash alike.
            result = result * PRIME + (this.needsRebuild() ? 79 : 97);
            Object $errors = this.getErrors();
            result = result * PRIME + ($errors == null ? 43 : $errors.hashCode());
            Object $lostNames = this.getLostNames();
            result = result * PRIME + ($lostNames == null ? 43 : $lostNames.hashCode());
            return result;
        }
        /**
         * The text names the class "FlowMarkup.Reload".
         */
        @Override public String toString() { return "FlowMarkup.Reload(errors=" + this.getErrors() + ", rebuild=" + this.needsRebuild() + ", lostNames=" + this.getLostNames() + ")"; }
    }

    /**
     * A cache value: the compiled result, every id read while compiling it and its subtree, and
     * the token version it counts as compiled against.
     */
    static final class CacheEntry<T> {
        final T value;
        /** Every source read while compiling this entry, transitive included. */
        final Set<String> sources;
        /**
         * Set by compileCached; only sheet lookups compare it with tokenVersion.
         */
        final int tokens;

        CacheEntry(T value, Set<String> sources, int tokens) {
            this.value = value;
            this.sources = sources;
            this.tokens = tokens;
        }
    }

    /**
     * Evicts and recompiles every cached template and sheet whose sources include a
     * changed id. If any errors come up, the caches, the global tokens and the token
     * version are restored wholesale and the errors are returned.
     */
    static Reload reload(Set<String> changedResources) {
        // Shallow copies taken before any eviction; the entries themselves are shared, and on
        // failure only the map contents are put back.
        var oldTemplates = new HashMap<>(templateCache);
        var oldSheets = new HashMap<>(sheetCache);
        var oldTokens = new HashMap<>(globalTokens);
        int oldVersion = tokenVersion.get();

        var dirtyTemplates = evictDirty(templateCache, changedResources);
        var dirtySheets = evictDirty(sheetCache, changedResources);

        // oldSheets is passed so removeStaleTokens can compare a default sheet's previous compile
        // with its fresh one.
        var errors = collectErrors(dirtyTemplates, dirtySheets, oldSheets, oldVersion);

        if (!errors.isEmpty()) {
            // Puts back the pre-reload entries with their recorded versions; resetting
            // tokenVersion below makes those versions current again, so the restored sheets are
            // hits.
            restore(templateCache, oldTemplates);
            restore(sheetCache, oldSheets);

            restore(globalTokens, oldTokens);
            tokenVersion.set(oldVersion);
            // A failed reload asks for no rebuild and reports no lost names.
            return new Reload(errors, false, List.of());
        }

        List<String> lostNames = new ArrayList<>();
        var cachedSources = new HashSet<String>();
        // Every id read by any old entry, for the rebuild check below.
        for (var old : oldTemplates.values()) cachedSources.addAll(old.sources);
        for (var old : oldSheets.values()) cachedSources.addAll(old.sources);

        for (var id : dirtyTemplates) {
            var recompiled = templateCache.get(id);
            // Null when loadTemplate resolved the id to a different variant id and cached the
            // result under that one; such a template gets no name diff.
            if (recompiled != null) {
                lostNames.addAll(diffLostNames(oldTemplates.get(id).value, recompiled.value));
            }
        }

        // A changed source that no cache entry read also needs a full rebuild.
        boolean rebuild = !dirtyTemplates.isEmpty() || !cachedSources.containsAll(changedResources);
        // Example: if the changed ids dirty only sheets, rebuild is false; if they dirty any
        // template, or one changed id was read by no old entry, rebuild is true.
        return new Reload(List.of(), rebuild, lostNames);
    }

    /**
     * Recompiles the evicted sheets, every cached sheet if the token version moved, and
     * the evicted templates, collecting their errors. {@code collectingErrors} keeps
     * these compiles from reporting to {@link UiHotReload} themselves.
     */
    private static List<String> collectErrors(List<String> dirtyTemplates, List<String> dirtySheets,
                                              Map<String, CacheEntry<Stylesheet>> freshSheets, int oldVersion) {
        // A LinkedHashSet drops an error repeated by several compiles while keeping the order in
        // which errors were first seen.
        var errors = new LinkedHashSet<String>();
        // One static flag, not per thread, so a load on another thread during the sweep also skips
        // its own reporting.
        collectingErrors = true;
        try {
            // Sheets recompile before templates, so templates compile against the updated tokens
            // and sheets.
            for (var id : dirtySheets) {
                // The id was evicted, so loadSheet misses, compiles again and stores the new
                // tokens.
                var fresh = loadSheet(id);
                errors.addAll(fresh.getErrors());
                // Tokens a default sheet no longer declares leave the global map.
                if (defaultSheets.contains(id)) removeStaleTokens(freshSheets.get(id).value, fresh);
            }
            // A token change can reach any cached sheet, so all of them recompile.
            if (tokenVersion.get() != oldVersion) {
                // Copying the keys first lets loadSheet add entries during the loop; entries whose
                // recorded version is no longer current recompile, those compiled earlier in this
                // sweep may hit.
                for (var id : List.copyOf(sheetCache.keySet())) errors.addAll(loadSheet(id).getErrors());
            }
            // Dirty ids are cache keys, already variant-resolved when they were cached.
            for (var id : dirtyTemplates) errors.addAll(loadTemplate(id).getErrors());
        } catch (RuntimeException e) {
            // Failures thrown while compiling (e.g. include cycles) count as errors too.
            errors.add(String.valueOf(e.getMessage()));
        } finally {
            // Reset in finally, so a thrown compile cannot leave reporting switched off for later
            // loads.
            collectingErrors = false;
        }
        return List.copyOf(errors);
    }

    /** Removes the global tokens the old sheet declared that the new one no longer does. */
    private static void removeStaleTokens(Stylesheet old, Stylesheet fresh) {
        // Example: the old sheet declared {accent, bg} and the fresh one declares {accent}, so bg
        // is removed and the version bumps; a name already missing from the global map bumps
        // nothing.
        for (var name : old.getTokens().keySet()) {
            if (!fresh.getTokens().containsKey(name) && globalTokens.remove(name) != null) {
                tokenVersion.incrementAndGet();
            }
        }
    }

    /** Evicts (and lists) every entry whose source set meets {@code changedResources}. */
    private static <T> List<String> evictDirty(Map<String, CacheEntry<T>> cache, Set<String> changedResources) {
        List<String> dirty = new ArrayList<>();
        cache.forEach((id, entry) -> {
            // disjoint is false when the entry read any changed id, so one changed transitive
            // source is enough to make an entry dirty.
            if (!Collections.disjoint(entry.sources, changedResources)) dirty.add(id);
        });
        // Ids are gathered during forEach and removed afterwards, not during the iteration.
        dirty.forEach(cache::remove);
        return dirty;
    }

    /** Replaces the map's contents in place with the saved ones. */
    private static <K, V> void restore(Map<K, V> into, Map<K, V> fresh) {
        // Cleared and refilled in place because the caches and the token map are final fields that
        // other methods keep using.
        into.clear();
        into.putAll(fresh);
    }

    /** Named nodes of the old template that the new one lacks or binds to a type that
     * isn't assignable to the old one. */
    private static List<String> diffLostNames(MarkupTemplate old, MarkupTemplate fresh) {
        // The fresh bindings are gathered once into a map and looked up by name.
        Map<String, Class<?>> bindings = collectBindings(fresh.getRoot(), new HashMap<>());
        List<String> lost = new ArrayList<>();
        for (var entry : collectBindings(old.getRoot(), new HashMap<>()).entrySet()) {
            var nowBound = bindings.get(entry.getKey());
            // Example: the old template binds "title" to a base type. A fresh binding to a
            // subclass passes isAssignableFrom, while a missing name or an unrelated class is
            // listed as "<old id>: 'title'".
            if (nowBound == null || !entry.getValue().isAssignableFrom(nowBound)) {
                lost.add(old.getId() + ": '" + entry.getKey() + "'");
            }
        }
        return lost;
    }

    private static Map<String, Class<?>> collectBindings(MarkupTemplate.NodeTemplate node, Map<String, Class<?>> into) {
        // Pre-order walk: unnamed nodes add nothing, but their children are still visited, and
        // when two nodes share a name the one visited later replaces the earlier.
        if (node.getName() != null) into.put(node.getName(), node.getType().getType());
        for (var child : node.getChildren()) collectBindings(child, into);
        return into;
    }

    /**
     * Tracks a live sheet for in-place dev refresh. Only the currently cached instance
     * is tracked, and only when dev resources were found.
     */
    static void trackSheet(Stylesheet sheet, ConfigElement element) {
        // Without dev resources nothing is tracked, so refreshAllSheets finds nothing to swap.
        if (resourceDir == null) return;
        var current = sheetCache.get(sheet.getId());
        // Only the identical cached instance is tracked, because refreshSheets compares tracked
        // sheets against cache entries; a sheet from buildSheet or an outdated instance is
        // ignored.
        if (current != null && current.value == sheet) {
            synchronized (elementSheets) {
                // Tracking the same sheet twice for one element keeps two list slots.
                elementSheets.computeIfAbsent(element, ignored -> new ArrayList<>()).add(sheet);
            }
        }
    }

    static void untrackSheet(Stylesheet sheet, ConfigElement element) {
        if (resourceDir == null) return;
        synchronized (elementSheets) {
            var sheets = elementSheets.get(element);
            // List.remove drops only the first equal entry; an element whose list becomes empty
            // stays in the map until the element itself is collected.
            if (sheets != null) sheets.remove(sheet);
        }
    }

    // endregion
}
