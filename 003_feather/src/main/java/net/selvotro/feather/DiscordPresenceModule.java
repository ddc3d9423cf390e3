/*
 * Keeps a Discord rich-presence activity in step with the game. A tick listener rebuilds the
 * activity at most once per UPDATE_INTERVAL_SECONDS counts of TaskScheduler.getTickCount(). It
 * rebuilds only when hasStateChanged reports a new biome, dimension, vehicle or gamemode, or when
 * markDirty has set forceUpdate. updatePresence turns the cached keys into state and details text
 * and lets a server-sent S2CSetDiscordActivity override text, party, timestamps and images.
 * pushActivity then trims the fields, drops a copy of the last accepted activity and hands the
 * rest to the Discord object. Every use of that object runs on one single-thread executor, which
 * orders creation, callbacks, updates and closing.
 */
package net.selvotro.feather;

import java.lang.ref.WeakReference;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selvotro.fdiscord.Discord;
import net.selvotro.fdiscord.PartySize;
import net.selvotro.fdiscord.activity.Activity;
import net.selvotro.fdiscord.activity.ActivityAssets;
import net.selvotro.fdiscord.activity.ActivityParty;
import net.selvotro.fdiscord.activity.ActivityPartyPrivacy;
import net.selvotro.fdiscord.activity.ActivityTimestamps;
import net.selvotro.fdiscord.activity.ActivityType;
import net.selvotro.fdiscord.exception.DiscordException;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CSetDiscordActivity;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The show* flags in config are read at every rebuild and inside the update* methods, so turning
 * one off clears its cached key and itself counts as a change.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.DISCORD,
        secondaryType = @ModuleInfo2(
                // The module name
                translationKey = "feather.modulename.discord",
                // The icon URL
                iconUrl = "https://assets.example/game/mods/discord.svg",
                // The module description
                description = "feather.moduledescription.discord",
                // Categories that mod will appear in
                sides = {}
        )
)
public class DiscordPresenceModule extends ModBase<DiscordPresenceModule.DiscordPresenceSettings> {

    private static final long APPLICATION_ID = 903733444876582983L;
	private static final String DEFAULT_TEXT = "Feather Client";
    private static final String IMAGE_KEY = "app_icon";
    private static final Pattern WHITESPACE = Pattern.compile("\\s");
    // Captured once when the class initialises, so every activity from createActivity carries the
    // same start second across reloads and world changes, unless a server start timestamp replaces
    // it.
    private static final Instant START_TIME = Instant.now();
    // Compared with the difference of two TaskScheduler.getTickCount() values, so its unit is
    // whatever that counter counts.
    private static final int UPDATE_INTERVAL_SECONDS = 20;

    private final class_310 client;
    private final ServerDetector serverDetector;
    
    // With one thread, Discord calls run in submission order: an onLoad close-and-create queued
    // before an onUnload close finishes first, and runCallbacks never overlaps updateActivity.
    private final Executor executor = Executors.newSingleThreadExecutor();
    
    // Read and written only inside executor tasks, so all access stays on that one thread; it is
    // null before the first onLoad task runs and after onUnload, and every task checks for that.
    private Discord discord;
    private long lastUpdateTime = 0;
    // Set by markDirty and cleared by updatePresence, which then rebuilds even when
    // hasStateChanged is false; it is checked only when the interval condition passes, so a forced
    // update can wait up to one interval.
    private boolean forceUpdate = false;

    // Cached copies of what the last rebuild used; the update* methods compare live values against
    // them, and reset() clears them all on join and leave.
    private @Nullable class_5321<class_1959> biomeKey;
    // A null sentinel meaning no dimension is shown, so comparisons with it are plain null checks.
    private static final @Nullable class_5321<class_1937> noDimension = null;
    private static final class_5321<class_1937> OVERWORLD = class_1937.field_25181;
    private @Nullable class_5321<class_1937> dimensionKey = noDimension;
    // A weak reference, so the cached vehicle can still be collected after it is gone;
    // getRidingName treats a cleared reference as no vehicle.
    private @Nullable WeakReference<class_1297> ridingRef;
    private @Nullable HypixelGamemodes.Gamemode gamemode;

    // The last activity Discord accepted, written from the updateActivity result callback and read
    // on the tick thread in pushActivity, hence volatile; null means there is nothing to compare
    // against, so the next push is always sent.
    private volatile @Nullable Activity lastActivity;
    // Set by setServerActivity and cleared by clearServerActivity and reset(); when non-null, its
    // present fields replace the built text, images, party and timestamps.
    private @Nullable S2CSetDiscordActivity serverActivity;
    // truncate cuts every text field of a pushed activity to at most this many chars.
    private static final int MAX_FIELD_LENGTH = 127;

    @Inject
    DiscordPresenceModule(class_310 minecraft, ServerDetector serverDetector) {
        this.client = minecraft;
        this.serverDetector = serverDetector;
    }

    @Override
    public void initialize() {
        TickEvents.TICK_LISTENERS.register((phase) -> {
            if (!this.isEnabled()) return;
            if (phase != TickEvents.Phase.START) return;

            long time = TaskScheduler.getTickCount();
            // Rebuilds presence at most once per interval of TaskScheduler.getTickCount(). Because
            // lastUpdateTime starts at 0, the first rebuild waits until the counter exceeds 20.
            if (time - this.lastUpdateTime > UPDATE_INTERVAL_SECONDS) {
                this.lastUpdateTime = time;
                this.updatePresence();
            }

            // Queued on every START tick, whether or not a rebuild happened, so Discord callbacks
            // keep being processed; a DiscordException from runCallbacks is dropped so that later
            // ticks go on queuing.
            this.executor.execute(() -> {
                if (this.discord != null) {
                    try {
                        this.discord.runCallbacks();
                    } catch (DiscordException ignored) {
                    }
                }
            });
        });
        // Join and leave wipe the cached keys and any server override, then force the next
        // interval rebuild, so nothing from the previous world or server carries over.
        PlayerHandlerListener.joinEvent.register((c, l) -> resetAndMarkDirty());
        PlayerHandlerListener.leaveEvent.register((c, l) -> resetAndMarkDirty());
    }

    @Override
    public void onLoad() {
        // Clearing lastActivity makes the first push after a load go out even if it equals what
        // was shown before.
        this.lastActivity = null;
        // Closes any instance from an earlier load before replacing it, so only one instance is
        // open at a time.
        this.executor.execute(() -> {
            if (this.discord != null) {
                this.discord.close();
            }
            this.discord = new Discord(
                    APPLICATION_ID,
                    Discord.CreateFlags.NO_REQUIRE_DISCORD
            );
        });
    }

    @Override
    public void onUnload() {
        // Queued behind any pending create, update or callback task; setting the field to null
        // makes later tasks skip their work until the next onLoad.
        this.executor.execute(() -> {
            if (this.discord != null) {
                this.discord.close();
                this.discord = null;
            }
        });
    }

    @Override
    public void onReload() {
        // Only sets forceUpdate, so the next interval rebuild runs even when no cached key
        // changed.
        this.markDirty();
    }

    private boolean isHypixel() {
        return this.config.showHypixelGamemode && this.serverDetector.isHypixel();
    }

    private @Nullable String getServerName() {
        if (!this.config.showServer || this.client.method_1558() == null) return null;
        if (GameAccessUtil.isRealms(this.client)) return "Realms";
        return this.client.method_1558().field_3761;
    }

    private String getSingleplayerWorldName() {
        // Reached only from the singleplayer branch of updatePresence, and only with showWorld on.
        return this.client.method_1576().method_27728().method_150();
    }

    // Returns false early, without refreshing the cached keys, when there is no world or camera
    // entity, or when the server supplies details that would replace any text built from the keys.
    // The four checks are joined with | so that each one runs and refreshes its key; with ||, a
    // change found early would leave the later keys stale.
    private boolean hasStateChanged() {
        class_638 world = this.client.field_1687;
        if (world == null) return false;
        class_1297 cameraEntity = this.client.method_1560();
        if (cameraEntity == null) return false;
        if (this.hasDetailsOverride()) return false;
        // Important that these aren't short-circuited
        return this.updateBiome(world, cameraEntity)
                | this.updateDimension(world)
                | this.updateRiding(cameraEntity)
                | this.gamemodeChanged();
    }

    /** Updates {@link #biomeKey} and return whether it changed **/
    private boolean updateBiome(@NotNull class_638 world, @NotNull class_1297 entity) {
        // Returns true in three cases, comparing keys by reference: a new key found while
        // showBiome is on; no key found (the entity is outside the height range) while one was
        // cached; or showBiome turned off while one was cached.
        if (this.config.showBiome) {
            class_5321<class_1959> biomeKey = findBiomeKey(world, entity).orElse(null);
            if (biomeKey != null) {
                if (biomeKey != this.biomeKey) {
                    this.biomeKey = biomeKey;
                    return true;
                }
            } else if (this.biomeKey != null) {
                this.biomeKey = null;
                return true;
            }
        } else if (this.biomeKey != null) {
            this.biomeKey = null;
            return true;
        }
        return false;
    }

    // Empty when the block Y of method_24515() lies below method_31607() or above method_31600();
    // otherwise whatever method_40230() yields for the biome entry at that position, which may
    // itself be empty.
    private static Optional<class_5321<class_1959>> findBiomeKey(@NotNull class_638 world, @NotNull class_1297 entity) {
        class_2338 pos = entity.method_24515();
        int minY = world.method_31607();
        int maxY = world.method_31600();
        if (pos.method_10264() < minY || pos.method_10264() > maxY) return Optional.empty();
        return world.method_23753(pos).method_40230();
    }

    /** Returned value may be {@code null} **/
    private @Nullable String getBiomeName() {
        if (this.biomeKey == null) return null;
        // Both parts compare by reference. dimensionKey stays null while showDimension is off, so
        // in that case this check never matches and the biome is named.
        boolean isOverworldPlains = this.dimensionKey == OVERWORLD && this.biomeKey == class_1972.field_9411;
        // don't show the overworld plains biome
        if (isOverworldPlains) return null;
        // Example: a key whose method_12832() string is "snowy_taiga" becomes "snowy taiga", and
        // toTitleCase then gives "Snowy Taiga".
        return toTitleCase(this.biomeKey.method_29177().method_12832().replace('_', ' '));
    }

    // Mirrors updateBiome: returns true when a new dimension key is stored while showDimension is
    // on, or when a cached key is cleared after it was turned off.
    private boolean updateDimension(@NotNull class_638 world) {
        if (this.config.showDimension) {
            class_5321<class_1937> dimensionKey = world.method_27983();
            if (dimensionKey != this.dimensionKey) {
                this.dimensionKey = dimensionKey;
                return true;
            }
        } else if (this.dimensionKey != noDimension) {
            this.dimensionKey = noDimension;
            return true;
        }
        return false;
    }

    /** Returned value may be {@code null} **/
    private @Nullable String getDimensionName() {
        if (this.dimensionKey == noDimension) return null;
        return toTitleCase(this.dimensionKey.method_29177().method_12832().replace('_', ' '));
    }

    // The vehicle is compared by reference with the referent. If the old vehicle has been
    // collected, get() returns null, so a current vehicle counts as a change and gets a fresh
    // reference.
    private boolean updateRiding(@NotNull class_1297 entity) {
        if (this.config.showRiding) {
            class_1297 vehicle = entity.method_5854();
            if (vehicle != null) {
                if (this.ridingRef == null || vehicle != this.ridingRef.get()) {
                    this.ridingRef = new WeakReference<>(vehicle);
                    return true;
                }
            } else if (this.ridingRef != null) {
                this.ridingRef = null;
                return true;
            }
        } else if (this.ridingRef != null) {
            this.ridingRef = null;
            return true;
        }
        return false;
    }

    /** Returned value may be {@code null} **/
    private @Nullable String getRidingName() {
        if (this.ridingRef == null) return null;
        class_1297 vehicle = this.ridingRef.get();
        if (vehicle == null) return null;
        return vehicle.method_5477().getString();
    }

    private boolean gamemodeChanged() {
        // When serverDetector.isHypixel() is false, this reports no change and leaves gamemode as
        // it is; reset() on join and leave is what clears it.
        if (!this.serverDetector.isHypixel()) return false;
        if (this.config.showHypixelGamemode) {
            HypixelGamemodes.Gamemode gamemode = HypixelGamemodes.current();
            if (gamemode != this.gamemode) {
                this.gamemode = gamemode;
                return true;
            }
        } else if (this.gamemode != null) {
            this.gamemode = null;
            return true;
        }
        return false;
    }

    private void markDirty() {
        this.forceUpdate = true;
    }

    // lastActivity is not touched here, so a rebuild after reset that produces the same text is
    // still skipped by pushActivity.
    private void reset() {
        this.biomeKey = null;
        this.dimensionKey = noDimension;
        this.ridingRef = null;
        this.gamemode = null;
        this.serverActivity = null;
    }

    private void resetAndMarkDirty() {
        this.reset();
        this.markDirty();
    }

    private void updatePresence() {
        // hasStateChanged runs first on every call, so the cached keys are refreshed even on
        // forced rebuilds; forceUpdate is consumed here.
        boolean shouldUpdate = this.hasStateChanged();
        if (this.forceUpdate) {
            shouldUpdate = true;
            this.forceUpdate = false;
        }
        if (!shouldUpdate) return;
        
        @Nullable String state;
        @Nullable String details;
        
        // The branches are tried in order, so isHypixel() (which also needs showHypixelGamemode)
        // takes precedence over singleplayer and multiplayer. "Main Menu" is used when
        // method_1496() is false and method_1558() is null.
        if (this.isHypixel()) {
            state = "Hypixel";
            details = this.gamemode != null ? this.gamemode.getDisplayName() : null;
        } else if (this.client.method_1496()) {
            state = "Singleplayer";
            details = this.config.showWorld ? this.getSingleplayerWorldName() : null;
        } else if (this.client.method_1558() != null) {
            state = "Multiplayer";
            details = this.getServerName();
        } else {
            state = "Main Menu";
            details = null;
        }
        
        // Skipped when the server supplies a state, since that override replaces this text further
        // down.
        if (!this.hasStateOverride() && this.config.showVersion) {
            state += " [" + Abbreviations.gameVersion() + "]";
        }

        // Builds a phrase from biome, dimension and vehicle. Example: biome "Snowy Taiga",
        // dimension "Overworld" and vehicle "Boat" give "in a Snowy Taiga of the Overworld riding
        // a Boat", which StringUtils.capitalize turns into "In a Snowy Taiga of the Overworld
        // riding a Boat". With a singleplayer world "World", details become "World - In a Snowy
        // Taiga of the Overworld riding a Boat".
        if (!this.hasDetailsOverride()) {
            StringBuilder miniDetails = new StringBuilder();
            if (this.config.showBiome) {
                final String biomeName = this.getBiomeName();
                if (biomeName != null) {
                    miniDetails.append("in a ").append(biomeName).append(' ');
                }
            }
            if (this.config.showDimension) {
                final String dimName = this.getDimensionName();
                if (dimName != null && !this.isHypixel()) {
                    // "in" starts the phrase when no biome text came before it, and "of" joins it
                    // to a biome. A name that already starts with "The", such as "The End", gets
                    // no extra " the", giving "in The End ".
                    miniDetails.append(miniDetails.length() != 0 ? "of" : "in");
                    // check to avoid printing "The The End" for example
                    if (dimName.indexOf("The") != 0) {
                        miniDetails.append(" the");
                    }
                    miniDetails.append(' ').append(dimName).append(' ');
                }
            }
            if (this.config.showRiding) {
                final String ridingName = this.getRidingName();
                if (ridingName != null) {
                    miniDetails.append("riding a ").append(ridingName);
                }
            }
            if (miniDetails.length() != 0) {
                String capitalized = StringUtils.capitalize(miniDetails.toString());
                if (details != null) {
                    details += " - " + capitalized;
                } else {
                    details = capitalized;
                }
            }
        }
        
        // Created before the override block because the party and timestamp lambdas write into it;
        // state, details and assets are set afterwards so that override values land last.
        Activity activity = createActivity();
        
        if (this.serverActivity != null) {
            state = this.serverActivity.getState().orElse(state);
            details = this.serverActivity.getDetails().orElse(details);
            this.serverActivity.getPartySize().ifPresent((partySize) -> {
                // Assumes getPartyMax() is present whenever getPartySize() is, since Optional.get
                // throws NoSuchElementException otherwise.
                int partyMax = this.serverActivity.getPartyMax().get();
                activity.setParty(new ActivityParty(
                        "",
                        new PartySize(partySize, partyMax),
                        ActivityPartyPrivacy.PUBLIC
                ));
            });
            this.serverActivity.getStartTimestamp().ifPresent(
                    (startTimestamp) -> activity.getTimestamps().setStart(startTimestamp)
            );
            this.serverActivity.getEndTimestamp().ifPresent(
                    (endTimestamp) -> activity.getTimestamps().setEnd(endTimestamp)
            );
        }
        
        activity.setState(state);
        activity.setDetails(details);
        activity.setAssets(this.buildAssets());

        this.pushActivity(activity);
    }

    // Without a server activity, the large image is IMAGE_KEY with DEFAULT_TEXT. With one, its
    // image and text replace those where present; if it supplies an image, IMAGE_KEY and
    // DEFAULT_TEXT move to the small image.
    private @NotNull ActivityAssets buildAssets() {
        ActivityAssets assets = new ActivityAssets();
        if (this.serverActivity == null) {
            assets.setLargeImage(IMAGE_KEY);
            assets.setLargeText(DEFAULT_TEXT);
        } else {
            assets.setLargeImage(this.serverActivity.getImage().orElse(IMAGE_KEY));
            assets.setLargeText(this.serverActivity.getImageText().orElse(DEFAULT_TEXT));
            if (this.serverActivity.getImage().isPresent()) {
                assets.setSmallImage(IMAGE_KEY);
                assets.setSmallText(DEFAULT_TEXT);
            }
        }
        return assets;
    }

    // Each call makes a new PLAYING activity whose only timestamp is a start of START_TIME in
    // epoch seconds.
    private static @NotNull Activity createActivity() {
        Activity activity = new Activity();
        activity.setType(ActivityType.PLAYING);
        activity.setTimestamps(new ActivityTimestamps());
        activity.getTimestamps().setStart(START_TIME.getEpochSecond());
        return activity;
    }

    // Trims, splits on single whitespace chars, drops the empty pieces left by repeated spaces,
    // upper-cases each first char and rejoins with one space. Example: "  deep  dark " becomes
    // "Deep Dark".
    private static String toTitleCase(String input) {
        return Stream.of(WHITESPACE.split(input.trim()))
                .filter(word -> !word.isEmpty())
                .map(word -> word.substring(0, 1).toUpperCase() + word.substring(1))
                .collect(Collectors.joining(" "));
    }

    private boolean hasStateOverride() {
        return this.serverActivity != null && this.serverActivity.getState().isPresent();
    }

    private boolean hasDetailsOverride() {
        return this.serverActivity != null && this.serverActivity.getDetails().isPresent();
    }

    // Accepts null, which clearServerActivity passes; either way it marks dirty, so the next
    // interval rebuild applies or drops the override.
    public void setServerActivity(S2CSetDiscordActivity setActivity) {
        this.serverActivity = setActivity;
        this.markDirty();
    }

    public void clearServerActivity() {
        this.setServerActivity(null);
    }

    // Trims before comparing because lastActivity holds the trimmed form. The comparison covers
    // only state, details and assets, so a change in party or timestamps alone is not sent.
    // lastActivity changes only on an OK result, so after a failure the same content is sent again
    // on the next push.
    private void pushActivity(@NotNull Activity activity) {
        sanitizeActivity(activity);
        if (isSameActivity(activity, this.lastActivity)) return;
        this.executor.execute(() -> {
            if (this.discord == null) return;
            this.discord.getActivityManager().updateActivity(activity, (result) -> {
                switch (result) {
                    case OK:
                        this.lastActivity = activity;
                        break;
                    default:
                        break;
                }
            });
        });
    }

    // Mutates the activity in place; null fields stay null.
    private static void sanitizeActivity(@NotNull Activity activity) {
        activity.setState(truncate(activity.getState()));
        activity.setDetails(truncate(activity.getDetails()));

        ActivityAssets assets = activity.getAssets();
        if (assets != null) {
            assets.setLargeImage(truncate(assets.getLargeImage()));
            assets.setLargeText(truncate(assets.getLargeText()));
            assets.setSmallImage(truncate(assets.getSmallImage()));
            assets.setSmallText(truncate(assets.getSmallText()));
        }
    }

    // Example: a 200-char details string becomes its first 127 chars; null, or text of 127 chars
    // or fewer, passes through unchanged.
    private static String truncate(@Nullable String text) {
        if (text != null && text.length() > MAX_FIELD_LENGTH) {
            return text.substring(0, MAX_FIELD_LENGTH);
        }
        return text;
    }

    // Checks identity first, so two nulls count as the same, while one null and one non-null
    // differ.
    private static boolean isSameActivity(Activity activity0, Activity activity1) {
        if (activity0 == activity1) return true;
        if (activity0 == null || activity1 == null) return false;
        if (!Objects.equals(activity0.getState(), activity1.getState())) return false;
        if (!Objects.equals(activity0.getDetails(), activity1.getDetails())) return false;
        return isSameAssets(activity0.getAssets(), activity1.getAssets());
    }

    private static boolean isSameAssets(ActivityAssets activityAssets0, ActivityAssets activityAssets1) {
        if (activityAssets0 == activityAssets1) return true;
        if (activityAssets0 == null || activityAssets1 == null) return false;
        return Objects.equals(activityAssets0.getLargeImage(), activityAssets1.getLargeImage())
                && Objects.equals(activityAssets0.getLargeText(), activityAssets1.getLargeText())
                && Objects.equals(activityAssets0.getSmallImage(), activityAssets1.getSmallImage())
                && Objects.equals(activityAssets0.getSmallText(), activityAssets1.getSmallText());
    }

    // Each flag is read in updatePresence or an update* method at every rebuild.
    // showHypixelGamemode gates both isHypixel() and gamemodeChanged, and showWorld affects only
    // the singleplayer branch.
    @SettingsGroup(persistent = true)
    public static class DiscordPresenceSettings extends ModuleConfig {

        @SettingInfo(
                key = "showVersion",
                translationKey = "feather.modules.discord.showVersion",
                defaultValue = "true",
                order = @Order(
                        value = 0
                )
        )
        public boolean showVersion;

        @SettingInfo(
                key = "showWorld",
                translationKey = "feather.modules.discord.showWorld",
                defaultValue = "true",
                order = @Order(
                        value = 1
                )
        )
        public boolean showWorld;

        @SettingInfo(
                key = "showDimension",
                translationKey = "feather.modules.discord.showDimension",
                defaultValue = "true",
                order = @Order(
                        value = 2
                )
        )
        public boolean showDimension;

        @SettingInfo(
                key = "showBiome",
                translationKey = "feather.modules.discord.showBiome",
                defaultValue = "false",
                order = @Order(
                        value = 3
                )
        )
        public boolean showBiome;

        @SettingInfo(
                key = "showRiding",
                translationKey = "feather.modules.discord.showRiding",
                defaultValue = "false",
                order = @Order(
                        value = 4
                )
        )
        public boolean showRiding;

        @SettingInfo(
                key = "showServer",
                translationKey = "feather.modules.discord.showServer",
                defaultValue = "false",
                order = @Order(
                        value = 5
                )
        )
        public boolean showServer;

        @SettingInfo(
                key = "hypixelGamemode",
                translationKey = "feather.modules.discord.hypixelGamemode",
                defaultValue = "true",
                order = @Order(
                        value = 6
                )
        )
        public boolean showHypixelGamemode;

    }

}
