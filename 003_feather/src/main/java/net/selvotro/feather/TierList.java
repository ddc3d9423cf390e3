/*
 * Holds the full tier list, made of ranked player profiles plus the UUIDs listed under "unknown",
 * and fetches it from the module's "/all" endpoint. fetchTierList reads and deserializes the JSON
 * on CompletableFuture's default async executor. It returns a future that logs any failure through
 * the module and then passes that failure on unchanged.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class TierList {
    private static final Provider2<TierTaggerModule> api =
            ComponentRegistry2.lazyProvider(TierTaggerModule.class);

    @SerializedName("players")
    public final List<PlayerProfile> players;

    @SerializedName("unknown")
    public final List<UUID> unknownUuids;

    public TierList(List<PlayerProfile> players, List<UUID> unknownUuids) {
        this.players = players;
        this.unknownUuids = unknownUuids;
    }

    public static CompletableFuture<TierList> fetchTierList() {
        final TierTaggerModule module = api.provide();
        String apiUrl = module.getApiUrl() + "/all";

        CompletableFuture<TierList> future = new CompletableFuture<>();
        future.completeAsync(
                () -> {
                    try {
                        HttpGetInputSource input =
                                ResourceLoader.fromUrlString(apiUrl);
                        TierList tierList = input.readJson(TierList.class);
                        input.close();
                        return tierList;
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                });

        return future.whenComplete(
                (result, e) -> {
                    if (e != null) {
                        module.logError("Error fetching tier list", e);
                    }
                });
    }
}
