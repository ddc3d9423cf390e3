/*
 * Keeps a Discord rich-presence activity in step with the game. On each START tick while the
 * module is enabled, refresh runs once more than 20 ticks have passed since the last refresh. It
 * gathers changes in biome, dimension, vehicle and game mode and builds an activity if anything
 * changed, the dirty flag is set, or the periodic reassert is due. Fields from an
 * S2CSetDiscordActivity override the local text, images, party and timestamps. Every access to the
 * discord instance happens inside tasks on one single-thread executor, and joining or leaving
 * resets the cached state.
 */
package net.selvotro.feather;

import net.selvotro.feather.serverapi.messaging.messages.client.S2CSetDiscordActivity;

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
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(primaryType = ModuleType.DISCORD,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.discord",
                iconUrl = "https://assets.launcher.example/assets/game/mods/discord.svg",
                description = "wish.moduledescription.discord",
                keywords = {}
        ))
public class DiscordPresence extends ModBase<DiscordPresence.DiscordSettings> {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("Discord");
    // Discord application id
    private static final long APPLICATION_ID = 0L;
    private static final String APP_NAME = "Example Launcher";
    private static final String ICON_KEY = "app_icon";
    private static final Pattern WHITESPACE = Pattern.compile("\\s");
    // Taken once when the class initializes, so the shown start time does not reset on world join
    // unless the server supplies its own.
    private static final Instant START_TIME = Instant.now();
    // Both intervals are compared with a strict greater-than, so refreshes run at least 21 ticks
    // apart and reasserts at least 601 ticks apart.
    private static final int UPDATE_INTERVAL_TICKS = 20;
    private static final long REASSERT_INTERVAL_TICKS = 20 * 30;


    private final class_310 minecraft;
    private final ServerDetector serverInfo;
    // One daemon thread serializes every Discord call and callback, so the discord field is read
    // and written only on this thread.
    private final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "example-discord");
        t.setDaemon(true);
        return t;
    });

    private Discord discord;
    private long lastUpdateTick = 0;
    private long lastReassertTick = 0;
    // dirty forces the next refresh to send even if no tracked value changed; reassert also skips
    // the equality check against lastActivity.
    private boolean dirty = false;
    private boolean reassert = false;
    @Nullable
    private class_5321<class_1959> biomeKey;
    // Null marks that no dimension is tracked, and getDimensionText and refresh test for it.
    private static final class_5321<class_1937> NO_DIMENSION = null;
    private static final class_5321<class_1937> OVERWORLD = class_1937.field_25181;
    @Nullable
    private class_5321<class_1937> dimensionKey = NO_DIMENSION;
    @Nullable
    private WeakReference<class_1297> vehicle;
    @Nullable
    private GameModes.GameMode gameMode;
    @Nullable
    private volatile Activity lastActivity;
    @Nullable
    private S2CSetDiscordActivity serverActivity;

    @Inject
    DiscordPresence(class_310 minecraft, ServerDetector serverInfo) {
        super();
        this.minecraft = minecraft;
        this.serverInfo = serverInfo;
    }

    @Override
    public void initialize() {
        TickEvents.TICK_LISTENERS.register((TickEvents.TickListener) phase -> {
            if (!this.isEnabled3()) return;

            if (phase != TickEvents.Phase.START) return;

            long ticks = TaskScheduler.getTickCount();
            // Tick counts start at 0, so the first reassert happens once the tick count passes
            // 600.
            if (ticks - this.lastReassertTick > REASSERT_INTERVAL_TICKS) {
                this.lastReassertTick = ticks;
                this.reassert = true;
            }
            if (ticks - this.lastUpdateTick > UPDATE_INTERVAL_TICKS) {
                this.lastUpdateTick = ticks;
                this.refresh();
            }

            // Queued on every START tick, even when nothing was refreshed, so pending Discord
            // callbacks such as update results are processed regularly.
            this.executor.execute(() -> {
                if (this.discord != null) {
                    try {
                        this.discord.runCallbacks();
                    } catch (DiscordException ignored) {
                    }
                }
            });
        });

        // Both join and leave clear cached state and any server activity, then mark the presence
        // dirty.
        PlayerHandlerListener.joinEvent.register((PlayerHandlerListener) (player, handler) -> this.resetState());
        PlayerHandlerListener.leaveEvent.register((PlayerHandlerListener) (player, handler) -> this.resetState());
    }

    @Override
    public void onLoad() {
        // Cleared here and again in the task, so the next activity is never skipped as equal to
        // one the old instance showed.
        this.lastActivity = null;
        this.executor.execute(() -> {
            // Any existing instance is closed before a new one is made, so reloading does not
            // leave two open.
            if (this.discord != null) {
                this.discord.close();
                this.discord = null;
            }
            this.lastActivity = null;
            try {
                this.discord = new Discord(APPLICATION_ID, Discord.CreateFlags.NO_REQUIRE_DISCORD);
            } catch (Exception | LinkageError exception) {
                Logger logger = LOGGER;
            }
        });
    }

    @Override
    public void onUnload() {
        this.executor.execute(() -> {
            if (this.discord != null) {
                this.discord.close();
                this.discord = null;
            }
        });
    }

    @Override
    public void onReload() {
        // A reload only forces the next refresh to send; cached state is kept.
        this.markDirty();
    }

    private boolean isHypixel() {
        // Off whenever showGamemode is off, so refresh then handles that server like any other
        // multiplayer server.
        return this.config.showGamemode && this.serverInfo.isHypixel();
    }

    @Nullable
    private String getServerAddress() {
        String ip;
        // A null result leaves the Multiplayer details empty unless other details are added later.
        if (!this.config.showServer || this.minecraft.method_1558() == null) {
            // not allowed or no server data
            ip = null;
        } else if (!MinecraftAccess.isOnRemoteServer(this.minecraft)) {
            // use the actual ip or hostname
            ip = this.minecraft.method_1558().field_3761;
        } else {
            // on a realm
            ip = "Realms";
        }
        return ip;
    }

    private String getLocalWorldName() {
        // Called only from the branch where method_1496() is true, and it uses method_1576()
        // without a null check.
        class_1132 localServer = this.minecraft.method_1576();
        return localServer.method_27728().method_150();
    }

    /* ------------------------ Dynamic game state ----------------------- */

    private boolean collectChanges() {
        class_638 level = this.minecraft.field_1687;
        if (level == null) {
            return false;
        }
        class_1297 pov = this.minecraft.method_1560();
        if (pov == null) {
            return false;
        }
        // When the server supplies details, the locally built extra text is never shown, so the
        // cached values are not updated.
        if (this.hasDetails()) {
            return false;
        }
        // The non-short-circuit | runs all four updaters, so each cache stays current even after
        // an earlier one reports a change.
        return this.updateBiome(level, pov) | this.updateDimension(level) | this.updateVehicle(pov) | this.updateGameMode();
    }

    /* ---------------------------- Biome ---------------------------- */

    private boolean updateBiome(@NotNull class_638 level, @NotNull class_1297 pov) {
        if (this.config.showBiome) {
            class_5321<class_1959> biome = findBiome(level, pov).orElse(null);
            if (biome != null) {
                // Keys are compared by identity. Any change, including to or from null, reports
                // true.
                if (biome != this.biomeKey) {
                    this.biomeKey = biome;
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

    private static Optional<class_5321<class_1959>> findBiome(@NotNull class_638 level, @NotNull class_1297 pov) {
        // the biome is only looked up while the entity is within the world's build height
        class_2338 blockPos = pov.method_24515();
        int minBuildHeight = level.method_31607();
        int maxBuildHeight = level.method_31600();
        // A position above or below the build range gives an empty result, which clears biomeKey
        // in updateBiome.
        if (blockPos.method_10264() < minBuildHeight || blockPos.method_10264() > maxBuildHeight) {
            return Optional.empty();
        }
        return level.method_23753(blockPos).method_40230();
    }

    @Nullable
    private String getBiomeText() {
        if (this.biomeKey == null) {
            // don't have a biome
            return null;
        }
        // this biome is left out in the Overworld; other dimensions keep it
        boolean ignore = this.dimensionKey == OVERWORLD && this.biomeKey == class_1972.field_9411;
        if (ignore) {
            return null;
        }
        // A key path such as dark_forest becomes "dark forest" and then "Dark Forest".
        String biome = this.biomeKey.method_29177().method_12832().replace('_', ' ');
        return capitalize(biome);
    }

    /* ---------------------------- Dimension ---------------------------- */

    private boolean updateDimension(@NotNull class_638 level) {
        if (this.config.showDimension) {
            class_5321<class_1937> dimension = level.method_27983();
            // With the setting on, the key is refreshed each time but never cleared back to
            // NO_DIMENSION here.
            if (dimension != this.dimensionKey) {
                this.dimensionKey = dimension;
                return true;
            }
        } else if (this.dimensionKey != NO_DIMENSION) {
            this.dimensionKey = NO_DIMENSION;
            return true;
        }
        return false;
    }

    @Nullable
    private String getDimensionText() {
        if (this.dimensionKey == NO_DIMENSION) {
            // don't have a dimension
            return null;
        }
        // A path such as the_end becomes "The End"; refresh relies on this leading word to avoid
        // adding "the" twice.
        return capitalize(this.dimensionKey.method_29177().method_12832().replace('_', ' '));
    }

    /* ---------------------------- Vehicle ---------------------------- */

    private boolean updateVehicle(@NotNull class_1297 pov) {
        if (this.config.showRiding) {
            class_1297 entity = pov.method_5854();
            if (entity != null) {
                // A collected reference returns null, which differs from the live entity, so
                // mounting the same entity again still counts as a change.
                if (this.vehicle == null || entity != this.vehicle.get()) {
                    this.vehicle = new WeakReference<>(entity);
                    return true;
                }
            } else if (this.vehicle != null) {
                this.vehicle = null;
                return true;
            }
        } else if (this.vehicle != null) {
            this.vehicle = null;
            return true;
        }
        return false;
    }

    @Nullable
    private String getVehicleName() {
        if (this.vehicle == null) {
            return null;
        }
        class_1297 entity = this.vehicle.get();
        if (entity == null) {
            return null;
        }
        return entity.method_5477().getString();
    }

    /* ---------------------------- Gamemode ---------------------------- */

    private boolean updateGameMode() {
        // On this server the cached gameMode is left as it is, so the Hypixel branch of refresh
        // shows the last stored value, or null after a reset.
        if (this.serverInfo.isHypixel()) {
            return false;
        }
        if (this.config.showGamemode) {
            GameModes.GameMode currentMode = GameModes.getCurrent();
            if (currentMode != this.gameMode) {
                this.gameMode = currentMode;
                return true;
            }
        } else if (this.gameMode != null) {
            this.gameMode = null;
            return true;
        }
        return false;
    }

    /* ----------------------------- Refresh ----------------------------- */

    private void markDirty() {
        this.dirty = true;
    }

    private void clearState() {
        this.biomeKey = null;
        this.dimensionKey = NO_DIMENSION;
        this.vehicle = null;
        this.gameMode = null;
        this.serverActivity = null;
    }

    // Unlike clearState, this also forces the next refresh to send.
    private void resetState() {
        this.clearState();
        this.markDirty();
    }

    private void refresh() {
        boolean shouldUpdate = this.collectChanges();
        if (this.dirty) {
            shouldUpdate = true;
            this.dirty = false;
        }
        // Copied before the flag is cleared because applyActivity needs it to bypass the equality
        // check.
        boolean reassert = this.reassert;
        if (reassert) {
            shouldUpdate = true;
            this.reassert = false;
        }
        if (!shouldUpdate) {
            return; // nothing has changed
        }
        String activityState;
        String activityDetails;
        // Branch order matters: the Hypixel check comes first, then singleplayer, then any
        // connection with method_1558(), otherwise the main menu.
        if (this.isHypixel()) {
            activityState = "Hypixel";
            activityDetails = this.gameMode != null ? this.gameMode.getDisplayName() : null;
        } else if (this.minecraft.method_1496()) {
            activityState = "Singleplayer";
            activityDetails = this.config.showWorld ? this.getLocalWorldName() : null;
        } else if (this.minecraft.method_1558() != null) { // Multiplayer or realm
            activityState = "Multiplayer";
            activityDetails = this.getServerAddress();
        } else { // Disconnected
            activityState = "Main Menu";
            activityDetails = null;
        }

        // The version suffix is added only when the server has not supplied a state, e.g.
        // "Multiplayer [<version>]".
        if (!this.hasState() && this.config.showVersion) {
            activityState += " [" + Abbreviations.getGameVersionName() + "]";
        }

        // With biome "Dark Forest", dimension "Overworld" and a vehicle named "Horse", this builds
        // "in a Dark Forest ", then "of the Overworld ", then "riding a Horse", and capitalizing
        // the first letter gives "In a Dark Forest of the Overworld riding a Horse".
        if (!this.hasDetails()) {
            StringBuilder extra = new StringBuilder();
            if (this.config.showBiome) {
                String biome = this.getBiomeText();
                if (biome != null) {
                    extra.append("in a ").append(biome).append(' ');
                }
            }
            if (this.config.showDimension) {
                String dimension = this.getDimensionText();
                if (dimension != null && !this.isHypixel()) {
                    // Starts with "in" when no biome text came first, and "of" otherwise;
                    // dimension text is left out on Hypixel.
                    extra.append(extra.length() != 0 ? "of" : "in");
                    if (dimension.indexOf("The") != 0) {
                        extra.append(" the");
                    }
                    extra.append(' ').append(dimension).append(' ');
                }
            }
            if (this.config.showRiding) {
                String vehicleName = this.getVehicleName();
                if (vehicleName != null) {
                    extra.append("riding a ").append(vehicleName);
                }
            }
            if (extra.length() != 0) {
                // Appended after existing details with " - ", e.g. "MyWorld - In the Overworld ".
                String normalized = StringUtils.capitalize(extra.toString());
                if (activityDetails != null) {
                    activityDetails += " - " + normalized;
                } else {
                    activityDetails = normalized;
                }
            }
        }

        Activity activity = createBaseActivity();

        if (this.serverActivity != null) {
            // Server values replace state and details only when present; otherwise the locally
            // built text stays.
            activityState = this.serverActivity.getState().orElse(activityState);
            activityDetails = this.serverActivity.getDetails().orElse(activityDetails);

            // A party is set only when the server gives a party size, and its maximum is read
            // alongside it.
            this.serverActivity.getPartySize().ifPresent((partySize) -> {
                int partyMax = this.serverActivity.getPartyMax().get();
                activity.setParty(new ActivityParty("", new PartySize(partySize, partyMax), ActivityPartyPrivacy.PUBLIC));
            });

            // A server start timestamp overrides START_TIME set in createBaseActivity.
            this.serverActivity.getStartTimestamp().ifPresent(timestamp -> {
                activity.getTimestamps().setStart(timestamp);
            });

            this.serverActivity.getEndTimestamp().ifPresent(timestamp -> {
                activity.getTimestamps().setEnd(timestamp);
            });
        }

        activity.setState(activityState);
        activity.setDetails(activityDetails);
        activity.setAssets(buildAssets());

        this.applyActivity(activity, reassert);
    }

    @NotNull
    private ActivityAssets buildAssets() {
        ActivityAssets assets = new ActivityAssets();

        // Without a server activity the app icon and name fill the large image; with one, server
        // values win where present.
        if (this.serverActivity == null) {
            assets.setLargeImage(ICON_KEY);
            assets.setLargeText(APP_NAME);
        } else {
            assets.setLargeImage(this.serverActivity.getImage().orElse(ICON_KEY));
            assets.setLargeText(this.serverActivity.getImageText().orElse(APP_NAME));

            // When the server supplies its own large image, the app icon moves to the small image.
            if (this.serverActivity.getImage().isPresent()) {
                // with a server-provided image, the app icon is shown as the small image
                assets.setSmallImage(ICON_KEY);
                assets.setSmallText("Example Launcher");
            }
        }

        return assets;
    }

    @NotNull
    private static Activity createBaseActivity() {
        Activity activity = new Activity();
        activity.setType(ActivityType.PLAYING);
        activity.setTimestamps(new ActivityTimestamps());
        activity.getTimestamps().setStart(START_TIME.getEpochSecond());
        return activity;
    }

    private static String capitalize(String words) {
        // Splits on single whitespace characters and drops the empty pieces, so runs of spaces
        // collapse; only each word's first character is upper-cased, e.g. "  dark  forest" gives
        // "Dark Forest".
        return Stream.of(WHITESPACE.split(words.trim()))
                .filter(word -> !word.isEmpty())
                .map(word -> word.substring(0, 1).toUpperCase() + word.substring(1))
                .collect(Collectors.joining(" "));
    }

    private boolean hasState() {
        return this.serverActivity != null && this.serverActivity.getState().isPresent();
    }

    // Also gates collectChanges and the extra-text block in refresh, since server details replace
    // the local ones.
    private boolean hasDetails() {
        return this.serverActivity != null && this.serverActivity.getDetails().isPresent();
    }

    // Passing null, as clearServerActivity does, returns to purely local presence on the next
    // refresh.
    public void setServerActivity(S2CSetDiscordActivity serverActivity) {
        this.serverActivity = serverActivity;
        this.markDirty();
    }

    public void clearServerActivity() {
        this.setServerActivity(null);
    }

    /* -----------------------------  Issue ----------------------------- */

    private void applyActivity(@NotNull Activity activity, boolean forceReassert) {
        // Truncation runs before the comparison so both sides hold the same shortened strings as
        // what was last sent.
        sanitizeActivity(activity);
        // Equality covers only state, details and assets, so a change in party or timestamps alone
        // waits for the next reassert.
        if (!forceReassert && activitiesEqual(activity, this.lastActivity)) {
            return; // Hasn't changed
        }
        this.executor.execute(() -> {
            if (this.discord == null) {
                return;
            }
            this.discord.getActivityManager().updateActivity(activity, result -> {
                switch (result) {
                    case OK:
                        // lastActivity advances only on an OK result, so after a failure the next
                        // refresh that sends compares against the older activity and sends again.
                        this.lastActivity = activity;
                        break;
                    default:
                        break;
                }
            });
        });
    }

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

    // State, details and every asset string are cut to this many characters, e.g. 200 characters
    // become the first 127.
    private static final int MAX_TEXT_LENGTH = 127;

    private static String truncate(@Nullable String value) {
        if (value != null && value.length() > MAX_TEXT_LENGTH) {
            return value.substring(0, MAX_TEXT_LENGTH);
        }
        return value;
    }

    // Null-safe: two nulls or the same object are equal, and exactly one null is unequal.
    private static boolean activitiesEqual(Activity left, Activity right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        if (!Objects.equals(left.getState(), right.getState())) {
            return false;
        }
        if (!Objects.equals(left.getDetails(), right.getDetails())) {
            return false;
        }
        return assetsEqual(left.getAssets(), right.getAssets());
    }

    private static boolean assetsEqual(ActivityAssets left, ActivityAssets right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        return Objects.equals(left.getLargeImage(), right.getLargeImage())
                && Objects.equals(left.getLargeText(), right.getLargeText())
                && Objects.equals(left.getSmallImage(), right.getSmallImage())
                && Objects.equals(left.getSmallText(), right.getSmallText());
    }

    /* ----------------------------- Settings ----------------------------- */

    public static class DiscordSettings extends ModuleConfig {

        @SettingInfo(
                key = "showVersion",
                translationKey = "wish.modules.discord.showVersion",
                defaultValue = "true",
                order = @Order(value = 0)
        )
        public boolean showVersion;

        @SettingInfo(
                key = "showWorld",
                translationKey = "wish.modules.discord.showWorld",
                defaultValue = "true",
                order = @Order(value = 1)
        )
        public boolean showWorld;

        @SettingInfo(
                key = "showDimension",
                translationKey = "wish.modules.discord.showDimension",
                defaultValue = "true",
                order = @Order(value = 2)
        )
        public boolean showDimension;

        @SettingInfo(
                key = "showBiome",
                translationKey = "wish.modules.discord.showBiome",
                defaultValue = "false",
                order = @Order(value = 3)
        )
        public boolean showBiome;

        @SettingInfo(
                key = "showRiding",
                translationKey = "wish.modules.discord.showRiding",
                defaultValue = "false",
                order = @Order(value = 4)
        )
        public boolean showRiding;

        @SettingInfo(
                key = "showServer",
                translationKey = "wish.modules.discord.showServer",
                defaultValue = "false",
                order = @Order(value = 5)
        )
        public boolean showServer;

        /**
         * Stored under the key hypixelGamemode, yet it also controls game-mode tracking in
         * updateGameMode on other servers and turns isHypixel off.
         */
        @SettingInfo(
                key = "hypixelGamemode",
                translationKey = "wish.modules.discord.hypixelGamemode",
                defaultValue = "true",
                order = @Order(value = 6)
        )
        public boolean showGamemode;
    }
}
