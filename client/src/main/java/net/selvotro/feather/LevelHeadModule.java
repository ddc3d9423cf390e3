/*
 * Tracks entities reported by the world listeners, counts ticks for each while it stays in view,
 * and makes it eligible for a label once its count passes EXPIRY_TICKS. getLevelHeadText turns an
 * eligible entity into a LevelText. It reads the level from levelCache, and on a miss it starts a
 * limited number of background lookups through the stats fetcher. The tick handler advances the
 * counters and resets the per-tick request budget. The ready event clears all tracking and trims
 * the cache. Tracking collections are plain and touched only by event callbacks, while levelCache
 * is synchronized because background tasks write it.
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

/**
 * <p>Show player level above player heads.</p>
 */
public class LevelHeadModule extends ServerInfoFeature {
    public static final float DEFAULT_SCALE = 1.0F;
    private static final int REFRESH_TICKS = 20;
    private static final int EXPIRY_TICKS = 100;
    private static final int MAX_CACHE_SIZE = 500;
    private static final int MAX_PLAYERS_PER_TICK = 100;
    private static final int MAX_REQUESTS_PER_TICK = 5;
    private final class_310 minecraft;
    private final PlayerStatsFetcher statsApi;
    private final TaskScheduler scheduler;
    /**
     * trackedPlayers and trackedList hold the same PlayerCounter objects. The map gives lookup by
     * id and the list lets the tick handler iterate and remove in place. An expired counter leaves
     * the list but stays in the map, so being reported again does not restart its count.
     */
    private final Map<UUID, PlayerCounter> trackedPlayers = Maps.newHashMap();
    private final List<PlayerCounter> trackedList = Lists.newArrayList();
    /**
     * Holds ids whose counter passed EXPIRY_TICKS. Only these, apart from your own player, can get
     * a label.
     */
    private final Set<UUID> expiredPlayers = new HashSet<>();
    /**
     * Insertion order from LinkedHashMap is what trimCache uses to pick the oldest entries. A
     * value of LogLevel.NONE means a lookup is pending or returned nothing, while an absent key
     * means no lookup has started.
     */
    private final Map<UUID, LogLevel> levelCache = Collections.synchronizedMap(new LinkedHashMap<>());
    private final LevelText levelText = new LevelText();

    /**
     * Counts lookups started since the last END tick and caps them at MAX_REQUESTS_PER_TICK.
     */
    private int requestCount = 0;

    @Inject
    LevelHeadModule(@NotNull ServerDetector serverInfoHandler, class_310 minecraft, PlayerStatsFetcher hypixelStatsApi, TaskScheduler scheduler) {
        super(serverInfoHandler);
        this.minecraft = minecraft;
        this.statsApi = hypixelStatsApi;
        this.scheduler = scheduler;
    }

    @Override
    public boolean isSupported() {
        // The module's availability checks in every callback depend on this config flag through
        // the parent class.
        return getConfig().levelHeadEnabled;
    }

    @Override
    public void initialize() {
        EntityEvents.worldListeners.register(target -> {
            if (!isAvailable()) {
                return;
            }

            if (!(target instanceof class_1657)) {
                return;
            }

            UUID uuid = target.method_5667();

            // A player who is already tracked keeps its existing counter.
            if (!trackedPlayers.containsKey(uuid)) {
                PlayerCounter trackedPlayer = new PlayerCounter(uuid);
                trackedPlayers.put(uuid, trackedPlayer);
                trackedList.add(trackedPlayer);
            }
        });

        EntityEvents.playerListeners.register(target -> {
            if (!isAvailable()) {
                return;
            }

            if (!(target instanceof class_1657)) {
                return;
            }

            UUID uuid = target.method_5667();

            PlayerCounter state = trackedPlayers.remove(uuid);
            if (state == null) {
                return;
            }

            // The player is removed from all three tracking collections so that a reload starts
            // counting from zero.
            trackedList.remove(state);
            expiredPlayers.remove(uuid);
        });

        PlayerHandlerListener.readyEvent.register((entity, level) -> {
            if (!isAvailable()) {
                return;
            }

            // Tracking restarts from empty here, but cached levels are kept, subject to trimming.
            trackedPlayers.clear();
            trackedList.clear();
            expiredPlayers.clear();

            trimCache();
        });

        TickEvents.TICK_LISTENERS.register(phase -> {
            if (!isAvailable()) {
                return;
            }

            if (phase != TickEvents.Phase.END) {
                return;
            }

            // Each END tick adds one to every counter still in the list, so with EXPIRY_TICKS 100
            // an entity becomes eligible on its 101st counted tick.
            Iterator<PlayerCounter> iter = trackedList.iterator();
            while (iter.hasNext()) {
                PlayerCounter trackedPlayer = iter.next();
                // Once a player's counter passes EXPIRY_TICKS, the player moves to expiredPlayers
                // and is no longer counted.
                if (trackedPlayer.incrementCounter() > EXPIRY_TICKS) {
                    expiredPlayers.add(trackedPlayer.getPlayerId());
                    iter.remove();
                }
            }

            // Resetting here gives each tick a fresh budget of lookups, however many labels were
            // asked for during the tick.
            requestCount = 0;
        });
    }

    @Nullable
    public LevelHeadModule.LevelText getLevelHeadText(@Nullable class_1297 entity) {
        if (entity == null) {
            return null;
        }

        if (!isAvailable()) {
            return null;
        }

        // Crouching players never show a label.
        boolean crouching = entity.method_18276();
        if (crouching) {
            return null;
        }

        UUID playerId = entity.method_5667();
        // Other players get a label only after being tracked for more than EXPIRY_TICKS. Your own
        // player depends only on the showSelf setting.
        if (playerId != minecraft.field_1724.method_5667()) {
            if (!expiredPlayers.contains(playerId)) {
                return null;
            }
        } else if (!getConfig().levelHeadShowSelf) {
            return null;
        }

        // A miss starts a lookup and returns no label this time. A later call after the background
        // task finishes finds the real level.
        LogLevel playerLevel = levelCache.get(playerId);
        if (playerLevel == null) {
            requestLevel(playerId);
            return null;
        }

        // NONE covers both a lookup still in flight and one whose fetch returned null, so neither
        // shows a label or starts another request.
        if (playerLevel == LogLevel.NONE) {
            return null;
        }

        return buildText(playerLevel.getLevel());
    }

    private void trimCache() {
        // Entries are removed in insertion order, up to MAX_CACHE_SIZE of them. For example, 600
        // entries drop the oldest 500 and leave 100.
        synchronized (levelCache) {
            // Holding the map's own lock is needed to iterate the key set of a synchronized map,
            // and it also keeps background puts out while entries are removed.
            if (levelCache.size() > MAX_CACHE_SIZE) {
                Iterator<UUID> iter = levelCache.keySet().iterator();

                for (int i = 0; i < MAX_CACHE_SIZE && iter.hasNext(); ++i) {
                    iter.next();
                    iter.remove();
                }
            }
        }
    }

    private LevelHeadModule.LevelText buildText(String level) {
        HypixelModule.HypixelConfig config = getConfig();
        // Enabled text is trimmed and then joined with one space. For example, prefix " Level: ",
        // level "12" and suffix disabled give "Level: 12".
        String prefix = config.levelHeadPrefixEnabled ? config.levelHeadPrefixText.trim() + " " : "";
        String suffix = config.levelHeadSuffixEnabled ? " " + config.levelHeadSuffixText.trim() : "";

        // The same LevelText instance is reused on every call. Callers must read it before the
        // next call overwrites it.
        levelText.prefix = prefix;
        levelText.level = level;
        levelText.suffix = suffix;
        levelText.text = prefix + level + suffix;

        return levelText;
    }

    private void requestLevel(UUID playerId) {
        // At most 5 lookups start per tick. The tick handler resets the count at END.
        if (requestCount >= MAX_REQUESTS_PER_TICK) {
            return;
        }
        // The budget is spent when a lookup starts, not when it finishes, so slow or failed
        // lookups still count against this tick.
        requestCount++;

        // placeholder until the lookup finishes
        levelCache.put(playerId, LogLevel.NONE);

        // The fetch and the level math run off the calling thread. Only the synchronized
        // levelCache is shared with it.
        scheduler.runInBackground(() -> {
            JsonObject result = statsApi.fetchNetworkExp(playerId);
            // A null result leaves the NONE placeholder in place, so this id gets no label until
            // trimCache removes its entry.
            if (result == null) {
                return;
            }

            int networkExp = result.get("network_exp").getAsInt();
            // Worked examples: 0 exp gives sqrt(30625) = 175, then 175 / 50 − 2.5 = 1, so level 1.
            // 10000 exp gives sqrt(50625) = 225, then 4.5 − 2.5 = 2, so level 2. The result is
            // truncated toward zero.
            int level = (int)(Math.sqrt(2 * networkExp + 30625) / 50 - (2.5));

            // This replaces the placeholder. Because the map keeps insertion order, the entry
            // keeps its original position for trimming.
            levelCache.put(playerId, new LogLevel(String.valueOf(level)));
        });
    }


    /**
     * <p>Defines level head settings.</p>
     */
    public static class LevelHeadSettings extends ModuleConfig {
        @Order(0)
        public ModDescriptor category = new ModDescriptor("LevelHead");

        @SettingInfo(key = "showSelf", translationKey = "wish.modules.hypixel.levelHeadShowSelf", order = @Order(1))
        public boolean showSelf = false;

        @SettingInfo(key = "levelColor", translationKey = "wish.modules.hypixel.levelHeadLevelColor", defaultValue = "false/255/255/0", order = @Order(2))
        public ColorSetting levelColor;

        @Order(10)
        public ModDescriptor prefixCategory = new ModDescriptor("Prefix");

        @SettingInfo(key = "prefixEnabled", translationKey = "wish.modules.hypixel.levelHeadPrefixEnabled", order = @Order(11))
        public boolean prefixEnabled;

        @SettingInfo(key = "prefixText", translationKey = "wish.commonterm.text", defaultValue = "Level:", order = @Order(12))
        @TextLength(min = 0, max = 32)
        public String prefixText;

        @SettingInfo(key = "prefixColor", translationKey = "wish.commonterm.color", defaultValue = "false/0/255/255", order = @Order(13))
        public ColorSetting prefixColor;

        @Order(20)
        public ModDescriptor suffixCategory = new ModDescriptor("Suffix");

        @SettingInfo(key = "suffixEnabled", translationKey = "wish.modules.hypixel.levelHeadSuffixEnabled", order = @Order(21))
        public boolean suffixEnabled;

        @SettingInfo(key = "suffixText", translationKey = "wish.commonterm.text", defaultValue = "Level", order = @Order(22))
        @TextLength(min = 0, max = 32)
        public String suffixText;

        @SettingInfo(key = "suffixColor", translationKey = "wish.commonterm.color", defaultValue = "false/0/255/255", order = @Order(23))
        public ColorSetting suffixColor;
    }

    /**
     * A mutable holder filled by buildText. text is always prefix, level and suffix joined as they
     * were set in the same call.
     */
    public static class LevelText {
        public String prefix;
        public String level;
        public String suffix;
        public String text;
    }
}
