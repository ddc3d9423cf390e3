/*
 * Shows a network level above players. Players seen by the primary tracking event are counted each
 * tick, and once counted past MAX_ELIGIBLE_TICKS they become eligible. getLevelHead looks up the
 * level cache, starts an asynchronous fetch on a miss, and formats cached levels with the
 * configured prefix and suffix. The secondary tracking event drops a player from tracking and
 * eligibility. Joining a server clears tracking and trims the cache. Every handler does nothing
 * until the module is loaded.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LevelHeadModule extends LevelHeadModuleBase {

    public static final float DEFAULT_SCALE = 1.0F;

    private static final int MAX_STALE_TICKS = 20 ;
    // A tracked player becomes eligible for a level head once counted for more ticks than this
    private static final int MAX_ELIGIBLE_TICKS = 100 ;

    /**
     * Once the cache holds more than this many entries, trimCache removes entries from the oldest
     * end of insertion order.
     */
    private static final int MAX_CACHE_SIZE = 500 ;
    private static final int CACHE_TRIM_BATCH = 100 ;
    /**
     * At most this many fetches start per tick; the counter resets at the end of each client tick.
     */
    private static final int MAX_PENDING_FETCHES = 5 ;

    private final class_310 client;
    private final HypixelApi hypixelApi;
    private final TaskScheduler scheduler;
    /**
     * The map and the list hold the same UuidCounter objects. The map gives lookup by UUID, and
     * the list gives the set still being counted each tick.
     */
    private final Map<UUID, UuidCounter> trackedPlayers = Maps.newHashMap();
    private final List<UuidCounter> trackedPlayerList = Lists.newArrayList();
    private final Set<UUID> eligibleUuids = new HashSet<>();
    /**
     * Written both from the async fetch task and from the calling thread. The linked map keeps
     * insertion order, which trimming relies on.
     */
    private final Map<UUID, LevelHeadValue> levelCache = Collections.synchronizedMap(new LinkedHashMap<>());
    private final LevelHeadText reusableText = new LevelHeadText();
    private int pendingFetches = 0;

    @Inject
    LevelHeadModule(@NotNull GameStateProvider gameState, class_310 client, HypixelApi hypixelApi, TaskScheduler scheduler) {
        super(gameState);
        this.client = client;
        this.hypixelApi = hypixelApi;
        this.scheduler = scheduler;
    }

    @Override
    public boolean isEnabled() {
        return this.getSettings(). enabled;
    }

    @Override
    public void registerEvents() {
        EntityTrackingListener.TRACK_EVENT_PRIMARY.create(entity -> {
            if (!isLoaded())
                return;

            if (!(entity instanceof class_1657))
                return;

            UUID id = entity.method_5667();
            // Only new players get a counter, so a repeated track event does not restart an
            // existing count.
            if (!this.trackedPlayers.containsKey(id)) {
                UuidCounter uuidCounter = new UuidCounter(id);
                this.trackedPlayers.put(id, uuidCounter);
                this.trackedPlayerList.add(uuidCounter);
            }

        });

        EntityTrackingListener.TRACK_EVENT_SECONDARY.create(entity -> {
            if (!isLoaded())
                return;

            if (!(entity instanceof class_1657))
                return;

            UUID id = entity.method_5667();
            UuidCounter removed = trackedPlayers.remove(id);
            if (removed == null)
                return;

            // The counter is matched in the list by reference. A player already promoted is no
            // longer in the list, so only its eligibility is removed.
            trackedPlayerList.remove(removed);

            eligibleUuids.remove(id);
        });

        ServerJoinListener.JOIN_EVENT_THIRD.create((b, v) -> {
            if (!isLoaded()) {
                return;
            }
            this.trackedPlayers.clear();
            this.trackedPlayerList.clear();
            this.eligibleUuids.clear();
            // levelCache itself is kept across joins, only trimmed when it grows too large.
            trimCache();
        });

        ClientTickEvents.clientTicks.create(phase -> {
            if (!isLoaded())
                return;
            if (phase != ClientTickEvents.TickPhase.END)
                return;

            Iterator<UuidCounter> iterator = this.trackedPlayerList.iterator();
            while (iterator.hasNext()) {
                UuidCounter uuidCounter = iterator.next();
                // Once incrementCount returns more than 100, the UUID becomes eligible and the
                // counter leaves the list, ending its counting. It stays in the map until the
                // secondary event or a join.
                if (uuidCounter.incrementCount() > MAX_ELIGIBLE_TICKS) {
                    this.eligibleUuids.add(uuidCounter.getUuid());
                    iterator.remove();
                }
            }

            // Resetting here lets up to five new fetches start during the next tick.
            this.pendingFetches = 0;
        });
    }

    @Nullable
    public LevelHeadText getLevelHead(@Nullable class_1297 player) {
        if (player == null) {
            return null;
        }

        if (!this.isLoaded())
            return null;

        if (player.method_18276())
            return null;
        UUID uuid = player.method_5667();

        // The local player needs showSelf; every other player must already be eligible.
        if (uuid != client.field_1724.method_5667()) {
            if (!this.eligibleUuids.contains(uuid))
                return null;
        } else if (!getSettings().showSelf) {
            return null;
        }

        LevelHeadValue levelHeadValue = this.levelCache.get(uuid);

        if (levelHeadValue == null) {
            this.requestLevel(uuid);
            return null; // not known yet, request it for a later frame
        }
        if (levelHeadValue == LevelHeadValue.LOADING) {
            return null; // a request for this player is already pending
        }

        return this.buildText(levelHeadValue.getLevel());
    }

    private void trimCache() {
        synchronized (this.levelCache) {
            if (this.levelCache.size() > MAX_CACHE_SIZE) {
                Iterator<UUID> iterator = this.levelCache.keySet().iterator();
                // Removes up to MAX_CACHE_SIZE of the oldest entries: 620 entries drop to 120, and
                // 501 drop to 1.
                for (int i = 0; i < MAX_CACHE_SIZE && iterator.hasNext(); i++) {
                    iterator.next();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the single shared LevelHeadText, so each call overwrites the object returned
     * earlier. Callers must use it before the next call.
     */
    private LevelHeadText buildText(String level) {
        LevelHeadConfig.LevelHeadSettings settings = getSettings();

        // Prefix and suffix texts are trimmed and joined with one space, so prefix "Level:" and
        // level 7 give "Level: 7".
        String prefix = settings.prefixEnabled ? (settings.prefixText.trim() + " ") : "";
        String suffix = settings.suffixEnabled ? (" " + settings.suffixText.trim()) : "";

        this.reusableText.prefix = prefix;
        this.reusableText.level = level;
        this.reusableText.suffix = suffix;
        this.reusableText.fullText = prefix + level + suffix;

        return this.reusableText;
    }

    private void requestLevel(UUID uuid) {
        if (this.pendingFetches >= MAX_PENDING_FETCHES)
            return; // cap requests per tick, the rest stay uncached and are retried later
        this.pendingFetches++;
        // Storing LOADING before submitting stops later frames from starting a second fetch for
        // the same UUID.
        this.levelCache.put(uuid, LevelHeadValue.LOADING); // claim the key until the result arrives
        this.scheduler.submitAsync(() -> {
            JsonObject object = this.hypixelApi.fetchPlayer(uuid);
            if (object == null) {
                // On a null response the LOADING marker stays. getLevelHead keeps returning null
                // for that UUID until the entry is trimmed.
                return;
            }
            int level;
            int networkExp = object.get("network_exp").getAsInt();
            // network level derived from the total network experience
            level = (int) (Math.sqrt((2 * networkExp) + 30625) / 50.0 - 2.5);
            this.levelCache.put(uuid, new LevelHeadValue(String.valueOf(level)));
        });
    }

    // Reused holder for the formatted level head text
    public static class LevelHeadText {

        /**
         * Filled by buildText; fullText is prefix, level and suffix concatenated.
         */
        public String prefix;
        public String suffix;
        public String level;
        public String fullText;
    }

    public static class Settings extends ModuleConfig {

        @Order(position = 0)
        public NamedEntry levelHeadHeader = new NamedEntry("LevelHead");

        @Setting(key = "showSelf", nameKey = "feather.modules.hypixel.levelHeadShowSelf", order = @Order(position = 1))
        public boolean showSelf = false;

        @Setting(key = "levelColor", nameKey = "feather.modules.hypixel.levelHeadLevelColor", defaultValue = "false/255/255/0", order = @Order(position = 2))
        public ColorValue levelColor;

        @Order(position = 10)
        public NamedEntry prefixHeader = new NamedEntry("Prefix");

        @Setting(key = "prefixEnabled", nameKey = "feather.modules.hypixel.levelHeadPrefixEnabled", order = @Order(position = 11))
        public boolean prefixEnabled;

        /**
         * Text settings allow 0 to 32 characters, and buildText trims them before use.
         */
        @Setting(key = "prefixText", nameKey = "feather.commonterm.text", defaultValue = "Level:", order = @Order(position = 12))
        @TextLength(min = 0, max = 32)
        public String prefixText;

        @Setting(key = "prefixColor", nameKey = "feather.commonterm.color", defaultValue = "false/0/255/255", order = @Order(position = 13))
        public ColorValue prefixColor;

        @Order(position = 20)
        public NamedEntry suffixHeader = new NamedEntry("Suffix");

        @Setting(key = "suffixEnabled", nameKey = "feather.modules.hypixel.levelHeadSuffixEnabled", order = @Order(position = 21))
        public boolean suffixEnabled;

        @Setting(key = "suffixText", nameKey = "feather.commonterm.text", defaultValue = "Level", order = @Order(position = 22))
        @TextLength(min = 0, max = 32)
        public String suffixText;

        @Setting(key = "suffixColor", nameKey = "feather.commonterm.color", defaultValue = "false/0/255/255", order = @Order(position = 23))
        public ColorValue suffixColor;
    }

}
