package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.Value;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds compiled server entries and, on login, applies the mod list of the first entry whose
 * pattern matches the host name.
 */
@Singleton
public class ServerMetadataHandler {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ServerMetadataHandler");

    private static final String DISABLED_MODS_URL = DebugConfig.getString("WISH_DISABLED_MODS_URL", "http://127.0.0.1:3001/files/metadata/disabled-mods.json");

    private final ModuleManager3 moduleHandler;

    @NotNull
    private final List<CompiledMetadata> compiledEntries = new CopyOnWriteArrayList<>();

    @Inject
    ServerMetadataHandler(
        final ModuleManager3 serverModuleHandler
    ) {
        this.moduleHandler = serverModuleHandler;
    }

    public void initialize() {
        this.registerJoinHandler();
        // Until the fetch has compiled the entries, a login matches none and disables nothing.
        WishMod.getScheduler().scheduleDelayed(this::fetchEntries, 0);
    }

    /**
     * The map's keys are ignored; an entry whose pattern does not compile is logged and skipped.
     */
    private void fetchEntries() {
        Map<String, SingleMetadata> entries = Sources.fromUrlString(DISABLED_MODS_URL)
            .read(new TypeToken<HashMap<String, SingleMetadata>>() {
            }.getType());
        for (SingleMetadata entry : entries.values()) {
            try {
                this.compiledEntries.add(entry.compile());
            } catch (Exception exception) {
                LOGGER.error("Error while trying to compile a server metadata", exception);
            }
        }
    }

    private void registerJoinHandler() {

        // Handler to load mods, if needed, after the client logs in to a server.
        final LoginListener serverLoginListener = (player, hostName, port) -> {
            CompiledMetadata compiled = this.findMetadata(hostName);

            if (compiled != null) {

                // Slugs that ModuleType.fromSlug cannot resolve are dropped instead of failing the
                // login.
                List<ModuleType> mods = compiled
                    .getDisabledMods()
                    .stream()
                    .map(ModuleType::fromSlug)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
                this.moduleHandler.enable(mods);
            }
        };

        LoginListener.EVENT.register(serverLoginListener);
    }

    private void onShutdown() {
        // No-op
    }

    /**
     * Entries are checked in list order, so an earlier entry wins over a later one. Returns null
     * when nothing matches or the list is empty.
     */
    private @Nullable CompiledMetadata findMetadata(final @NotNull String current) {

        for (final CompiledMetadata compiled : this.compiledEntries) {

            if (compiled.matches(current)) return compiled;
        }

        return null;
    }

    /**
     * A raw metadata entry: server address patterns and the mods listed for servers matching them.
     */
    @Data
    static final class SingleMetadata {
        @SerializedName("match") private final @NotNull List<String> match;
        @SerializedName("disabledMods") private final @NotNull List<String> disabledMods;

        /**
         * Patterns are compiled case-insensitively. A malformed pattern makes compile throw, and
         * an empty match list gives an entry that never matches.
         */
        public @NotNull CompiledMetadata compile() {

            final List<Pattern> patterns = new ArrayList<>(this.match.size());

            for (final String str : this.match) {

                patterns.add(Pattern.compile(str, Pattern.CASE_INSENSITIVE));
            }

            return new CompiledMetadata(patterns, this.disabledMods);
        }
    }

    /**
     * Compiled from a {@link SingleMetadata} object to contain ready to use pattern matcher that can be used with
     * server url.
     */
    @Value
    static final class CompiledMetadata {
        @NotNull List<Pattern> patterns;
        @NotNull List<String>  disabledMods;

        /**
         * Uses matches(), so a pattern must cover the whole host name; a partial match does not
         * count.
         */
        public boolean matches(final @NotNull String current) {

            for (final Pattern pattern : this.patterns) {

                if (pattern.matcher(current).matches()) return true;
            }

            return false;
        }
    }
}
