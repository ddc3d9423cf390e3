/*
 * Defines immutable value types for news threads, linked Discord accounts, link codes, daily
 * streak state and rewards, store collections and items, and partner servers. Each one is set once
 * through its constructor and read only through getters. Every type compares and hashes all of its
 * fields, so two instances built from the same values can stand in for each other as map keys or
 * list entries. Time fields stay as raw strings and are parsed only inside query methods:
 * ClaimResult decides claimability and the next reward, and CollectionItem moves the server's
 * clock forward by local elapsed time to count down. Parse failures there become a fixed fallback
 * instead of propagating.
 */
package net.selvotro.feather;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable content models: news threads, Discord accounts and link codes, streaks, store
 * collections, store items and partner servers.
 *
 * <p>Timestamps are kept as ISO-8601 strings and parsed with {@code java.time.Instant.parse(...)}
 * where needed.
 */
public final class ApiModels {

    /**
     * Private and never called here, so the outer class only groups the nested types and is never
     * instantiated.
     */
    private ApiModels() {
    }

    /**
     * A news thread with an optional banner and title.
     */
    public static final class NewsItem {
        private final String threadId;
        @Nullable
        private final String bannerUrl;
        @Nullable
        private final String title;

        /** Public URL of this news thread, built from its thread id. */
        public String getUrl() {
            // Built fresh on every call by appending the result of ApiClient.urlEncode on the
            // thread id to a fixed prefix; nothing is cached.
            return "https://site.example/news" + ApiClient.urlEncode(threadId);
        }

        public NewsItem(String threadId, @Nullable String bannerUrl, @Nullable String title) {
            this.threadId = threadId;
            this.bannerUrl = bannerUrl;
            this.title = title;
        }

        @Override
        public boolean equals(Object o) {
            // All three fields take part, each through Objects.equals, so two items whose banner
            // or title are both null still compare equal; because the class is final, instanceof
            // is enough to keep the relation symmetric.
            return o == this || (o instanceof NewsItem && Objects.equals(this.getThreadId(), ((NewsItem) o).getThreadId()) && Objects.equals(this.getBannerUrl(), ((NewsItem) o).getBannerUrl()) && Objects.equals(this.getTitle(), ((NewsItem) o).getTitle()));
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object threadId$value = this.getThreadId();
            // Follows the field order of equals, with multiplier 59 and 43 standing in for null;
            // with all three fields null the result is ((1·59+43)·59+43)·59+43 = 357642.
            result = result * 59 + (threadId$value == null ? 43 : threadId$value.hashCode());
            Object bannerUrl$value = this.getBannerUrl();
            result = result * 59 + (bannerUrl$value == null ? 43 : bannerUrl$value.hashCode());
            Object title$value = this.getTitle();
            result = result * 59 + (title$value == null ? 43 : title$value.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Prints every field, and a null banner or title shows as the text null.
            return "ContentModels.NewsThread(threadId=" + this.getThreadId() + ", bannerUrl=" + this.getBannerUrl() + ", title=" + this.getTitle() + ")";
        }

        public String getThreadId() {
            return this.threadId;
        }

        @Nullable
        public String getBannerUrl() {
            return this.bannerUrl;
        }

        @Nullable
        public String getTitle() {
            return this.title;
        }
    }

    /**
     * Discord account linked to the user ({@code username}/{@code globalName}/{@code linkedAt}).
     */
    public static final class Account {

        private final String username;
        @Nullable
        private final String globalName;
        /**
         * Kept as the raw string; no method here parses it, so its format is never checked.
         */
        @Nullable
        private final String linkedAt;

        public Account(String username, @Nullable String globalName, @Nullable String linkedAt) {
            this.username = username;
            this.globalName = globalName;
            this.linkedAt = linkedAt;
        }

        @Override
        public boolean equals(Object o) {
            // Compares all three fields, so the same account with a different linkedAt is a
            // different value.
            return o == this || (o instanceof Account && Objects.equals(this.getUsername(), ((Account) o).getUsername()) && Objects.equals(this.getGlobalName(), ((Account) o).getGlobalName()) && Objects.equals(this.getLinkedAt(), ((Account) o).getLinkedAt()));
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object username$value = this.getUsername();
            result = result * 59 + (username$value == null ? 43 : username$value.hashCode());
            Object globalName$value = this.getGlobalName();
            result = result * 59 + (globalName$value == null ? 43 : globalName$value.hashCode());
            Object linkedAt$value = this.getLinkedAt();
            result = result * 59 + (linkedAt$value == null ? 43 : linkedAt$value.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ContentModels.DiscordAccount(username=" + this.getUsername() + ", globalName=" + this.getGlobalName() + ", linkedAt=" + this.getLinkedAt() + ")";
        }

        public String getUsername() {
            return this.username;
        }

        @Nullable
        public String getGlobalName() {
            return this.globalName;
        }

        @Nullable
        public String getLinkedAt() {
            return this.linkedAt;
        }
    }

    /**
     * Streak snapshot holding the current and longest streak counts, when the next claim opens,
     * and the reward ladder; isClaimable and getNextReward derive answers from these without
     * changing any state.
     */
    public static final class ClaimResult {
        private final int currentStreak;
        private final int longestStreak;
        /**
         * ISO-8601 instant string, parsed again on every isClaimable call rather than once at
         * construction.
         */
        @Nullable
        private final String nextClaimEligibleAt;
        /**
         * The caller's list is stored as given, not copied, so later changes to it show through
         * getRewards, getNextReward, equals and hashCode; list order decides which reward
         * getNextReward returns.
         */
        private final List<StreakReward> rewards;

        /**
         * True when the user can claim right now. A null {@code nextClaimEligibleAt} counts as
         * always claimable; an unparsable one as not claimable.
         */
        public boolean isClaimable(Instant now) {
            if (this.nextClaimEligibleAt == null) return true;
            try {
                // isBefore is strict, so when now equals the eligible instant the result is still
                // false and claiming opens only after that instant has passed.
                return Instant.parse(this.nextClaimEligibleAt).isBefore(now);
            } catch (DateTimeParseException e) {
                // A malformed timestamp therefore blocks claiming instead of throwing to the
                // caller, the reverse of how a null timestamp is treated.
                return false;
            }
        }

        /**
         * The last reward in {@link #rewards} whose day is at most {@code currentStreak + 1};
         * {@code null} when there is none.
         */
        @Nullable
        public StreakReward getNextReward() {
            // Starts as null, which is what comes back for an empty list or for a list whose days
            // all exceed the threshold.
            StreakReward next = null;
            for (StreakReward streakReward : this.rewards) {
                // Each match overwrites the previous one, so the last qualifying entry in list
                // order wins, not the highest day; the claimed flag is not consulted. Example:
                // currentStreak 2 gives threshold 3, so days [1, 3, 7] yield day 3, while days [3,
                // 1] yield day 1.
                if (streakReward.getDay() <= this.currentStreak + 1) {
                    next = streakReward;
                }
            }
            return next;
        }

        /**
         * Stores every argument as is, with no check on the counts or on the timestamp format.
         */
        public ClaimResult(int currentStreak, int longestStreak, @Nullable String nextClaimEligibleAt, List<StreakReward> rewards) {
            this.currentStreak = currentStreak;
            this.longestStreak = longestStreak;
            this.nextClaimEligibleAt = nextClaimEligibleAt;
            this.rewards = rewards;
        }

        @Override
        public boolean equals(Object o) {
            // Rewards are compared with List.equals, so the same rewards in another order make two
            // results unequal.
            return o == this || (o instanceof ClaimResult && this.getCurrentStreak() == ((ClaimResult) o).getCurrentStreak() && this.getLongestStreak() == ((ClaimResult) o).getLongestStreak() && Objects.equals(this.getNextClaimEligibleAt(), ((ClaimResult) o).getNextClaimEligibleAt()) && Objects.equals(this.getRewards(), ((ClaimResult) o).getRewards()));
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            // Primitive ints are added directly instead of going through a hash call.
            result = result * 59 + this.getCurrentStreak();
            result = result * 59 + this.getLongestStreak();
            Object nextClaimEligibleAt$value = this.getNextClaimEligibleAt();
            result = result * 59 + (nextClaimEligibleAt$value == null ? 43 : nextClaimEligibleAt$value.hashCode());
            Object rewards$value = this.getRewards();
            result = result * 59 + (rewards$value == null ? 43 : rewards$value.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ContentModels.Streak(currentStreak=" + this.getCurrentStreak() + ", longestStreak=" + this.getLongestStreak() + ", nextClaimEligibleAt=" + this.getNextClaimEligibleAt() + ", rewards=" + this.getRewards() + ")";
        }

        public int getCurrentStreak() {
            return this.currentStreak;
        }

        public int getLongestStreak() {
            return this.longestStreak;
        }

        @Nullable
        public String getNextClaimEligibleAt() {
            return this.nextClaimEligibleAt;
        }

        public List<StreakReward> getRewards() {
            return this.rewards;
        }
    }

    /**
     * One rung of the streak ladder: the day it unlocks, an optional display name and image,
     * whether it was claimed, and its gem amount.
     */
    public static final class StreakReward {
        private final int day;
        @Nullable
        private final String name;
        @Nullable
        private final String imageUrl;
        private final boolean claimed;
        /**
         * Held as a long; hashCode folds it into an int.
         */
        private final long gems;

        public StreakReward(int day, @Nullable String name, @Nullable String imageUrl, boolean claimed, long gems) {
            this.day = day;
            this.name = name;
            this.imageUrl = imageUrl;
            this.claimed = claimed;
            this.gems = gems;
        }

        @Override
        public boolean equals(Object o) {
            // claimed takes part, so the same reward before and after claiming compares unequal.
            return o == this || (o instanceof StreakReward && this.getDay() == ((StreakReward) o).getDay() && this.isClaimed() == ((StreakReward) o).isClaimed() && this.getGems() == ((StreakReward) o).getGems() && Objects.equals(this.getName(), ((StreakReward) o).getName()) && Objects.equals(this.getImageUrl(), ((StreakReward) o).getImageUrl()));
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            result = result * 59 + this.getDay();
            // A boolean contributes 79 when true and 97 when false.
            result = result * 59 + (this.isClaimed() ? 79 : 97);
            long gems$value = this.getGems();
            // XORs the high 32 bits onto the low ones and then truncates, the same folding as
            // Long.hashCode; for gems 5 the high half is 0 and the term is 5.
            result = result * 59 + (int) (gems$value >>> 32 ^ gems$value);
            Object name$value = this.getName();
            result = result * 59 + (name$value == null ? 43 : name$value.hashCode());
            Object imageUrl$value = this.getImageUrl();
            result = result * 59 + (imageUrl$value == null ? 43 : imageUrl$value.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ContentModels.StreakReward(day=" + this.getDay() + ", name=" + this.getName() + ", imageUrl=" + this.getImageUrl() + ", claimed=" + this.isClaimed() + ", gems=" + this.getGems() + ")";
        }

        public int getDay() {
            return this.day;
        }

        @Nullable
        public String getName() {
            return this.name;
        }

        @Nullable
        public String getImageUrl() {
            return this.imageUrl;
        }

        public boolean isClaimed() {
            return this.claimed;
        }

        public long getGems() {
            return this.gems;
        }
    }

    /**
     * A timed store collection holding its start time, vault time and the server clock at receipt,
     * all as ISO-8601 strings, along with the local time of receipt, the item slugs and the
     * resolved items. Both countdown methods take the caller's current local millis, so their
     * results move with time without new data from the server.
     */
    public static final class CollectionItem {
        private final String name;
        /**
         * May be empty, which isStartingLater treats as having no start time; vaultsAt gets no
         * such check before it is parsed.
         */
        private final String startsAt;
        private final String vaultsAt;
        /**
         * Server clock reading used as the reference point; only the local time elapsed since
         * receivedAtMillis is added to it, so an offset between local and server clocks does not
         * shift the countdown.
         */
        private final String serverTime;
        /**
         * Local wall-clock millis at which {@link #serverTime} was received. Used by
         * {@link #millisUntilTarget} and {@link #isStartReached} to advance {@link #serverTime}
         * to the current moment.
         */
        private final long receivedAtMillis;
        /**
         * Stored as given alongside items; nothing in this class checks that the two lists match
         * each other.
         */
        private final List<String> itemSlugs;
        private final List<StoreItem> items;

        /* ────────────────────────── Pure helpers ────────────────────────── */

        /**
         * Millis left until the start (if the collection starts later) or else until the vault
         * time, measured on the advanced server clock; 0 when passed or unparsable.
         */
        public long millisUntilTarget(long nowMillis) {
            try {
                // All arithmetic runs on the server clock. Example: receivedAtMillis 1000 and
                // nowMillis 4000 give serverNow = server + 3000, and with startsAt at server +
                // 10000 the result is 7000.
                long server = Instant.parse(this.serverTime).toEpochMilli();
                long serverNow = server + (nowMillis - this.receivedAtMillis);
                // Whether the collection is upcoming is decided from the server clock at receipt,
                // not from serverNow. Once the start passes, the target therefore stays startsAt
                // and the result holds at 0 until a new instance replaces this one; in that state
                // isStartReached returns true.
                long target = this.isStartingLater(server) ? Instant.parse(this.startsAt).toEpochMilli() : Instant.parse(this.vaultsAt).toEpochMilli();
                return Math.max(0L, target - serverNow);
            } catch (DateTimeParseException ignored) {
                return 0L;
            }
        }

        /**
         * True only for a collection that had not started when it was received and whose projected
         * server time has now reached startsAt; one that had already started at receipt, or one
         * with an empty startsAt, gives false.
         */
        public boolean isStartReached(long nowMillis) {
            try {
                long server = Instant.parse(this.serverTime).toEpochMilli();
                // >= means the exact start millisecond already counts as reached, and && skips the
                // second startsAt parse when the collection was not upcoming.
                return this.isStartingLater(server) && server + (nowMillis - this.receivedAtMillis) >= Instant.parse(this.startsAt).toEpochMilli();
            } catch (DateTimeParseException ignored) {
                return false;
            }
        }

        /** True when the collection has a start time after the given server time. */
        private boolean isStartingLater(long serverMillis) {
            // isEmpty short-circuits before parsing; any other malformed value throws
            // DateTimeParseException, which both callers catch.
            return !this.startsAt.isEmpty() && Instant.parse(this.startsAt).toEpochMilli() > serverMillis;
        }

        /**
         * Both lists are kept as passed in, not copied.
         */
        public CollectionItem(String name, String startsAt, String vaultsAt, String serverTime, long receivedAtMillis, List<String> itemSlugs, List<StoreItem> items) {
            this.name = name;
            this.startsAt = startsAt;
            this.vaultsAt = vaultsAt;
            this.serverTime = serverTime;
            this.receivedAtMillis = receivedAtMillis;
            this.itemSlugs = itemSlugs;
            this.items = items;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof CollectionItem)) return false;
            final CollectionItem other = (CollectionItem) o;
            // receivedAtMillis takes part, so the same collection data fetched at two different
            // moments is unequal.
            if (this.getReceivedAtMillis() != other.getReceivedAtMillis()) return false;
            final Object this$name = this.getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
            final Object this$startsAt = this.getStartsAt();
            final Object other$startsAt = other.getStartsAt();
            if (this$startsAt == null ? other$startsAt != null : !this$startsAt.equals(other$startsAt)) return false;
            final Object this$vaultsAt = this.getVaultsAt();
            final Object other$vaultsAt = other.getVaultsAt();
            if (this$vaultsAt == null ? other$vaultsAt != null : !this$vaultsAt.equals(other$vaultsAt)) return false;
            final Object this$serverTime = this.getServerTime();
            final Object other$serverTime = other.getServerTime();
            if (this$serverTime == null ? other$serverTime != null : !this$serverTime.equals(other$serverTime)) return false;
            final Object this$itemSlugs = this.getItemSlugs();
            final Object other$itemSlugs = other.getItemSlugs();
            if (this$itemSlugs == null ? other$itemSlugs != null : !this$itemSlugs.equals(other$itemSlugs)) return false;
            final Object this$items = this.getItems();
            final Object other$items = other.getItems();
            if (this$items == null ? other$items != null : !this$items.equals(other$items)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final long $receivedAtMillis = this.getReceivedAtMillis();
            // The long is folded to an int the same way as StreakReward.gems.
            result = result * PRIME + (int) ($receivedAtMillis >>> 32 ^ $receivedAtMillis);
            final Object $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            final Object $startsAt = this.getStartsAt();
            result = result * PRIME + ($startsAt == null ? 43 : $startsAt.hashCode());
            final Object $vaultsAt = this.getVaultsAt();
            result = result * PRIME + ($vaultsAt == null ? 43 : $vaultsAt.hashCode());
            final Object $serverTime = this.getServerTime();
            result = result * PRIME + ($serverTime == null ? 43 : $serverTime.hashCode());
            final Object $itemSlugs = this.getItemSlugs();
            result = result * PRIME + ($itemSlugs == null ? 43 : $itemSlugs.hashCode());
            final Object $items = this.getItems();
            result = result * PRIME + ($items == null ? 43 : $items.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ContentModels.StoreCollection(name=" + this.getName() + ", startsAt=" + this.getStartsAt() + ", vaultsAt=" + this.getVaultsAt() + ", serverTime=" + this.getServerTime() + ", receivedAtMillis=" + this.getReceivedAtMillis() + ", itemSlugs=" + this.getItemSlugs() + ", items=" + this.getItems() + ")";
        }

        public String getName() {
            return this.name;
        }

        public String getStartsAt() {
            return this.startsAt;
        }

        public String getVaultsAt() {
            return this.vaultsAt;
        }

        public String getServerTime() {
            return this.serverTime;
        }

        public long getReceivedAtMillis() {
            return this.receivedAtMillis;
        }

        public List<String> getItemSlugs() {
            return this.itemSlugs;
        }

        public List<StoreItem> getItems() {
            return this.items;
        }
    }

    /**
     * A partner server entry with name and hostname, optional region, country, icon, background
     * and motd, and player counts; no method here derives anything from these fields.
     */
    public static final class PartnerInfo {
        private final String name;
        private final String hostname;
        @Nullable
        private final String region;
        @Nullable
        private final String country;
        @Nullable
        private final String iconUrl;
        @Nullable
        private final String backgroundUrl;
        @Nullable
        private final String motd;
        /**
         * Neither count is checked against the other or for its sign.
         */
        private final int playerCount;
        private final int maxPlayers;

        public PartnerInfo(String name, String hostname, @Nullable String region, @Nullable String country, @Nullable String iconUrl, @Nullable String backgroundUrl, @Nullable String motd, int playerCount, int maxPlayers) {
            this.name = name;
            this.hostname = hostname;
            this.region = region;
            this.country = country;
            this.iconUrl = iconUrl;
            this.backgroundUrl = backgroundUrl;
            this.motd = motd;
            this.playerCount = playerCount;
            this.maxPlayers = maxPlayers;
        }

        @Override
        public boolean equals(Object o) {
            // Every field takes part, including both player counts, so a refreshed listing with a
            // new count compares unequal.
            return o == this || (o instanceof PartnerInfo && this.getPlayerCount() == ((PartnerInfo) o).getPlayerCount() && this.getMaxPlayers() == ((PartnerInfo) o).getMaxPlayers() && Objects.equals(this.getName(), ((PartnerInfo) o).getName()) && Objects.equals(this.getHostname(), ((PartnerInfo) o).getHostname()) && Objects.equals(this.getRegion(), ((PartnerInfo) o).getRegion()) && Objects.equals(this.getCountry(), ((PartnerInfo) o).getCountry()) && Objects.equals(this.getIconUrl(), ((PartnerInfo) o).getIconUrl()) && Objects.equals(this.getBackgroundUrl(), ((PartnerInfo) o).getBackgroundUrl()) && Objects.equals(this.getMotd(), ((PartnerInfo) o).getMotd()));
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            result = result * 59 + this.getPlayerCount();
            result = result * 59 + this.getMaxPlayers();
            Object name$value = this.getName();
            result = result * 59 + (name$value == null ? 43 : name$value.hashCode());
            Object hostname$value = this.getHostname();
            result = result * 59 + (hostname$value == null ? 43 : hostname$value.hashCode());
            Object region$value = this.getRegion();
            result = result * 59 + (region$value == null ? 43 : region$value.hashCode());
            Object country$value = this.getCountry();
            result = result * 59 + (country$value == null ? 43 : country$value.hashCode());
            Object iconUrl$value = this.getIconUrl();
            result = result * 59 + (iconUrl$value == null ? 43 : iconUrl$value.hashCode());
            Object backgroundUrl$value = this.getBackgroundUrl();
            result = result * 59 + (backgroundUrl$value == null ? 43 : backgroundUrl$value.hashCode());
            Object motd$value = this.getMotd();
            result = result * 59 + (motd$value == null ? 43 : motd$value.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ContentModels.PartnerServer(name=" + this.getName() + ", hostname=" + this.getHostname() + ", region=" + this.getRegion() + ", country=" + this.getCountry() + ", iconUrl=" + this.getIconUrl() + ", backgroundUrl=" + this.getBackgroundUrl() + ", motd=" + this.getMotd() + ", playerCount=" + this.getPlayerCount() + ", maxPlayers=" + this.getMaxPlayers() + ")";
        }

        public String getName() {
            return this.name;
        }

        public String getHostname() {
            return this.hostname;
        }

        @Nullable
        public String getRegion() {
            return this.region;
        }

        @Nullable
        public String getCountry() {
            return this.country;
        }

        @Nullable
        public String getIconUrl() {
            return this.iconUrl;
        }

        @Nullable
        public String getBackgroundUrl() {
            return this.backgroundUrl;
        }

        @Nullable
        public String getMotd() {
            return this.motd;
        }

        public int getPlayerCount() {
            return this.playerCount;
        }

        public int getMaxPlayers() {
            return this.maxPlayers;
        }
    }

    /**
     * A store entry identified by slug, with a display name, a gem amount and a sold-out flag.
     */
    public static final class StoreItem {
        private final String slug;
        private final String name;
        private final long gems;
        private final boolean soldOut;

        public StoreItem(String slug, String name, long gems, boolean soldOut) {
            this.slug = slug;
            this.name = name;
            this.gems = gems;
            this.soldOut = soldOut;
        }

        @Override
        public boolean equals(Object o) {
            // soldOut takes part, so an item that changes stock state becomes a different value.
            return o == this || (o instanceof StoreItem && this.getGems() == ((StoreItem) o).getGems() && this.isSoldOut() == ((StoreItem) o).isSoldOut() && Objects.equals(this.getSlug(), ((StoreItem) o).getSlug()) && Objects.equals(this.getName(), ((StoreItem) o).getName()));
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            long gems$value = this.getGems();
            // Uses the same long folding as StreakReward.gems.
            result = result * 59 + (int) (gems$value >>> 32 ^ gems$value);
            result = result * 59 + (this.isSoldOut() ? 79 : 97);
            Object slug$value = this.getSlug();
            result = result * 59 + (slug$value == null ? 43 : slug$value.hashCode());
            Object name$value = this.getName();
            result = result * 59 + (name$value == null ? 43 : name$value.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ContentModels.StoreItem(slug=" + this.getSlug() + ", name=" + this.getName() + ", gems=" + this.getGems() + ", soldOut=" + this.isSoldOut() + ")";
        }

        public String getSlug() {
            return this.slug;
        }

        public String getName() {
            return this.name;
        }

        public long getGems() {
            return this.gems;
        }

        public boolean isSoldOut() {
            return this.soldOut;
        }
    }

    /** Discord link code with an optional expiry time. */
    public static final class LinkStatus {
        private final String code;
        /**
         * Raw expiry string; no method here parses it or checks it against the clock.
         */
        @Nullable
        private final String expiresAt;

        public LinkStatus(String code, @Nullable String expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }

        @Override
        public boolean equals(Object o) {
            // Both code and expiry take part in equality, so a reissued code with a new expiry is
            // a different value.
            return o == this || (o instanceof LinkStatus && Objects.equals(this.getCode(), ((LinkStatus) o).getCode()) && Objects.equals(this.getExpiresAt(), ((LinkStatus) o).getExpiresAt()));
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object code$value = this.getCode();
            result = result * 59 + (code$value == null ? 43 : code$value.hashCode());
            Object expiresAt$value = this.getExpiresAt();
            result = result * 59 + (expiresAt$value == null ? 43 : expiresAt$value.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ContentModels.DiscordLinkCode(code=" + this.getCode() + ", expiresAt=" + this.getExpiresAt() + ")";
        }

        public String getCode() {
            return this.code;
        }

        @Nullable
        public String getExpiresAt() {
            return this.expiresAt;
        }
    }
}
