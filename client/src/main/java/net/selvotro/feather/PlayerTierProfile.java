/*
 * Fetches a player's tier data from a remote HTTP API and maps the JSON onto PlayerTierProfile and
 * its nested TierRanking records by their Gson field names. Each of the three static fetch methods
 * builds an endpoint from the TierTagger's API base URL. It reads the response on a background
 * thread through completeAsync and returns a future that logs any failure through that same
 * TierTagger. fetchProfile and fetchRankings turn a not-found response into an empty Optional,
 * while searchProfile has no such case and fails the future instead.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

public final class PlayerTierProfile {
    /**
     * Read through getValue at the start of every fetch call to get both the base URL and the
     * error logger.
     */
    private static final ValueHolder<TierTagger> profileClient = ModuleRegistry2.lazy(TierTagger.class);

    @SerializedName("uuid")
    public final String uuid;

    @SerializedName("name")
    public final String name;

    @SerializedName("rankings")
    public final Map<String, TierRanking> rankings;

    @SerializedName("overall")
    public final int overall;

    public PlayerTierProfile(
            String uuid,
            String name,
            Map<String, TierRanking> rankings,
            int overall
    ) {
        this.uuid = uuid;
        this.name = name;
        this.rankings = rankings;
        this.overall = overall;
    }

    public final static class TierRanking {
        @SerializedName("tier")
        public final int tier;
        @SerializedName("pos")
        public final int pos;

        /**
         * Boxed and nullable so a ranking without a recorded peak can carry null instead of a
         * number.
         */
        @SerializedName("peak_tier")
        @Nullable
        public final Integer peakTier;

        @SerializedName("peak_pos")
        @Nullable
        public final Integer peakPos;

        @SerializedName("retired")
        public final boolean retired;

        public TierRanking(
                int tier,
                int pos,
                @Nullable Integer peakTier,
                @Nullable Integer peakPos,
                boolean retired
        ) {
            this.tier = tier;
            this.pos = pos;
            this.peakTier = peakTier;
            this.peakPos = peakPos;
            this.retired = retired;
        }
    }

    public static CompletableFuture<Optional<PlayerTierProfile>> fetchProfile(UUID uuid) {
        final TierTagger tierTagger = profileClient.getValue();
        // Hyphens are removed from the UUID, so 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123e4567e89b12d3a456426614174000 in the path.
        final String endpoint = tierTagger.getApiUrl() + "/profile/" + uuid.toString().replace("-", "");

        final CompletableFuture<Optional<PlayerTierProfile>> completableFuture = new CompletableFuture<>();
        // completeAsync runs the supplier on the future's default async executor and completes the
        // future with its return value or with what it throws.
        completableFuture.completeAsync(() -> {
            try {

                HttpGetInputSource resource = Sources.fromUrlString(endpoint);
                PlayerTierProfile tierInfo = resource.read(PlayerTierProfile.class);
                resource.close();

                return Optional.of(tierInfo);
            } catch (Exception e) {
                // A FeatherException2 whose message mentions FileNotFoundException is treated as
                // "no such profile" and yields an empty Optional; any other failure is wrapped and
                // makes the future complete exceptionally.
                if (e instanceof FeatherException2 && e.getMessage().contains("FileNotFoundException")) {
                    return Optional.empty();
                }

                throw new RuntimeException(e);
            }
        });

        // whenComplete returns a new future with the same result or exception, logging a failure
        // with the player UUID before that future completes.
        return completableFuture.whenComplete((i, t) -> {
            if (t != null) {
                tierTagger.logError("Error getting player info (" + uuid + ")", t);
            }
        });
    }

    public static CompletableFuture<Optional<PlayerTierProfile>> fetchRankings(UUID uuid) {
        final TierTagger tierTagger = profileClient.getValue();

        final String uuidString = uuid.toString().replace("-", "");
        final String endpoint = tierTagger.getApiUrl() + "/rankings/" + uuidString;

        final CompletableFuture<Optional<PlayerTierProfile>> completableFuture = new CompletableFuture<>();
        completableFuture.completeAsync(() -> {
            try {
                HttpGetInputSource resource = Sources.fromUrlString(endpoint);

                // The body is read as a JSON object of string keys to TierRanking values, which
                // needs a TypeToken because the generic map type is erased at runtime.
                Map<String, TierRanking> rankings = (Map<String, TierRanking>) resource.read(new TypeToken<Map<String, TierRanking>>() {
                }.getType());

                resource.close();

                // This response carries no name or overall score, so the profile is assembled with
                // a null name, an overall of 0 and the hyphenless UUID string.
                final PlayerTierProfile tierInfo = new PlayerTierProfile(uuidString, null, rankings, 0);
                return Optional.of(tierInfo);
            } catch (Exception e) {
                if (e instanceof FeatherException2 && e.getMessage().contains("FileNotFoundException")) {
                    return Optional.empty();
                }

                throw new RuntimeException(e);
            }
        });

        return completableFuture.whenComplete((i, t) -> {
            if (t != null) {
                tierTagger.logError("Error getting player info (" + uuid + ")", t);
            }
        });
    }

    /**
     * Unlike the fetch methods, a failed search is never mapped to an empty result and always
     * completes the future exceptionally. URLEncoder turns a space into '+' and a literal '+' into
     * %2B, so the later replace only rewrites spaces, turning "a b" into a%20b.
     */
    public static CompletableFuture<PlayerTierProfile> searchProfile(String query) {
        TierTagger tierTagger = profileClient.getValue();

        // the query is user input, so it is encoded to stay a single path segment
        final String endpoint = tierTagger.getApiUrl() + "/search_profile/"
                + URLEncoder.encode(query, StandardCharsets.UTF_8).replace("+", "%20");

        final CompletableFuture<PlayerTierProfile> completableFuture = new CompletableFuture<>();
        completableFuture.completeAsync(() -> {
            try {
                HttpGetInputSource resource = Sources.fromUrlString(endpoint);
                PlayerTierProfile tierInfo = resource.read(PlayerTierProfile.class);

                resource.close();
                return tierInfo;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        return completableFuture.whenComplete((i, t) -> {
            if (t != null) {
                tierTagger.logError("Error searching player: " + query, t);
            }
        });
    }

}
