/*
 * Tracks player entities as they appear and reveals each one after its counter passes 100 END
 * ticks. It then returns level text for revealed players, or for the entity matching
 * client.field_1724's UUID when levelHeadShowSelf is set. Levels are fetched in the background
 * through PlayerStatsFetcher and stored in a synchronized cache keyed by UUID, where PENDING marks
 * a fetch in flight. At most five fetches start between two END ticks. The ready event clears all
 * tracking and trims the cache, and every listener is gated by canRun.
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

public class LevelHead extends Module2 {
    public static final float DEFAULT_SCALE = 1.0F;
    private static final int CACHE_TICKS = 20;
    /**
     * A player is revealed once incrementCount returns a value above this.
     */
    private static final int ALIVE_TICKS_THRESHOLD = 100;
    /**
     * trimCache acts only when the cache holds more than this many entries, and then removes up to
     * this many of the oldest.
     */
    private static final int MAX_LEVEL_CACHE = 500;
    private static final int LOOKUP_LIMIT = 100;
    /**
     * Budget of fetch starts between two END ticks, since the tick handler resets pendingFetches.
     */
    private static final int MAX_PENDING_FETCHES = 5;

    private final class_310 client;
    private final PlayerStatsFetcher apiClient;
    private final TaskScheduler scheduler;

    /**
     * The map and the list hold the same UuidCounter objects. The map answers "already tracked?"
     * by UUID, and the list is what the tick loop walks. A revealed counter leaves the list but
     * stays in the map, so the player is not tracked again until the removal listener or the ready
     * event drops it.
     */
    private final Map<UUID, UuidCounter> playerTrackers = Maps.newHashMap();
    private final List<UuidCounter> trackerList = Lists.newArrayList();
    private final Set<UUID> revealed = new HashSet<>();
    /**
     * Synchronized because background fetches write while the tick thread reads. LinkedHashMap
     * keeps insertion order, and replacing PENDING with a value keeps the entry's original
     * position, so trimCache drops the oldest requests first.
     */
    private final Map<UUID, LevelValue> levelCache =
            Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * A single reused instance: each buildText call overwrites it and returns it, so a caller must
     * read its fields before the next getLevelText call.
     */
    private final LevelHeadText output = new LevelHeadText();

    private int pendingFetches = 0;

    @Inject
    LevelHead(@NotNull ServerDetector serverDetector,
              class_310 client,
              PlayerStatsFetcher apiClient,
              TaskScheduler scheduler) {
        super(serverDetector);
        this.client = client;
        this.apiClient = apiClient;
        this.scheduler = scheduler;
    }

    @Override
    public boolean isEnabled() {
        return getSettings().levelHeadEnabled;
    }

    @Override
    public void init() {
        EntityEvents.worldListeners.register(entity -> {
            if (!canRun()) {
                return;
            }

            if (!(entity instanceof class_1657)) {
                return;
            }

            UUID uuid = entity.method_5667();

            // Only an unseen UUID gets a counter, so a player reported again while still tracked
            // keeps the count built up so far.
            if (!playerTrackers.containsKey(uuid)) {
                UuidCounter counter = new UuidCounter(uuid);
                playerTrackers.put(uuid, counter);
                trackerList.add(counter);
            }
        });

        EntityEvents.playerListeners.register(entity -> {
            if (!canRun()) {
                return;
            }

            if (!(entity instanceof class_1657)) {
                return;
            }

            UUID uuid = entity.method_5667();
            // Removing from the map, the list and revealed together means a returning player must
            // wait out the full threshold again.
            UuidCounter counter = playerTrackers.remove(uuid);

            if (counter == null) {
                return;
            }

            this.trackerList.remove(counter);
            this.revealed.remove(uuid);
        });

        PlayerHandlerListener.readyEvent.register((networkHandler, world) -> {
            if (!canRun()) {
                return;
            }

            // Every tracked and revealed player is forgotten, so each must build up the threshold
            // again. Cached levels survive except for what trimCache removes.
            playerTrackers.clear();
            trackerList.clear();
            revealed.clear();
            trimCache();
        });

        TickEvents.TICK_LISTENERS.register(tickPhase -> {
            if (!canRun()) {
                return;
            }

            if (tickPhase != TickEvents.Phase.END) {
                return;
            }

            // players become visible to the level display once they have been tracked long enough
            Iterator<UuidCounter> iterator = trackerList.iterator();
            while (iterator.hasNext()) {
                UuidCounter counter = iterator.next();

                if (counter.incrementCount() > ALIVE_TICKS_THRESHOLD) {
                    this.revealed.add(counter.getUuid());
                    iterator.remove();
                }
            }

            // Resetting here makes MAX_PENDING_FETCHES a per-tick budget rather than a limit on
            // fetches still running.
            this.pendingFetches = 0;
        });
    }

    public @Nullable LevelHeadText getLevelText(@Nullable class_1297 entity) {
        if (entity == null) {
            return null;
        }

        if (!canRun()) {
            return null;
        }

        // No text is returned while entity.method_18276() is true.
        if (entity.method_18276()) {
            return null;
        }

        UUID uuid = entity.method_5667();

        // Entities other than the one whose UUID is read from client.field_1724 must be in
        // revealed; for that one, levelHeadShowSelf decides.
        if (uuid != client.field_1724.method_5667()) {
            if (!revealed.contains(uuid)) {
                return null;
            }
        } else if (!getSettings().levelHeadShowSelf) {
            return null;
        }

        LevelValue value = levelCache.get(uuid);

        // A cache miss starts a fetch, if budget remains, and returns null; the text appears on a
        // later call once the result is stored. When the budget is spent nothing is cached, so the
        // next call tries again.
        if (value == null) {
            requestLevel(uuid);
            return null;
        }

        // Compared by identity with the shared PENDING instance.
        if (value == LevelValue.PENDING) {
            return null;
        }

        return buildText(value.getLevel());
    }

    private void trimCache() {
        synchronized (levelCache) {
            // Example: with 620 entries the 500 oldest are removed, leaving 120; with 500 or fewer
            // nothing happens.
            if (levelCache.size() > MAX_LEVEL_CACHE) {
                Iterator<UUID> iter = levelCache.keySet().iterator();

                int removed = 0;
                while (removed < MAX_LEVEL_CACHE && iter.hasNext()) {
                    iter.next();
                    iter.remove();
                    removed++;
                }
            }
        }
    }

    private LevelHeadText buildText(String level) {
        HypixelModule.HypixelConfig settings = getSettings();

        String prefix =
                settings.levelHeadPrefixEnabled ? settings.levelHeadPrefixText.trim() + " " : "";
        // Example: with the prefix "Level:" enabled, the suffix disabled and level "42", text is
        // "Level: 42". Enabling the suffix "Level" gives "Level: 42 Level".
        String suffix =
                settings.levelHeadSuffixEnabled ? " " + settings.levelHeadSuffixText.trim() : "";

        output.prefix = prefix;
        output.level = level;
        output.suffix = suffix;

        output.text = prefix + level + suffix;
        return output;
    }

    private void requestLevel(UUID uuid) {
        if (this.pendingFetches >= MAX_PENDING_FETCHES) {
            return;
        }

        pendingFetches++;

        // PENDING is stored before the task is queued, so later calls for this UUID return null
        // instead of starting another fetch. If fetchNetworkExp returns null, the entry stays
        // PENDING and is not requested again while it stays in the cache.
        levelCache.put(uuid, LevelValue.PENDING);

        scheduler.runInBackground(() -> {
            JsonObject obj = apiClient.fetchNetworkExp(uuid);

            if (obj == null) {
                return;
            }

            // network level derived from the player's network experience
            int networkLevel = obj.get("network_exp").getAsInt();
            // Example: 0 gives sqrt(30625) = 175, then 175 / 50 = 3.5, minus 2.5 = 1. 10000 gives
            // sqrt(50625) = 225, then 4.5 - 2.5 = 2. The int cast truncates any fraction.
            String level = String.valueOf((int) (Math.sqrt((2 * networkLevel) + 30625) / 50 - 2.5));

            levelCache.put(uuid, new LevelValue(level));
        });
    }

    /**
     * text is the full concatenation, and prefix, level and suffix are also kept apart so each can
     * be used on its own.
     */
    public static class LevelHeadText {
        public String prefix;
        public String level;
        public String suffix;
        public String text;
    }

    /**
     * Order values group these fields into blocks starting at a ModInfo title at 0, 10 and 20.
     */
    public static class LevelHeadSettings extends ModuleConfig {
        @Order(value = 0)
        public ModInfo title = new ModInfo("LevelHead");

        @SettingInfo(
                key = "showSelf",
                translationKey = "feather.modules.hypixel.levelHeadShowSelf",
                order = @Order(value = 1))
        public boolean showSelf = false;

        @SettingInfo(
                key = "levelColor",
                translationKey = "feather.modules.hypixel.levelHeadLevelColor",
                defaultValue = "false/255/255/0",
                order = @Order(value = 2))
        public ColorSetting levelColor;

        @Order(value = 10)
        public ModInfo prefixTitle = new ModInfo("Prefix");

        @SettingInfo(
                key = "prefixEnabled",
                translationKey = "feather.modules.hypixel.levelHeadPrefixEnabled",
                order = @Order(value = 11))
        public boolean prefixEnabled;

        @SettingInfo(
                key = "prefixText",
                translationKey = "feather.commonterm.text",
                defaultValue = "Level:",
                order = @Order(value = 12))
        @TextLength(min = 0, max = 32)
        public String prefixText;

        @SettingInfo(
                key = "prefixColor",
                translationKey = "feather.commonterm.color",
                defaultValue = "false/0/255/255",
                order = @Order(value = 13))
        public ColorSetting prefixColor;

        @Order(value = 20)
        public ModInfo suffixTitle = new ModInfo("Suffix");

        @SettingInfo(
                key = "suffixEnabled",
                translationKey = "feather.modules.hypixel.levelHeadSuffixEnabled",
                order = @Order(value = 21))
        public boolean suffixEnabled;

        @SettingInfo(
                key = "suffixText",
                translationKey = "feather.commonterm.text",
                defaultValue = "Level",
                order = @Order(value = 22))
        @TextLength(min = 0, max = 32)
        public String suffixText;

        @SettingInfo(
                key = "suffixColor",
                translationKey = "feather.commonterm.color",
                defaultValue = "false/0/255/255",
                order = @Order(value = 23))
        public ColorSetting suffixColor;
    }
}
