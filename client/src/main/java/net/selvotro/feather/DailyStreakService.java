/*
 * Fetches the user's daily streak from the API and turns the raw JSON into an immutable claim
 * result. claimStreak posts an empty body and then fetches again, so the returned state is what
 * the server reports after the claim. An IOException from either request propagates to the caller.
 * The nested classes mirror the response shape and accept camelCase or snake_case keys through
 * Gson alternates.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DailyStreakService {

    private final ApiClient requestClient;

    @Inject
    DailyStreakService(ApiClient requestClient) {
        this.requestClient = requestClient;
    }

    public ApiModels.ClaimResult getStreak() throws IOException {
        return buildStreakStatus(this.requestClient.request(StreakResponse.class, ApiEndpoint.STREAK));
    }

    public ApiModels.ClaimResult claimStreak() throws IOException {
        // The claim response body is not read; a second request supplies the new state.
        this.requestClient.send(ApiEndpoint.STREAK_CLAIM, new Object());
        return this.getStreak();
    }

    /**
     * A null response or null streak falls back to a new StreakData, giving streaks of 0, no next
     * claim time and an empty reward list.
     */
    static ApiModels.ClaimResult buildStreakStatus(StreakResponse data) {
        List<ApiModels.StreakReward> rewards = new ArrayList<>();
        StreakData streak = data != null && data.streak != null ? data.streak : new StreakData();
        if (data != null && data.rewards != null) {
            for (RewardEntry r : data.rewards) {
                RewardAmount reward = r.reward;
                // An entry without a day gets Integer.MAX_VALUE. Cents are converted by integer
                // division, so 250 becomes 2 and 99 becomes 0. A missing reward object gives a
                // null image and an amount of 0.
                rewards.add(new ApiModels.StreakReward(
                        r.day == null ? Integer.MAX_VALUE : r.day,
                        r.name,
                        reward == null ? null : reward.imageUrl,
                        r.claimed,
                        reward == null ? 0L : reward.amountCents / 100L
                ));
            }
        }
        // An empty timestamp is turned into null, so callers only need a null check.
        String nextClaimEligibleAt = streak.nextClaimEligibleAt == null || streak.nextClaimEligibleAt.isEmpty() ? null : streak.nextClaimEligibleAt;
        return new ApiModels.ClaimResult(
                streak.currentStreak,
                streak.longestStreak,
                nextClaimEligibleAt,
                Collections.unmodifiableList(rewards)
        );
    }

    static class StreakResponse {
        @SerializedName("streak")
        StreakData streak;
        @SerializedName("rewards")
        List<RewardEntry> rewards;
    }

    static class StreakData {
        @SerializedName(value = "currentStreak", alternate = "current_streak")
        int currentStreak;
        @SerializedName(value = "longestStreak", alternate = "longest_streak")
        int longestStreak;
        @SerializedName(value = "nextClaimEligibleAt", alternate = "next_claim_eligible_at")
        String nextClaimEligibleAt;
    }

    static class RewardEntry {
        /**
         * Boxed, so an absent day stays null rather than reading as 0.
         */
        @SerializedName("day")
        Integer day;
        @SerializedName("name")
        String name;
        @SerializedName("claimed")
        boolean claimed;
        @SerializedName("reward")
        RewardAmount reward;
    }

    static class RewardAmount {
        @SerializedName(value = "imageUrl", alternate = "image_url")
        String imageUrl;
        /**
         * Primitive, so a missing amount reads as 0 cents.
         */
        @SerializedName(value = "amountCents", alternate = "amount_cents")
        long amountCents;
    }

}
