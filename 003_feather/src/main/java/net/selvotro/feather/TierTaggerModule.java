/*
 * Attaches a player's competitive tier badge to nametags and tab-list rows, fetching each player's
 * rankings once from a selectable tier API and caching them per UUID. Render calls drive the
 * fetching. renderNametag and renderTablistEntry call fetchTier, whose asynchronous callback
 * parses the profile in storeTierData into a sorted list of PlayerTier values. getTierFor later
 * picks one entry by the configured game mode and fallback mode. The cache and the set of
 * in-flight requests are shared between render calls and callbacks, so both are concurrent
 * collections, and onReload empties them when the tier source changes.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_640;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registered as a single instance. The constructor only sets up the cache and helpers, and onLoad
 * records the starting source that onReload compares against.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.TIER_TAGGER,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.tiertagger",
                iconUrl = "https://assets.cdn.example/game/mods/tiertagger.svg",
                description = "feather.moduledescription.tiertagger",
                keywords = {}
        )
)
public class TierTaggerModule extends ModBase<TierTaggerModule.TierTaggerConfig> {
    // Texture for the trophy drawn when text display is off; both the nametag and tab-list paths
    // use it.
    public static class_2960 trophyTexture = Identifiers.modId("textures/gui/tier/trophey.png");
    // Looked up lazily. Only drawTierIcon reads it, to borrow the nametag module's renderer for
    // creating pipelines outside a nametag render.
    private static final ValueHolder<NametagModule> tierProvider = ModuleRegistry2.lazy(NametagModule.class);
    // Passed as the texture width and height to the quad drawers when drawing the trophy;
    // renderTierLabel copies it into a local before drawing.
    public static int trophySize = 64;
    private static final int baseValue = 1;

    private final BufferSource bufferBuilder;
    // Maps a UUID to that player's tiers, sorted best first by storeTierData. An empty list means
    // the lookup finished with no profile; it still counts as cached, so fetchTier does not ask
    // again.
    private final Map<UUID, List<PlayerTier>> playerTiers;
    // Holds UUIDs with a request in flight, so repeated render frames issue one request per
    // player. An entry is removed only when a response is stored; a failed request leaves it in
    // place, so that player is not requested again until onReload clears the set on a source
    // change.
    private final Set<UUID> pendingRequests;
    private final UiActions configManager;
    private final KeybindHandler keybindRegistry;
    private final NotificationHandler notificationSender;

    // Holds the source seen at onLoad or at the last reload; null until onLoad runs.
    private TierTaggerConfig.ApiSource lastApiSource = null;

    // Dependencies come from injection. The private buffer source is used only by the tab-list
    // drawing, which flushes it itself.
    @Inject
    TierTaggerModule(KeybindHandler keybindRegistry, NotificationHandler notificationSender, UiActions configManager) {
        this.bufferBuilder = new BufferSource();
        this.playerTiers = new ConcurrentHashMap<>();
        this.pendingRequests = ConcurrentHashMap.newKeySet();
        this.configManager = configManager;
        this.keybindRegistry = keybindRegistry;
        this.notificationSender = notificationSender;
    }

    // Picks a base URL by source. Two sources are matched explicitly, and every other value,
    // including null, falls through to the third.
    public String getApiUrl() {
        if (config.apiSource == TierTaggerConfig.ApiSource.MCTIERS_COM) {
            return "https://mctiers.com/api";
        } else if (config.apiSource == TierTaggerConfig.ApiSource.SUBTIERS_NET) {
            return "https://subtiers.net/api";
        } else {
            return "https://pvptiers.com/api";
        }
    }

    // Draws the tier badge for a player nametag and returns how far the nametag text must shift
    // right. A return of 0 means nothing was drawn beside the text, either because no badge
    // applies or because it went above the name. Each call also starts a fetch, so early frames
    // for a new player return 0 until the callback has filled the cache.
    public float renderNametag(
            NametagModule nametag, @NotNull NametagModule.NametagState state, float y, TextRenderHelper.TextDisplayMode displayMode
    ) {
        if (!isEnabled3()) return 0;
        if (!(state.entity instanceof class_1657 player)) return 0;
        // Nametags that already carry a rank icon, or are flagged with the detective state, get no
        // badge.
        if (state.rankIconUrl != null || state.murderMysteryDetective) return 0;

        fetchTier(player.method_5667());
        PlayerTier playerTier = getTierFor(player.method_5667());
        if (playerTier == null) return 0;

        float offset = 0;

        nametag.getRenderer().onRenderModeChanged(displayMode);
        // With renderInNametag off, the badge is centred over the name and lifted 14 units (12
        // plus a gap of 2) above y. renderTierLabel then returns 0, so the name is not shifted.
        if (!config.renderInNametag) {
            offset = renderTierLabel(
                    nametag,
                    state,
                    playerTier,
                    -getTierWidth(playerTier) / 2f,
                    y - 12 - 2,
                    displayMode
            );
        } else {
            // Inline mode starts at the left edge of the name text (half its width left of centre;
            // offset is still 0 here, with a 0.5 nudge) and lifts by 4 units per unit of
            // tierScale, e.g. scale 0.5 gives y - 2. One extra unit of spacing is added to the
            // returned width.
            offset =
                    renderTierLabel(
                            nametag,
                            state,
                            playerTier,
                            -(state.textWidth / 2f) + offset + 1 - 0.5f,
                            (float) (y - 4 * config.tierScale),
                            displayMode
                    ) + 1;
        }
        // Closes the render mode opened by onRenderModeChanged above; the two calls bracket the
        // label drawing.
        nametag.getRenderer().afterRender();

        return offset;
    }

    // Draws the kit icon plus either tier text or a tinted trophy into the nametag renderer's
    // buffers, inside a pushed matrix scaled to half the tier scale, and returns the horizontal
    // space it claims. Coordinates inside are in that scaled space, so a 16-unit icon becomes 8 at
    // tierScale 1.
    private float renderTierLabel(
            NametagModule nametag,
            NametagModule.NametagState state,
            PlayerTier playerTier,
            float x,
            float y,
            TextRenderHelper.TextDisplayMode displayMode
    ) {
        float width;
        RenderMatrices.pushStack();
        {
            RenderMatrices.translate(x, y, 0);
            RenderMatrices.scaleDouble(config.tierScale * 0.5, config.tierScale * 0.5, 1);

            RenderBuffers buffers = nametag.getRenderer().getConsumers(displayMode);

            // The kit pipeline and the trophy pipeline each get an explicit order: 900 for kit
            // icons and the higher 950 for the trophy.
            Pipeline kitType = nametag.getRenderer().getOrCreateRenderable("tier_kit", playerTier.kit.iconLocation, displayMode);
            buffers.setTypeOrder(kitType, 900);
            class_287 kitBuffer = buffers.getBuffer(kitType);

            if (config.displayType.mainIcon) {
                // The icon is white, passed through the nametag's transparency so it fades with
                // the name.
                int iconColor = nametag.applyTransparency(0xFFFFFFFF, state);
                GuiDraw.GuiShapeDrawer.drawQuadRect(kitBuffer, 0, 0, 0, 16, 16, playerTier.kit.iconSize, playerTier.kit.iconSize, iconColor);
            }

            int trophySize = TierTaggerModule.trophySize;
            int tierColor = getTierColor(playerTier.tier);
            tierColor = nametag.applyTransparency(tierColor, state);

            // Width is counted in space-character widths: three for text or trophy, plus one when
            // icon and text are both shown. E.g. with a 4-unit space, icon-with-text claims 16,
            // and text-only or icons-only claims 12.
            width = 0;
            float spaceWidth = TextRenderHelper.getTextWidth(" ");
            if (config.displayType.text) {
                width = (spaceWidth * 3);

                float textX;
                float textY;

                // With an icon, text sits to its right at x 10 and lower at y 12. Without one,
                // text starts at x 4 and is pushed down one line height. The drawn y subtracts
                // half a line height to centre the text on that point.
                if (config.displayType.mainIcon) {
                    width += spaceWidth;
                    textX = 10;
                    textY = 12;
                } else {
                    textX = 4;
                    textY = TextRenderHelper.getLineHeight();
                }

                TextRenderHelper.TextDrawer.drawText(buffers, playerTier.tier.name(), textX, -TextRenderHelper.getLineHeight() / 2f + textY, tierColor, true, displayMode, 0);
            } else {
                // Without text, the tier is shown only by the trophy's tint in the tier colour.
                width = (spaceWidth * 3);
                Pipeline trophyType = nametag.getRenderer().getOrCreateRenderable("trophy", trophyTexture, displayMode);
                buffers.setTypeOrder(trophyType, 950);
                class_287 buffer = buffers.getBuffer(trophyType);
                GuiDraw.GuiShapeDrawer.drawQuadRect(buffer, 10, 7, 0, 10, 10, trophySize, trophySize, tierColor);
            }
        }
        RenderMatrices.popStack();

        // Only inline mode reserves space; above-name mode returns 0, so the caller does not shift
        // the name.
        return config.renderInNametag ? width : 0;
    }

    @Override
    public void onLoad() {
        // Binds the cycle key. Game-mode choice is split by source: the subtier source has its own
        // mode list, so cycling advances that list there, and every other source advances
        // gameMode.
        keybindRegistry.addKeybind(
                () -> config.cycleKeybind,
                () -> {
                    if (!isEnabled3()) return;

                    if (config.apiSource != TierTaggerConfig.ApiSource.SUBTIERS_NET) {
                        // Wraps from the last mode back to the first. The notification shows the
                        // new mode's display name for 2000 ms.
                        config.gameMode = config.gameMode.getNextGamemode();
                        Notification notification = new Notification(
                                "feather.commonterm.success",
                                String.format(
                                        TextUtil.translate("feather.modules.tiertagger.notification.cycle"),
                                        config.gameMode.getName()
                                )
                        );
                        notification.setDuration(2000);
                        notificationSender.show(notification);
                    } else {
                        config.subtierGameMode = config.subtierGameMode.getNextGamemode();
                        Notification notification = new Notification(
                                "feather.commonterm.success",
                                String.format(
                                        TextUtil.translate("feather.modules.tiertagger.notification.cycle"),
                                        config.subtierGameMode.getName()
                                )
                        );
                        notification.setDuration(2000);
                        notificationSender.show(notification);
                    }

                    // Runs after either branch has changed a config field.
                    this.configManager.reset();
                }
        );

        // Sets the starting point for onReload's source-change check.
        this.lastApiSource = config.apiSource;
    }

    @Override
    public void onReload() {
        super.onReload();

        // The cache holds tiers from one source only. Switching source drops every cached player
        // so they are fetched again from the new one. lastApiSource is first set in onLoad.
        if (config.apiSource != this.lastApiSource) {
            this.playerTiers.clear();
            this.pendingRequests.clear();
            this.lastApiSource = config.apiSource;
        }
    }

    // Draws the badge at the right end of a tab-list row, scaled to 0.8. Unlike the nametag path,
    // a fetch starts only when getTierFor finds nothing, and fetchTier returns at once for players
    // already cached.
    public void renderTablistEntry(class_640 entry, int x, int y, int width) {
        if (!isEnabled3()) return;
        if (!config.showInTablist) return;

        UUID uuid = entry.method_2966().id();
        PlayerTier playerTier = getTierFor(uuid);
        if (playerTier == null) {
            fetchTier(uuid);
            return;
        }

        RenderMatrices.pushStack();
        {
            float dScale = 0.8f;
            // Right-aligns the badge by taking its 0.8-scaled width plus a 6-unit margin off the
            // row's right edge, e.g. x 10, width 200 and badge width 20 give 10 + 200 - 16 - 6 =
            // 188. A z of 100 lifts it above the row drawing.
            RenderMatrices.translateDouble(x + width - getTierWidth(playerTier) * 0.8 - 6.0, y + 1, 100.0);
            RenderMatrices.scale(dScale, dScale, 1f);

            drawTierIcon(playerTier, 0, 0, 0);
        }
        RenderMatrices.popStack();
    }

    // Draws a badge centred on x through this module's own buffer source and flushes its batches
    // at the end, so nothing is left queued after the call. Tier colours are used without nametag
    // transparency; the color argument only goes to setVertexMode.
    private void drawTierIcon(PlayerTier playerTier, float x, float y, int color) {
        VertexBuilder.setVertexMode(color);

        float width = getTierWidth(playerTier);

        RenderMatrices.pushStack();
        {
            RenderMatrices.translate(x, y, 0f);
            RenderMatrices.scaleDouble(config.tierScale * 0.5, config.tierScale * 0.5, 1);

            // Pipelines are created through the nametag module's renderer in NORMAL mode, even
            // though drawing goes to this module's own buffers.
            NametagModule nametag = tierProvider.getValue();
            Pipeline kitType = nametag.getRenderer().getOrCreateRenderable("tier_kit", playerTier.kit.iconLocation, TextRenderHelper.TextDisplayMode.NORMAL);
            class_287 kitBuffer = bufferBuilder.getBuffer(kitType);

            if (config.displayType.mainIcon) {
                // Centred by starting half the badge width left of x.
                GuiDraw.GuiShapeDrawer.drawQuadRectSized(
                        kitBuffer,
                        -width / 2f,
                        0,
                        16,
                        16,
                        0,
                        0,
                        playerTier.kit.iconSize,
                        playerTier.kit.iconSize,
                        playerTier.kit.iconSize,
                        playerTier.kit.iconSize,
                        0xFFFFFFFF
                );
            }

            // A small z step puts the text or trophy in front of the kit icon drawn just before.
            RenderMatrices.translateDouble(0, 0, 0.1);
            if (config.displayType.text) {
                float textX;
                float textY;

                if (config.displayType.mainIcon) {
                    textX = 10;
                    textY = 12;
                } else {
                    textX = 4;
                    textY = TextRenderHelper.getLineHeight();
                }

                TextRenderHelper.TextDrawer.drawText(
                        bufferBuilder,
                        playerTier.tier.name(),
                        -width / 2f + textX,
                        -TextRenderHelper.getLineHeight() / 2f + textY,
                        getTierColor(playerTier.tier),
                        true,
                        TextRenderHelper.TextDisplayMode.NORMAL,
                        0
                );
            } else {
                Pipeline trophyType = nametag.getRenderer().getOrCreateRenderable("trophy", trophyTexture, TextRenderHelper.TextDisplayMode.NORMAL);
                class_287 buffer = bufferBuilder.getBuffer(trophyType);
                GuiDraw.GuiShapeDrawer.drawQuadRectSized(
                        buffer,
                        -width / 2f + 10,
                        7,
                        10,
                        10,
                        0,
                        0,
                        trophySize,
                        trophySize,
                        trophySize,
                        trophySize,
                        getTierColor(playerTier.tier)
                );
            }
        }
        RenderMatrices.popStack();
        bufferBuilder.endAllBatches();
    }

    // Returns the width before the 0.5 factor applied inside the draws: the tier name's text
    // width, or 10 for the trophy, times tierScale. E.g. ICONS at scale 0.5 gives 5.
    public float getTierWidth(PlayerTier playerTier) {
        int tierWidth;
        if (config.displayType.text) {
            tierWidth = TextRenderHelper.getTextWidth(playerTier.tier.name());
        } else {
            tierWidth = 10;
        }

        return (float) (tierWidth * config.tierScale);
    }

    // Starts an asynchronous lookup unless the player is already cached or in flight. The source
    // is captured at request time, and a response is discarded if the config source has changed
    // since, because the cache must hold one source's data only.
    public void fetchTier(UUID uuid) {
        // UUIDs whose top 32 bits are all zero are never requested.
        if (uuid.getMostSignificantBits() >>> 32 == 0) return;
        if (this.playerTiers.containsKey(uuid)) return;
        if (this.pendingRequests.contains(uuid)) return;

        // Marked pending before the request is issued, so frames rendered while it runs skip it.
        this.pendingRequests.add(uuid);
        final TierTaggerConfig.ApiSource requestSource = getConfig().apiSource;

        BiConsumer<Optional<PlayerProfile>, Throwable> consumer = ((playerProfile, e) -> {
            // Stale responses and errors return without touching the cache or the pending set.
            if (getConfig().apiSource != requestSource) {
                return;
            }
            if (e != null) {
                return;
            }
            // A missing profile still caches an empty list, so the player is not requested again.
            if (playerProfile.isEmpty()) {
                this.playerTiers.put(uuid, new CopyOnWriteArrayList<>());
                this.pendingRequests.remove(uuid);
                return;
            }

            // Stored under the profile's own uuid field, parsed by parseUuid, while the pending
            // entry removed here is the requested uuid.
            storeTierData(playerProfile.get());
            this.pendingRequests.remove(uuid);
        });

        // Only the first source uses the profile endpoint; the other two share the rankings
        // endpoint.
        if (getConfig().apiSource == TierTaggerConfig.ApiSource.MCTIERS_COM) {
            PlayerProfile.getProfile(uuid).whenComplete(consumer);
        } else {
            PlayerProfile.getRankings(uuid).whenComplete(consumer);
        }
    }

    // Accepts standard dashed UUID text. Otherwise it splits the string after 16 characters and
    // reads each half as unsigned hex, as for 32 hex digits without dashes. A string shorter than
    // 16 characters, or one with non-hex digits, throws from the fallback.
    private static UUID parseUuid(String s) {
        try {
            return UUID.fromString(s);
        } catch (Exception e) {
            long msb = Long.parseUnsignedLong(s.substring(0, 16), 16);
            long lsb = Long.parseUnsignedLong(s.substring(16), 16);
            return new UUID(msb, lsb);
        }
    }

    // Returns null when nothing is cached or the list is empty. ALWAYS takes the first entry,
    // which is the best tier after sorting. Otherwise the first entry whose kit matches the
    // selected game mode wins; if none matches, NEVER gives null and NOT_FOUND falls back to the
    // best tier.
    public PlayerTier getTierFor(UUID uuid) {
        List<PlayerTier> playerTiers = this.playerTiers.get(uuid);
        if (playerTiers == null || playerTiers.isEmpty()) return null;

        if (config.highestTierMode == HighestTierMode.ALWAYS) return playerTiers.get(0);

        // Kit matching uses gameMode together with the source for every source except subtiers,
        // which uses subtierGameMode.
        if (config.apiSource != TierTaggerConfig.ApiSource.SUBTIERS_NET) {
            return playerTiers.stream()
                    .filter(tier -> tier.kit == config.gameMode.getKit(config.apiSource))
                    .findFirst()
                    .orElse(config.highestTierMode == HighestTierMode.NEVER ? null : playerTiers.get(0));
        } else {
            return playerTiers.stream()
                    .filter(tier -> tier.kit == config.subtierGameMode.getKit())
                    .findFirst()
                    .orElse(config.highestTierMode == HighestTierMode.NEVER ? null : playerTiers.get(0));
        }
    }

    // Active tiers map to their configured colour; any other value goes to getRetiredTierColor.
    public int getTierColor(Tier tier) {
        switch (tier) {
            case HT1:
                return config.highTier1Color.getRGB();
            case LT1:
                return config.lowTier1Color.getRGB();
            case HT2:
                return config.highTier2Color.getRGB();
            case LT2:
                return config.lowTier2Color.getRGB();
            case HT3:
                return config.highTier3Color.getRGB();
            case LT3:
                return config.lowTier3Color.getRGB();
            case HT4:
                return config.highTier4Color.getRGB();
            case LT4:
                return config.lowTier4Color.getRGB();
            case HT5:
                return config.highTier5Color.getRGB();
            case LT5:
                return config.lowTier5Color.getRGB();
            default:
                return getRetiredTierColor(tier);
        }
    }

    // Retired tiers reuse the colour of the matching active tier, e.g. RHT2 gets highTier2Color.
    // Any other value falls back to lowTier5Color.
    public int getRetiredTierColor(Tier tier) {
        switch (tier) {
            case RHT1:
                return config.highTier1Color.getRGB();
            case RLT1:
                return config.lowTier1Color.getRGB();
            case RHT2:
                return config.highTier2Color.getRGB();
            case RLT2:
                return config.lowTier2Color.getRGB();
            case RHT3:
                return config.highTier3Color.getRGB();
            case RLT3:
                return config.lowTier3Color.getRGB();
            case RHT4:
                return config.highTier4Color.getRGB();
            case RLT4:
                return config.lowTier4Color.getRGB();
            case RHT5:
                return config.highTier5Color.getRGB();
            case RLT5:
                return config.lowTier5Color.getRGB();
            default:
                return config.lowTier5Color.getRGB();
        }
    }

    // Logs the message and the throwable's localized message, not its stack trace.
    public void logError(String message, Throwable e) {
        FeatherLog.FeatherLogger.error("TierTagger", message + "; Stack: " + e.getLocalizedMessage());
    }

    // Builds a fresh list for the profile, replacing any cached one. Only rankings whose kit key
    // is known and whose peakPos is set are added.
    private void storeTierData(PlayerProfile profile) {
        List<PlayerTier> list = new CopyOnWriteArrayList<>();
        this.playerTiers.put(parseUuid(profile.uuid), list);

        for (Map.Entry<String, PlayerProfile.Ranking> entry : profile.rankings.entrySet()) {
            String key = entry.getKey();

            Kit kit = Kit.fromApiKey(key);
            if (kit == null) {
                Loggers.LOGGER.error("Missing kit for {}", key);
                continue;
            }

            PlayerProfile.Ranking ranking = entry.getValue();

            if (ranking.peakPos == null) continue;

            // Builds the tier name from flags: retired adds R, a peakPos of 0 gives H and any
            // other value L, then T and the tier number. E.g. retired, peakPos 0, tier 2 gives
            // RHT2. A tier number outside 1 to 5 finds no constant and is logged and skipped.
            String tierKey = (ranking.retired ? "R" : "");
            tierKey += (ranking.peakPos == 0 ? "H" : "L");
            tierKey += "T" + ranking.tier;

            try {
                Tier tier = Tier.valueOf(tierKey);
                list.add(new PlayerTier(kit, tier));
            } catch (IllegalArgumentException ex) {
                Loggers.LOGGER.error("Missing tier for {}", tierKey);
            }
        }

        // Sorts by Tier order, then Kit order, so index 0 holds the best tier, with active tiers
        // before retired ones.
        list.sort(PlayerTier::compareTo);
    }

    // Pairs a kit with the tier held in it; ordering is by tier, then by kit.
    public static class PlayerTier implements Comparable<PlayerTier> {
        public final Kit kit;
        public final Tier tier;

        public PlayerTier(@NotNull Kit kit, @NotNull Tier tier) {
            this.kit = kit;
            this.tier = tier;
        }

        @Override
        public int compareTo(@NotNull PlayerTier o) {
            // Enum compareTo follows declaration order, so HT1 sorts before LT1 and all active
            // tiers come before retired ones. Ties on tier are ordered by Kit declaration.
            int res = tier.compareTo(o.tier);
            if (res == 0) {
                return kit.compareTo(o.kit);
            }
            return res;
        }
    }

    // Settings the module reads on each call. SettingInfo gives each setting its key and default
    // value.
    public static class TierTaggerConfig extends ModuleConfig {
        // General
        @Order(value = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        /**
         * The default key matches MCTIERS_COM's EnumOption key.
         */
        @SettingInfo(key = "tierSource", translationKey = "feather.modules.tiertagger.tierSource", defaultValue = "mctiers.com", order = @Order(value = 1))
        public ApiSource apiSource;
        /**
         * The default key matches NOT_FOUND.
         */
        @SettingInfo(key = "showHighestTier", translationKey = "feather.modules.tiertagger.showHighestTier", defaultValue = "notFound", order = @Order(value = 2))
        public HighestTierMode highestTierMode;
        /**
         * Used for every source except SUBTIERS_NET.
         */
        @SettingInfo(key = "gameMode", translationKey = "feather.commonterm.gamemode", defaultValue = "vanilla", order = @Order(value = 3))
        @FieldMarker2
        public GameMode gameMode;
        /**
         * Used only when apiSource is SUBTIERS_NET.
         */
        @SettingInfo(key = "subtierGameMode", translationKey = "feather.modules.tiertagger.subtierGameMode", defaultValue = "minecart", order = @Order(value = 4))
        @FieldMarker2
        public SubtierGameMode subtierGameMode;
        /**
         * The key that runs the cycle action registered in onLoad.
         */
        @SettingInfo(key = "cycleGamemode", translationKey = "feather.modules.tiertagger.cycleGamemode", defaultValue = "0", order = @Order(value = 5))
        public KeyCombination cycleKeybind;

        @SettingInfo(key = "showType", translationKey = "feather.commonterm.displaytype", defaultValue = "iconWithText", order = @Order(value = 6))
        public DisplayType displayType;
        /**
         * True draws the badge beside the name and shifts the name; false draws the badge above
         * it.
         */
        @SettingInfo(key = "renderInNametag", translationKey = "feather.modules.tiertagger.renderInNametag", defaultValue = "true", order = @Order(value = 7))
        public boolean renderInNametag;
        @SettingInfo(key = "showInTablist", translationKey = "feather.modules.tiertagger.showInTablist", defaultValue = "true", order = @Order(value = 8))
        public boolean showInTablist;
        /**
         * Multiplied by 0.5 in the draws, so the effective badge scale runs from 0.025 to 0.5.
         */
        @SettingInfo(key = "tierScale", translationKey = "feather.modules.tiertagger.tierScale", defaultValue = "1", order = @Order(value = 9))
        @Range(min = 0.05, max = 1.0)
        public double tierScale;

        // Color
        @Order(value = 10)
        public ModInfo colorTitle = new ModInfo("feather.titles.color");

        /**
         * Defaults are red/green/blue triples. Retired tiers share these colours through
         * getRetiredTierColor.
         */
        @SettingInfo(key = "colorHT1", translationKey = "HT1", defaultValue = "255/0/0", order = @Order(value = 11))
        public Color highTier1Color;
        @SettingInfo(key = "colorLT1", translationKey = "LT1", defaultValue = "255/182/193", order = @Order(value = 12))
        public Color lowTier1Color;
        @SettingInfo(key = "colorHT2", translationKey = "HT2", defaultValue = "255/165/0", order = @Order(value = 13))
        public Color highTier2Color;
        @SettingInfo(key = "colorLT2", translationKey = "LT2", defaultValue = "255/228/181", order = @Order(value = 14))
        public Color lowTier2Color;
        @SettingInfo(key = "colorHT3", translationKey = "HT3", defaultValue = "218/165/32", order = @Order(value = 15))
        public Color highTier3Color;
        @SettingInfo(key = "colorLT3", translationKey = "LT3", defaultValue = "238/232/170", order = @Order(value = 16))
        public Color lowTier3Color;
        @SettingInfo(key = "colorHT4", translationKey = "HT4", defaultValue = "0/100/0", order = @Order(value = 17))
        public Color highTier4Color;
        @SettingInfo(key = "colorLT4", translationKey = "LT4", defaultValue = "144/238/144", order = @Order(value = 18))
        public Color lowTier4Color;
        @SettingInfo(key = "colorHT5", translationKey = "HT5", defaultValue = "128/128/128", order = @Order(value = 19))
        public Color highTier5Color;
        @SettingInfo(key = "colorLT5", translationKey = "LT5", defaultValue = "211/211/211", order = @Order(value = 20))
        public Color lowTier5Color;

        public TierTaggerConfig() {
        }

        /**
         * Chooses both the base URL and which endpoint fetchTier calls.
         */
        public enum ApiSource {
            @EnumOption(key = "mctiers.com", translationKey = "mctiers.com")
            MCTIERS_COM,
            @EnumOption(key = "mctiers.io", translationKey = "pvptiers.com")
            PVPTIERS_COM,
            @EnumOption(key = "subtiers.net", translationKey = "subtiers.net")
            SUBTIERS_NET,
        }

        /**
         * mainIcon turns the kit icon on; text chooses tier-name text over the trophy.
         */
        public enum DisplayType {
            @EnumOption(key = "iconWithText", translationKey = "feather.tiertagger.showtype.iconWithText")
            ICON_WITH_TEXT(true, true),
            @EnumOption(key = "icons", translationKey = "feather.cmmonterm.icons")
            ICONS(true, false),
            @EnumOption(key = "text", translationKey = "feather.cmmonterm.text")
            TEXT(false, true);

            public final boolean mainIcon;
            public final boolean text;

            DisplayType(boolean mainIcon, boolean text) {
                this.mainIcon = mainIcon;
                this.text = text;
            }
        }
    }

    // The fallback getTierFor uses when the chosen game mode has no tier.
    public enum HighestTierMode {
        @EnumOption(key = "notFound", translationKey = "feather.tiertagger.highesttier.notFound")
        NOT_FOUND,
        @EnumOption(key = "always", translationKey = "feather.commonterm.always")
        ALWAYS,
        @EnumOption(key = "never", translationKey = "feather.commonterm.never")
        NEVER
    }

    // Game modes for non-subtier sources, each with a display name and an API key that
    // Kit.fromApiKey resolves.
    public enum GameMode {
        @EnumOption(key = "vanilla", translationKey = "Vanilla")
        VANILLA("Vanilla", "vanilla"),
        @EnumOption(key = "sword", translationKey = "Sword")
        SWORD("Sword", "sword"),
        @EnumOption(key = "uhc", translationKey = "UHC")
        UHC("UHC", "uhc"),
        @EnumOption(key = "pot", translationKey = "Pot")
        POT("Pot", "pot"),
        @EnumOption(key = "nethPot", translationKey = "Netherite OP")
        NETH_POT("Netherite OP", "nethop"),
        @EnumOption(key = "smp", translationKey = "SMP")
        SMP("SMP", "smp"),
        @EnumOption(key = "axe", translationKey = "Axe")
        AXE("Axe", "axe"),
        @EnumOption(key = "mace", translationKey = "Mace")
        MACE("Mace", "mace"),
        @EnumOption(key = "elytra", translationKey = "elytra")
        Elytra("Elytra", "elytra");

        private final String apiKey;
        private final String name;

        GameMode(String name, String apiKey) {
            this.name = name;
            this.apiKey = apiKey;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Wraps around, so the last constant, Elytra, is followed by VANILLA.
         */
        public GameMode getNextGamemode() {
            GameMode[] modes = values();
            return modes[(ordinal() + 1) % modes.length];
        }

        /**
         * For PVPTIERS_COM, two modes map to other kits: NETH_POT gives NETHERITE_POT instead of
         * NETHERITE_OP, and VANILLA gives VANILLA_IO instead of VANILLA.
         */
        public Kit getKit(TierTaggerConfig.ApiSource apiSource) {
            if (apiSource == TierTaggerConfig.ApiSource.PVPTIERS_COM && this == GameMode.NETH_POT) {
                return Kit.NETHERITE_POT;
            }

            if (apiSource == TierTaggerConfig.ApiSource.PVPTIERS_COM && this == GameMode.VANILLA) {
                return Kit.VANILLA_IO;
            }

            return Kit.fromApiKey(this.apiKey);
        }
    }

    // Game modes for the subtier source, cycled separately from GameMode.
    public enum SubtierGameMode {
        @EnumOption(key = "minecart", translationKey = "Minecart")
        MINECART("Minecart", "minecart"),
        @EnumOption(key = "dia_crystal", translationKey = "Diamond Survival")
        DIA_CRYSTAL("Diamond Survival", "dia_crystal"),
        @EnumOption(key = "debuff", translationKey = "DeBuff")
        DEBUFF("DeBuff", "debuff"),
        @EnumOption(key = "elytra", translationKey = "Elytra")
        ELYTRA("Elytra", "elytra"),
        @EnumOption(key = "speed", translationKey = "Speed")
        SPEED("Speed", "speed"),
        @EnumOption(key = "creeper", translationKey = "Creeper")
        CREEPER("Creeper", "creeper"),
        @EnumOption(key = "manhunt", translationKey = "Manhunt")
        MANHUNT("Manhunt", "manhunt"),
        @EnumOption(key = "dia_smp", translationKey = "Diamond SMP")
        DIA_SMP("Diamond SMP", "dia_smp"),
        @EnumOption(key = "bow", translationKey = "Bow")
        BOW("Bow", "bow"),
        @EnumOption(key = "bed", translationKey = "Bed")
        BED("Bed", "bed"),
        @EnumOption(key = "og_vanilla", translationKey = "OG Vanilla")
        OG_VANILLA("OG Vanilla", "og_vanilla"),
        @EnumOption(key = "trident", translationKey = "Trident")
        TRIDENT("Trident", "trident");

        private final String apiKey;
        private final String name;

        SubtierGameMode(String name, String apiKey) {
            this.name = name;
            this.apiKey = apiKey;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Wraps from TRIDENT back to MINECART.
         */
        public SubtierGameMode getNextGamemode() {
            SubtierGameMode[] modes = values();
            return modes[(ordinal() + 1) % modes.length];
        }

        public Kit getKit() {
            return Kit.fromApiKey(this.apiKey);
        }
    }

    // Kits known from API ranking keys, each with a texture path built from its icon name and the
    // texture size passed to quad draws. Several kits share an icon file.
    public enum Kit {
        VANILLA("vanilla", "crystal", 32),
        VANILLA_IO("crystal", "crystal", 32),
        SWORD("sword", "sword", 32),
        UHC("uhc", "uhc", 32),
        POT("pot", "pot", 32),
        NETHERITE_POT("neth_pot", "neth", 32),
        NETHERITE_OP("nethop", "neth", 32),
        SMP("smp", "pearl", 32),
        AXE("axe", "axe", 32),
        MACE("mace", "mace", 32),
        ELYTRA("elytra", "elytra", 32),
        // Subtiers
        MINECART("minecart", "minecart", 32),
        DIA_CRYSTAL("dia_crystal", "dia_crystal", 32),
        DEBUFF("debuff", "debuff", 32),
        SPEED("speed", "speed", 32),
        CREEPER("creeper", "creeper", 32),
        MANHUNT("manhunt", "manhunt", 32),
        DIA_SMP("dia_smp", "dia_smp", 32),
        BOW("bow", "bow", 32),
        BED("bed", "bed", 32),
        OG_VANILLA("og_vanilla", "og_vanilla", 32),
        TRIDENT("trident", "trident", 32),
        ;

        /**
         * Filled once from values() when the enum is initialised; if two constants shared a key,
         * the later one would win.
         */
        private static final Map<String, Kit> API_KEY_TO_KIT_MAP = new HashMap<>();

        static {
            for (Kit kit : values()) {
                API_KEY_TO_KIT_MAP.put(kit.apiKey, kit);
            }
        }

        public final String apiKey;
        public final class_2960 iconLocation;
        public final int iconSize;

        Kit(String apiKey, String iconName, int iconSize) {
            this.apiKey = apiKey;
            this.iconLocation = Identifiers.modId("textures/gui/tier/" + iconName + ".png");
            this.iconSize = iconSize;
        }

        /**
         * Returns null for unknown keys; storeTierData logs and skips those rankings.
         */
        @Nullable
        public static Kit fromApiKey(String apiKey) {
            return API_KEY_TO_KIT_MAP.get(apiKey);
        }
    }

    // Declaration order is the sort order: HT1 first, with retired tiers after every active one.
    // storeTierData finds constants by name, so names must keep the R/H/L/T pattern.
    public enum Tier {
        HT1(false, true, 1),
        LT1(false, false, 1),
        HT2(false, true, 2),
        LT2(false, false, 2),
        HT3(false, true, 3),
        LT3(false, false, 3),
        HT4(false, true, 4),
        LT4(false, false, 4),
        HT5(false, true, 5),
        LT5(false, false, 5),

        RHT1(true, true, 1),
        RLT1(true, false, 1),
        RHT2(true, true, 2),
        RLT2(true, false, 2),
        RHT3(true, true, 3),
        RLT3(true, false, 3),
        RHT4(true, true, 4),
        RLT4(true, false, 4),
        RHT5(true, true, 5),
        RLT5(true, false, 5),
        ;

        public final boolean retired;
        public final boolean highTier;
        public final int tier;

        Tier(boolean retired, boolean highTier, int tier) {
            this.retired = retired;
            this.highTier = highTier;
            this.tier = tier;
        }
    }

}
