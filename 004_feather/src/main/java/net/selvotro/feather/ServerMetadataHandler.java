/*
 * Turns a remotely fetched list of server rules into mod switches: register hooks the login event
 * and schedules an asynchronous load of the rules. Each rule holds case-insensitive address
 * patterns and mod slugs. On login, the first rule whose patterns match the address has its slugs
 * mapped to module types and passed to ModManager.disableMods. A login that arrives before the
 * load has finished finds no rules and disables nothing.
 */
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

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ServerMetadataHandler {
    private static final Logger logger = DevLog.getLogger("ServerMetadataHandler");

    private final ModManager modManager;
    private final NotificationsHandler configs;
    private final ElementRegistry settings;

    @NotNull
    private final List<ServerMetadata> metadatas = new CopyOnWriteArrayList<>();

    @Inject
    ServerMetadataHandler(ModManager modManager, NotificationsHandler configs, ElementRegistry settings) {
        this.modManager = modManager;
        this.configs = configs;
        this.settings = settings;
    }

    public void register() {
        this.registerServerListener();

        FeatherCore.getConfigManager().scheduleAsync(this::loadDisabledMods, 0L);
    }

    private void registerServerListener() {
        // Only the first matching rule applies, and a later rule for the same address is never
        // used. Slugs for which ModuleType.fromSlug returns null are dropped.
        net.selvotro.feather.LoginListener.LOGIN_EVENT.register((player, address, port) -> {
            final ServerMetadata metadata = findMetadata(address);
            if (metadata != null) {
                List disabledMods = metadata.getDisabledMods().stream().map(ModuleType::fromSlug)
                        .filter(Objects::nonNull).collect(Collectors.toList());
                modManager.disableMods(disabledMods);
            }
        });
    }

    private void loadDisabledMods() {
        // The map keys are ignored; only the values become rules.
        Map<String, ServerMetadataJson> jsons = (Map<String, ServerMetadataJson>) ResourceSources.ofUrlString("https://game-client.acme.example/disabled-mods.json")
                .readJson(new TypeToken<HashMap<String, ServerMetadataJson>>() {
                        }.getType());

        for (ServerMetadataJson json : jsons.values()) {
            // A rule that fails to compile is logged and skipped, while the remaining rules are
            // still added.
            try {
                ServerMetadata metadata = json.compile();
                metadatas.add(metadata);
            } catch (Exception e) {
                logger.error("Error while trying to compile a server metadata", e);
            }
        }
    }

    @Nullable
    private ServerMetadata findMetadata(@NotNull String address) {
        for (ServerMetadata metadata : metadatas) {
            if (metadata.matchesServer(address)) {
                return metadata;
            }
        }

        return null;
    }

    /**
     * Gson target for one JSON rule: "match" holds regular expressions and "disabledMods" holds
     * mod slugs.
     */
    static class ServerMetadataJson {
        @SerializedName("match")
        @NotNull
        private final List<String> matchPatterns;
        @SerializedName("disabledMods")
        @NotNull
        private final List<String> disabledMods;

        public ServerMetadataJson(@NotNull List<String> matchPatterns, @NotNull List<String> disabledMods) {
            this.matchPatterns = matchPatterns;
            this.disabledMods = disabledMods;
        }

        @NotNull
        public ServerMetadata compile() {
            List<Pattern> patterns = new ArrayList<>(matchPatterns.size());

            for (String pattern : matchPatterns) {
                patterns.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
            }

            return new ServerMetadata(patterns, disabledMods);
        }
    }

    static class ServerMetadata {
        @NotNull
        private final List<Pattern> patterns;
        @NotNull
        private final List<String> disabledMods;

        public ServerMetadata(@NotNull List<Pattern> patterns, @NotNull List<String> disabledMods) {
            this.patterns = patterns;
            this.disabledMods = disabledMods;
        }

        /**
         * matches requires the whole address to match. So ".*\.example\.net" accepts
         * "play.example.net" and also "PLAY.Example.net", while "example" alone does not. An empty
         * pattern list never matches.
         */
        public boolean matchesServer(@NotNull String address) {
            for (Pattern pattern : patterns) {
                if (pattern.matcher(address).matches()) {
                    return true;
                }
            }

            return false;
        }

        @NotNull
        public List<Pattern> getPatterns() {
            return patterns;
        }

        @NotNull
        public List<String> getDisabledMods() {
            return disabledMods;
        }
    }
}
