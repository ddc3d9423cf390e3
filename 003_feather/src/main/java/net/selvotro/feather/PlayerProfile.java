/*
 * Holds a player's ranking profile as read from JSON, and fetches it over HTTP from the URL base
 * that TierTaggerModule supplies. Each of the three static fetchers builds a URL and reads and
 * deserializes the response on CompletableFuture's default async executor. Each returns a future
 * that logs any failure through the module and then passes the same result or exception on to the
 * caller. getProfile and getRankings turn a not-found response into an empty Optional;
 * searchProfile has no such case. Ranking holds one entry of the rankings map.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

public final class PlayerProfile {
    /**
     * Read through getValue at the start of every fetcher, each of which uses the module for both
     * the URL base and error logging.
     */
    private static final ValueHolder<TierTaggerModule> api =
            ModuleRegistry2.lazy(TierTaggerModule.class);

    @SerializedName("uuid")
    public final String uuid;

    @SerializedName("name")
    public final String name;

    @SerializedName("rankings")
    public final Map<String, Ranking> rankings;

    @SerializedName("overall")
    public final int overall;

    public PlayerProfile(String uuid, String name, Map<String, Ranking> rankings, int overall) {
        this.uuid = uuid;
        this.name = name;
        this.rankings = rankings;
        this.overall = overall;
    }

    public static final class Ranking {
        @SerializedName("tier")
        public final int tier;

        @SerializedName("pos")
        public final int pos;

        /**
         * Boxed and nullable so that a ranking without a peak stays null instead of reading as 0.
         */
        @Nullable
        @SerializedName("peak_tier")
        public final Integer peakTier;

        @Nullable
        @SerializedName("peak_pos")
        public final Integer peakPos;

        @SerializedName("retired")
        public final boolean retired;

        public Ranking(
                int tier,
                int pos,
                @Nullable Integer peakTier,
                @Nullable Integer peakPos,
                boolean retired) {
            this.tier = tier;
            this.pos = pos;
            this.peakTier = peakTier;
            this.peakPos = peakPos;
            this.retired = retired;
        }
    }

    public static CompletableFuture<Optional<PlayerProfile>> getProfile(UUID uuid) {
        final TierTaggerModule module = api.getValue();
        // The UUID is sent without dashes, so its 36-character string form becomes 32 hex digits.
        String apiUrl = module.getApiUrl() + "/profile/" + uuid.toString().replace("-", "");
        CompletableFuture<Optional<PlayerProfile>> future = new CompletableFuture<>();
        // completeAsync runs the supplier off the caller's thread, and whatever the supplier
        // returns or throws completes this future.
        future.completeAsync(
                () -> {
                    try {
                        HttpGetInputSource input =
                                Sources.fromUrlString(apiUrl);

                        PlayerProfile value = input.read(PlayerProfile.class);

                        input.close();
                        return Optional.of(value);
                    } catch (Exception e) {
                        // A not-found response is recognised as a WrappedIoException whose message
                        // names FileNotFoundException, and it becomes an empty Optional; every
                        // other exception is rethrown, so the future completes exceptionally.
                        if (e instanceof WrappedIoException
                                && e.getMessage().contains("FileNotFoundException")) {
                            return Optional.empty();
                        }
                        throw new RuntimeException(e);
                    }
                });

        // whenComplete only logs, and the returned future carries the same value or exception, so
        // callers still see failures.
        return future.whenComplete(
                (result, e) -> {
                    if (e != null) {
                        module.logError("Error getting player info (" + uuid + ")", e);
                    }
                });
    }

    public static CompletableFuture<Optional<PlayerProfile>> getRankings(UUID uuid) {
        final TierTaggerModule module = api.getValue();
        String rawUuid = uuid.toString().replace("-", "");
        String apiUrl = module.getApiUrl() + "/rankings/" + rawUuid;

        CompletableFuture<Optional<PlayerProfile>> future = new CompletableFuture<>();
        future.completeAsync(
                () -> {
                    try {
                        HttpGetInputSource input =
                                Sources.fromUrlString(apiUrl);
                        // RankingsTypeToken carries the generic Map type, which a plain Class
                        // object cannot express.
                        Map<String, Ranking> rankings =
                                input.read(new RankingsTypeToken().getType());
                        input.close();
                        // The response is a bare map, so the profile is assembled here with the
                        // dashless UUID, a null name and an overall of 0.
                        return Optional.of(new PlayerProfile(rawUuid, null, rankings, 0));
                    } catch (Exception e) {
                        if (e instanceof WrappedIoException
                                && e.getMessage().contains("FileNotFoundException")) {
                            return Optional.empty();
                        }
                        throw new RuntimeException(e);
                    }
                });

        return future.whenComplete(
                (result, e) -> {
                    if (e != null) {
                        module.logError("Error getting player info (" + uuid + ")", e);
                    }
                });
    }

    public static CompletableFuture<PlayerProfile> searchProfile(String username) {
        final TierTaggerModule module = api.getValue();
        String apiUrl = module.getApiUrl() + "/search_profile/" + username;
        CompletableFuture<PlayerProfile> future = new CompletableFuture<>();
        future.completeAsync(
                () -> {
                    try {
                        HttpGetInputSource input =
                                Sources.fromUrlString(apiUrl);
                        PlayerProfile profile = input.read(PlayerProfile.class);
                        input.close();
                        return profile;
                    } catch (FeatherException2 e) {
                        throw new RuntimeException(e);
                    }
                });

        return future.whenComplete(
                (result, e) -> {
                    if (e != null) {
                        module.logError("Error searching player: " + username, e);
                    }
                });
    }
}
