/*
 * Loads a remote JSON map of server-address regex rules and, when the client logs into a server,
 * tells ModStateService which mods that server disables. init registers the login listener first
 * and then schedules fetchEntries with a zero delay. fetchEntries compiles each entry into a
 * CompiledDisabledMods and appends it to compiledEntries. On each login, findEntry looks for the
 * first compiled entry with a pattern that fully matches the address, and that entry's mod slugs
 * become ModuleType values passed to addDisabled. A login before the fetch has finished finds an
 * empty list and disables nothing.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class DisabledModsManager {

    private final ModStateService modStateService;
    private final NotificationHandler notificationHandler;
    private final ModuleRegistry2 modRegistry;

    /**
     * Filled only by fetchEntries and read only by findEntry; list order decides which entry wins
     * when several match.
     */
    private final @NotNull List<CompiledDisabledMods> compiledEntries;

    @Inject
    DisabledModsManager(ModStateService modStateService, NotificationHandler notificationHandler, ModuleRegistry2 modRegistry) {
        this.compiledEntries = new ArrayList<>();
        this.modStateService = modStateService;
        this.notificationHandler = notificationHandler;
        this.modRegistry = modRegistry;
    }

    public void init() {
        this.registerListeners();
        // Listeners are registered before the fetch is scheduled, so logins are handled from the
        // start, just against an empty list until fetchEntries has run.
        WishMod.getScheduler().scheduleDelayed(this::fetchEntries, 0);
    }

    private void registerListeners() {
        LoginListener.EVENT.addListener((handler, address, port) -> {
            final CompiledDisabledMods compiledDisabledMods = this.findEntry(address);
            if (compiledDisabledMods != null) {
                // Slugs that fromSlug maps to null are dropped, so an unknown mod name in the
                // remote data is ignored rather than passed on.
                List<ModuleType> modules = compiledDisabledMods.getDisabledMods().stream().map(ModuleType::fromSlug).filter(Objects::nonNull).collect(Collectors.toList());
                this.modStateService.addDisabled(modules);
            }
        });
    }

    private void fetchEntries() {
        // The anonymous TypeToken subclass keeps the full generic map type, so the JSON object is
        // read as name-to-entry pairs; only the values are used.
        final Type type = new TypeToken<HashMap<String, DisabledModsEntry>>() {
        }.getType();
        final Map<String, DisabledModsEntry> entryMap = Sources.fromUrlString("https://game-client.example/disabled-mods.json").read(type);
        // Each entry is compiled on its own, so one bad regex (PatternSyntaxException) is logged
        // and skipped while the others are still added. Iteration follows the HashMap's order, not
        // the order in the JSON.
        for (DisabledModsEntry value : entryMap.values()) {
            try {
                final CompiledDisabledMods compiledDisabledMods = value.compile();
                this.compiledEntries.add(compiledDisabledMods);
            } catch (Exception exception) {
                Loggers.LOGGER.error("Error while trying to compile a server metadata", exception);
            }
        }
    }

    /**
     * Scans in list order and returns the first entry with any matching pattern, or null when none
     * match.
     */
    private @Nullable CompiledDisabledMods findEntry(@NotNull String address) {
        for (CompiledDisabledMods compiledEntry : this.compiledEntries) {
            if (compiledEntry.matches2(address)) return compiledEntry;
        }
        return null;
    }

    /**
     * Gson-bound form of one JSON entry: "match" holds regex strings and "disabledMods" holds mod
     * slugs.
     */
    static class DisabledModsEntry {

        @SerializedName("match")
        private final @NotNull List<String> matchPatterns;

        @SerializedName("disabledMods")
        private final @NotNull List<String> disabledMods;

        public DisabledModsEntry(@NotNull List<String> matchPatterns, @NotNull List<String> disabledMods) {
            this.matchPatterns = matchPatterns;
            this.disabledMods = disabledMods;
        }

        /**
         * Patterns are compiled case-insensitively, so a rule written in lowercase also covers an
         * address typed in capitals.
         */
        public @NotNull CompiledDisabledMods compile() {
            final List<Pattern> patterns = new ArrayList<>(this.matchPatterns.size());
            for (String matchPattern : this.matchPatterns)
                patterns.add(Pattern.compile(matchPattern, Pattern.CASE_INSENSITIVE));
            return new CompiledDisabledMods(patterns, this.disabledMods);
        }
    }

    static class CompiledDisabledMods {

        private final @NotNull List<Pattern> patterns;
        private final @NotNull List<String> disabledMods;

        public CompiledDisabledMods(@NotNull List<Pattern> patterns, @NotNull List<String> disabledMods) {
            this.patterns = patterns;
            this.disabledMods = disabledMods;
        }

        /**
         * Uses matches(), which needs the whole address to fit the pattern: a pattern abc matches
         * abc or ABC but not abcd or xabc. An entry with no patterns never matches.
         */
        public boolean matches2(@NotNull String address) {
            for (Pattern pattern : this.patterns) {
                Matcher matcher = pattern.matcher(address);
                if (matcher.matches()) return true;
            }
            return false;
        }

        public @NotNull List<Pattern> getPatterns() {
            return this.patterns;
        }

        public @NotNull List<String> getDisabledMods() {
            return this.disabledMods;
        }
    }
}
