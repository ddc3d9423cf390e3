/*
 * Shows a player's per-kit tier ranking, fetched from a selectable online tier list, as a small
 * badge above or inside Minecraft nametags and on the tab list. Render calls pass a player UUID to
 * fetchTier, which starts at most one asynchronous request per UUID; the completion handler fills
 * tierCache through cacheResponse with a sorted list of kit and tier pairs. getTier picks one
 * entry from that list according to the selected game mode and highest-tier setting, and the
 * render methods size it with getTierWidth and color it with getTierColor. tierCache and
 * pendingLookups are shared between render code and request callbacks, and onTick empties both
 * when the tier source setting changes. update2 registers a key binding that cycles the selected
 * game mode.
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

import net.selvotro.feather.TierTagger.TierTaggerSettings.TierSource;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_640;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
@ModuleDef(
        type = ModuleType.TIER_TAGGER,
        info = @ModuleMeta(
                nameKey = "feather.modulename.tiertagger",
                iconUrl = "https://assets.modcdn.example/game/mods/tiertagger.svg",
                descriptionKey = "feather.moduledescription.tiertagger",
                tags = {}
        )
)
public class TierTagger extends ToggleableModule<TierTaggerSettings> {

    private static final Logger logger = DevLog.getLogger("TierTagger");
    // Texture drawn in place of the tier text when the display type has no text; it is sampled
    // using trophySize as its full extent.
    public static class_2960 trophyTexture = IdentifierFactory.create("textures/gui/tier/trophey.png");
    // Resolved lazily on each get() so the tab list path, which receives no NametagsModule
    // argument, can still reach its renderer and render types.
    private static final ElementSupplier<NametagsModule> guiRendererKey = ElementRegistry.lazyOf(NametagsModule.class);
    // Pixel size of the trophy texture, passed as the source width and height of the trophy quad.
    public static int trophySize = 64;
    // Added to the reserved width in renderNametag's in-nametag branch.
    private static final int unusedValue = 1;
    // Separate buffer source used only by renderTierIcon for tab list drawing; renderTierIcon
    // flushes it with endBatch at the end of each call.
    private final RenderBufferSource vertexBuffers = new RenderBufferSource();

    // Player UUID to that player's kit tiers, sorted best first by cacheResponse; an empty list
    // means the lookup finished with no data, so getTier returns null and fetchTier does not ask
    // again.
    private final Map<UUID, List<KitTier>> tierCache = new ConcurrentHashMap<>();
    // UUIDs with a request in flight; fetchTier checks this set so a player seen every frame
    // triggers only one request.
    private final Set<UUID> pendingLookups = ConcurrentHashMap.newKeySet();

    private final KeyBindingHandler keybinds;
    private final NotificationsHandler notificationService;
    private final ModSyncTasks tierRefresher;
    // Source in effect when the caches were last valid; onTick compares it with the setting to
    // detect a source change.
    private TierSource lastTierSource = null;

    @Inject
    TierTagger(
            KeyBindingHandler keybinds,
            NotificationsHandler notificationService,
            ModSyncTasks tierRefresher
    ) {
        this.keybinds = keybinds;
        this.notificationService = notificationService;
        this.tierRefresher = tierRefresher;
    }

    // Picks the base endpoint for the configured source with an if-chain; PVPTIERS_COM, a null
    // source or any other value falls through to the final address.
    public String getApiUrl() {
        if (this.context.tierSource == TierSource.MCTIERS_COM) {
             return "https://mctiers.com/api";
        } else if (this.context.tierSource == TierSource.SUBTIERS_NET) {
             return "https://subtiers.net/api";
        }
        return "https://pvptiers.com/api";
    }

    // Returns the horizontal space the tier badge takes inside the nametag, or 0 when nothing is
    // drawn or the badge sits above the nametag.
    public float renderNametag(NametagsModule nametag, NametagsModule.NametagRenderState st, float y, ItemRenderUtil.RenderMode renderType) {
        if (!this.isLoaded()) return 0;

        if (!(st.entity instanceof class_1657 livingEntity)) return 0;

        // A nametag with its own render state, or one flagged to skip the team lookup, gets no
        // badge.
        if (st.renderState != null || st.skipTeamLookup) return 0;

        // Called on every frame; fetchTier returns at once for cached or pending UUIDs, so this
        // only starts a request the first time a player is seen.
        fetchTier(livingEntity.method_5667());

        KitTier tier = getTier(livingEntity.method_5667());
        if (tier == null) {
            return 0;
        }

        float stringWidth = 0;

        // The begin and end calls bracket renderTierTag, so every quad and text run it queues goes
        // into this one renderer pass.
        nametag.getRenderer().begin(renderType);
        float tierSpace;
        if (!this.context.renderInNametag) {
            // Badge above the name: centered by shifting left half its width and raised 14 units;
            // stringWidth stays 0, so the name layout does not change.
            tierSpace = renderTierTag(nametag, st, tier, -getTierWidth(tier) / 2f, y - 12f - 2f, renderType);
        } else {
            // Badge inside the name: starts at the nametag's left edge, half of st.distance left
            // of center, and is lowered by 4 times tierScale; the returned width lets the caller
            // make room for it.
            tierSpace = renderTierTag(nametag, st, tier, -(st.distance / 2) + 1 - 0.5f, (float) (y - 4.0 * this.context.tierScale), renderType);
            stringWidth = (float) (unusedValue + tierSpace);
        }

        nametag.getRenderer().end();

        return stringWidth;
    }



    // Draws one badge into the nametag renderer's buffers under a pushed, translated and scaled
    // matrix, and returns the space to reserve (3 or 4 space widths) only when renderInNametag is
    // on, else 0.
    private float renderTierTag(NametagsModule fm, NametagsModule.NametagRenderState state, KitTier kitTier, float x, float y, ItemRenderUtil.RenderMode renderType) {
        ErrorGuard.pushMatrix();

        ErrorGuard.translate(x, y, 0);
        // Halving and then applying tierScale means a scale of 1 draws the 16-unit icon as 8 units
        // on screen.
        ErrorGuard.scaleXYZ_d(0.5 * this.context.tierScale, 0.5 * this.context.tierScale, 1f);

        VertexBuffer vertexBuffer1 = fm.getRenderer().getBuffer(renderType);

        FeatherRenderType layer = fm.getRenderer().getRenderType("tier_kit", kitTier.kit.iconLocation, renderType);
        // The kit icon layer gets priority 900 and the trophy layer 950, in what setRenderType
        // receives as its ordering value.
        vertexBuffer1.setRenderType(layer, 900);
        class_287 vertexBuffer = vertexBuffer1.getBuilder(layer);

        if (context.displayType.mainIcon) {
            // -1 is opaque white; applyAlphaIfVisible adjusts its alpha from the nametag state so
            // the icon follows the nametag's visibility.
            int white = fm.applyAlphaIfVisible(-1, state);
            GuiRenderer.RectRenderer.drawRectBuffered(vertexBuffer, 0, 0, 0, 16f, 16f, kitTier.kit.iconSize, kitTier.kit.iconSize, white);
        }

        int trophySize = TierTagger.trophySize;

        int color = fm.applyAlphaIfVisible(getTierColor(kitTier.tier), state);
        float space = 0;

        float spaceWidthFeather = ItemRenderUtil.getStringWidth(" ");
        // Three space widths are reserved for text alone; with the icon drawn, four are reserved.
        // For example, a space 4 units wide yields 12 or 16.
        float renderSpaceWanted = spaceWidthFeather * 3f;
        if (context.displayType.text) {
            float x2;
            float y2;

            // With an icon, the text starts 10 units right, clear of the 16-unit icon after
            // halving; without it, the text starts 4 units in and is shifted down by one base text
            // height.
            if (context.displayType.mainIcon) {
                x2 = 10;
                y2 = 12;
                renderSpaceWanted = spaceWidthFeather * 4f;
            } else {
                x2 = 4;
                y2 = ItemRenderUtil.getBaseSize();
            }


            TextRenderer2.TextDrawer.drawDefaultLightText(vertexBuffer1, kitTier.tier.name(), x2, (-ItemRenderUtil.getBaseSize() / 2f) + y2, color, true, renderType, 0);
        } else {
            // When the display type has no text (icons only), a trophy tinted with the tier color
            // is drawn 10 units right of the kit icon instead of the tier name.
            FeatherRenderType layer2 = fm.getRenderer().getRenderType("trophy", trophyTexture, renderType);
            vertexBuffer1.setRenderType(layer2, 950);
            vertexBuffer = vertexBuffer1.getBuilder(layer2);
            GuiRenderer.RectRenderer.drawRectBuffered(vertexBuffer, 10f, 7f, 0, 10f, 10f, trophySize, trophySize, color);

        }

        // Popping restores the caller's matrix; every push in this method is paired with this pop.
        ErrorGuard.popMatrix();

        return context.renderInNametag ? renderSpaceWanted : 0;
    }





    // Registers the cycle key handler and records the current source, so onTick only reacts to
    // later source changes.
    @Override
    public void update2() {
        keybinds.addBinding(() -> this.context.cycleKeybind, () -> {
            if (!this.isLoaded()) return;
            // The subtier source keeps its own game mode list, so the key cycles whichever list
            // matches the active source.
            if (this.context.tierSource != TierSource.SUBTIERS_NET) {
                this.context.gameMode = this.context.gameMode.getNextGamemode();
                Toast notificationPopup;

                notificationPopup = new Toast("feather.commonterm.success", String.format(TextUtil2.translate("feather.modules.tiertagger.notification.cycle"), this.context.gameMode.getName()));

                // The toast is shown for 2000 ms and names the newly selected mode.
                notificationPopup.setDisplayDuration(2000L);
                this.notificationService.enqueue(notificationPopup);

            } else {
                this.context.subtierGameMode = this.context.subtierGameMode.getNextGamemode();
                Toast notificationPopup;

                notificationPopup = new Toast("feather.commonterm.success", String.format(TextUtil2.translate("feather.modules.tiertagger.notification.cycle"), this.context.subtierGameMode.getName()));

                notificationPopup.setDisplayDuration(2000L);
                this.notificationService.enqueue(notificationPopup);
            }

            // Syncs the mod configuration so the changed game mode setting is kept after the
            // toast.
            tierRefresher.syncModConfigs();


        });
        lastTierSource = this.context.tierSource;
    }

    @Override
    public void onTick() {
        super.onTick();
        // On a source switch, cached tiers and pending lookups from the old source are dropped, so
        // players are fetched again from the new one.
        if (this.context.tierSource != lastTierSource) {
            tierCache.clear();
            pendingLookups.clear();
            lastTierSource = this.context.tierSource;
        }
    }

    // Draws a player's tier at the right end of a tab list row; unlike renderNametag, it only
    // calls fetchTier when no tier is available yet.
    public void renderTablistTier(class_640 entry, int x, int y, int width) {

        if (!this.isLoaded()) return;

        if (!this.context.showInTablist) {
            return;
        }

        // The cache is keyed by the UUID taken from the tab entry's method_2966 profile.
        UUID gameProfile = entry.method_2966().id();

        KitTier kitTier = getTier(gameProfile);
        if (kitTier == null) {
            fetchTier(gameProfile);
            return;
        }

        ErrorGuard.pushMatrix();

        // Right-aligns the badge: its width after the 0.8 scale plus a 6-unit margin is subtracted
        // from the row's right edge. For example, width 100 and a badge 10 wide put it at x + 86.
        // A z of 100 places it at depth 100.
        ErrorGuard.translateDouble(x + width - (double)getTierWidth(kitTier) * 0.8 - 6, y + 1, 100.0);
        ErrorGuard.scaleXYZ(0.8f, 0.8f, 1);
        renderTierIcon(kitTier, 0, 0, 0);

        ErrorGuard.popMatrix();
    }

    // Draws a badge centered on x, y into vertexBuffers, using the nametag module's render types,
    // and flushes it with endBatch before returning.
    private void renderTierIcon(KitTier kitTier, float x, float y, int textureId) {
        VertexEmitter.bindTexture(textureId);
        float nameWidth = getTierWidth(kitTier);

        ErrorGuard.pushMatrix();

        ErrorGuard.translate(x, y, 0);
        ErrorGuard.scaleXYZ_d(0.5 * this.context.tierScale, 0.5 * this.context.tierScale, 1f);

        NametagsModule nt = guiRendererKey.get();

        FeatherRenderType layer = nt.getRenderer().getRenderType("tier_kit", kitTier.kit.iconLocation, ItemRenderUtil.RenderMode.NORMAL);
        class_287 bufferBuilder = vertexBuffers.getBuffer3(layer);


        if (context.displayType.mainIcon) {
            GuiRenderer.RectRenderer.drawRectBufferedShaded(bufferBuilder, -nameWidth / 2, 0, 16f, 16f, 0, 0, kitTier.kit.iconSize, kitTier.kit.iconSize, kitTier.kit.iconSize, kitTier.kit.iconSize, 0xFFFFFFFF);
        }


        // Moves the text or trophy a tenth of a unit in z so it sits on a separate depth from the
        // kit icon drawn just before.
        ErrorGuard.translateDouble(0, 0, 0.1);


        int color = getTierColor(kitTier.tier);
        if (context.displayType.text) {
            float x2;
            float y2;
            if (context.displayType.mainIcon) {
                x2 = 10;
                y2 = 12;
            } else {
                x2 = 4;
                y2 = ItemRenderUtil.getBaseSize();
            }
            TextRenderer2.TextDrawer.drawDefaultLightText(vertexBuffers, kitTier.tier.name(), -nameWidth / 2 + x2, (-ItemRenderUtil.getBaseSize() / 2f) + y2, color, true, ItemRenderUtil.RenderMode.NORMAL, 0);
        } else {
            FeatherRenderType layer2 = nt.getRenderer().getRenderType("trophy", trophyTexture, ItemRenderUtil.RenderMode.NORMAL);
            bufferBuilder = vertexBuffers.getBuffer3(layer2);
            GuiRenderer.RectRenderer.drawRectBufferedShaded(bufferBuilder, -nameWidth / 2 + 10f, 7f, 10f, 10f, 0, 0, trophySize, trophySize, trophySize, trophySize, color);
        }



        ErrorGuard.popMatrix();
        // Flushes everything queued in vertexBuffers during this call, so each tab entry draws
        // immediately.
        vertexBuffers.endBatch();

    }

    // Width of the tier part only, already multiplied by tierScale: the string width of a name
    // such as "HT1" in text modes, or a fixed 10 for the trophy. For example, ICONS at scale 0.5
    // gives 5.
    public float getTierWidth(KitTier kitTier) {
        int tierWidth = this.context.displayType.text ? ItemRenderUtil.getStringWidth(kitTier.tier.name()) : 10;
        return (float) (tierWidth * this.context.tierScale);
    }

    // Starts at most one asynchronous lookup per UUID at a time; the result lands in tierCache
    // through the handler below.
    public void fetchTier(UUID playerUUID) {
        // UUIDs whose upper 32 bits are all zero are not looked up.
        if (playerUUID.getMostSignificantBits() >>> 32 == 0) return;
        if (tierCache.containsKey(playerUUID)) return;
        if (pendingLookups.contains(playerUUID)) return;
        pendingLookups.add(playerUUID);


        // Captured so the handler can discard a reply that arrives after the tier source setting
        // has changed.
        TierSource requestSource = this.getContext().tierSource;
        BiConsumer<Optional<TierResponse>, Throwable> handler = (optionalResponse, ex) -> {
            if (requestSource != this.getContext().tierSource) return;
            if (ex != null) return;
            // An empty reply stores an empty list, so the player counts as looked up and is not
            // requested again.
            if (optionalResponse.isEmpty()) {
                tierCache.put(playerUUID, new CopyOnWriteArrayList<>());
                pendingLookups.remove(playerUUID);
                return;
            }

            cacheResponse(optionalResponse.get());
            pendingLookups.remove(playerUUID);
        };

        // Only MCTIERS_COM uses fetchMctiers; every other source value goes to fetchPvptiers.
        if (this.getContext().tierSource == TierSource.MCTIERS_COM) {
            TierResponse.fetchMctiers(playerUUID).whenComplete(handler);
        } else {
            TierResponse.fetchPvptiers(playerUUID).whenComplete(handler);
        }
    }

    // Parses a UUID either in dashed form or as 32 hex digits with no dashes; in the second form
    // the first 16 digits become the most significant bits and the rest the least significant
    // bits.
    private static UUID getUUID(String uuidText) {
        UUID uuid;
        try {
            uuid = UUID.fromString(uuidText);
        } catch (Exception e) {
            // UUIDs with no separator
            long mostSignificantBits = Long.parseUnsignedLong(uuidText.substring(0, 16), 16);
            long leastSignificantBits = Long.parseUnsignedLong(uuidText.substring(16), 16);
            uuid = new UUID(mostSignificantBits, leastSignificantBits);
        }
        return uuid;
    }

    // Picks one tier for display, or null when the player has no cached tiers. ALWAYS returns the
    // best tier; NOT_FOUND returns the tier for the selected game mode's kit, else the best; NEVER
    // returns that kit's tier or null.
    public KitTier getTier(UUID playerUUID) {
        List<KitTier> kitTiers = tierCache.get(playerUUID);
        if (kitTiers == null || kitTiers.isEmpty()) return null;

        // Index 0 is the best tier because cacheResponse sorts each list with KitTier.compareTo.
        if (this.context.highestTierMode == HighestTierMode.ALWAYS) return kitTiers.get(0);

        if (this.context.tierSource != TierSource.SUBTIERS_NET) {
            // The same game mode can map to a different kit depending on the source, so the kit is
            // resolved with the source in hand.
            Kit gamemodeKit = this.context.gameMode.getKit(this.context.tierSource);
            // Kits are enum constants, so == matches the exact kit; findFirst takes the earliest
            // entry for that kit in sorted order.
            return kitTiers
                    .stream()
                    .filter(it -> it.kit == gamemodeKit)
                    .findFirst()
                    .orElse(this.context.highestTierMode == HighestTierMode.NEVER ? null : kitTiers.get(0));
        }
        Kit gamemodeKit = this.context.subtierGameMode.getKit();
        return kitTiers
                .stream()
                .filter(it -> it.kit == gamemodeKit)
                .findFirst()
                .orElse(this.context.highestTierMode == HighestTierMode.NEVER ? null : kitTiers.get(0));

    }

    // Live tiers map to their configured colors; any other tier is looked up by
    // getRetiredTierColor.
    public int getTierColor(Tier tier) {
        switch (tier) {
            case HT1: return this.context.highTier1Color.getRGB();
            case LT1: return this.context.lowTier1Color.getRGB();
            case HT2: return this.context.highTier2Color.getRGB();
            case LT2: return this.context.lowTier2Color.getRGB();
            case HT3: return this.context.highTier3Color.getRGB();
            case LT3: return this.context.lowTier3Color.getRGB();
            case HT4: return this.context.highTier4Color.getRGB();
            case LT4: return this.context.lowTier4Color.getRGB();
            case HT5: return this.context.highTier5Color.getRGB();
            case LT5: return this.context.lowTier5Color.getRGB();
            default: return getRetiredTierColor(tier);
        }
    }

    // Retired tiers reuse the color of the matching live tier, for example RHT2 uses the HT2
    // color; any tier not matched falls back to the LT5 color.
    public int getRetiredTierColor(Tier tier) {
        switch (tier) {
            case RHT1: return this.context.highTier1Color.getRGB();
            case RLT1: return this.context.lowTier1Color.getRGB();
            case RHT2: return this.context.highTier2Color.getRGB();
            case RLT2: return this.context.lowTier2Color.getRGB();
            case RHT3: return this.context.highTier3Color.getRGB();
            case RLT3: return this.context.lowTier3Color.getRGB();
            case RHT4: return this.context.highTier4Color.getRGB();
            case RLT4: return this.context.lowTier4Color.getRGB();
            case RHT5: return this.context.highTier5Color.getRGB();
            case RLT5: return this.context.lowTier5Color.getRGB();
        }
        return this.context.lowTier5Color.getRGB();
    }

    public void logError(String message, Throwable reason) {
        // Only the throwable's localized message is appended, so no stack frames are logged; a
        // null reason throws a NullPointerException here.
        logger.error(message + "; Stack: " + reason.getLocalizedMessage());
    }

    // Builds the sorted tier list for one reply and stores it under the UUID in the reply, which
    // getUUID parses in either dashed or plain hex form.
    private void cacheResponse(TierResponse response) {
        List<KitTier> kitTiers = new CopyOnWriteArrayList<>();
        // The list goes into the cache before it is filled; CopyOnWriteArrayList lets render code
        // iterate it while entries are added and sorted.
        this.tierCache.put(getUUID(response.uuid), kitTiers);
        for (Map.Entry<String, TierResponse.TierEntry> entry : response.kits.entrySet()) {
            String kitName = entry.getKey();
            Kit kit = Kit.fromApiKey(kitName);
            if (kit == null) {
                logger.error("Missing kit for {}", kitName);
                continue;
            }
            TierResponse.TierEntry tierEntry = entry.getValue();
            // Entries with no highFlag carry no usable tier and are skipped without logging.
            if (tierEntry.highFlag == null) {
                continue;
            }
            // Builds the enum name from the reply. For example, retired with highFlag 0 and tier 2
            // gives "RHT2"; any non-zero highFlag gives "L". A tier of 6 gives "HT6", which
            // valueOf rejects.
            String tierName = (tierEntry.retired ? "R" : "") + (tierEntry.highFlag == 0 ? "H" : "L") + "T" + tierEntry.tier;
            try {
                Tier tier = Tier.valueOf(tierName);
                kitTiers.add(new KitTier(kit, tier));
            } catch (IllegalArgumentException ignored) {
                logger.error("Missing tier for {}", tierName);
            }
        }
        // Sorting by Tier ordinal and then Kit ordinal places the best tier first, as getTier
        // relies on.
        kitTiers.sort(KitTier::compareTo);
    }

    public static class TierTaggerSettings extends ModuleConfig {
        @Order(0)
        public NamedEntry generalSection = new NamedEntry("feather.titles.general");

        @Setting(key = "tierSource", nameKey = "feather.modules.tiertagger.tierSource", defaultValue = "mctiers.com", order = @Order(1))
        public TierSource tierSource;

        @Setting(key = "showHighestTier", nameKey = "feather.modules.tiertagger.showHighestTier", defaultValue = "notFound", order = @Order(2))
        public HighestTierMode highestTierMode;

        @Setting(key = "gameMode", nameKey = "feather.commonterm.gamemode", defaultValue = "vanilla", order = @Order(3))
        @Dropdown
        public GameMode gameMode;

        @Setting(key = "subtierGameMode", nameKey = "feather.modules.tiertagger.subtierGameMode", defaultValue = "minecart", order = @Order(4))
        @Dropdown
        public SubtierGameMode subtierGameMode;

        @Setting(key = "cycleGamemode", nameKey = "feather.modules.tiertagger.cycleGamemode", defaultValue = "0", order = @Order(5))
        public KeyBinding cycleKeybind;

        @Setting(key = "showType", nameKey = "feather.commonterm.displaytype", defaultValue = "iconWithText", order = @Order(6))
        public DisplayType displayType;

        @Setting(key = "renderInNametag", nameKey = "feather.modules.tiertagger.renderInNametag", defaultValue = "true", order = @Order(7))
        public boolean renderInNametag;

        @Setting(key = "showInTablist", nameKey = "feather.modules.tiertagger.showInTablist", defaultValue = "true", order = @Order(8))
        public boolean showInTablist;

        /**
         * Multiplies badge size and the widths from getTierWidth; kept between 0.05 and 1.0.
         */
        @Setting(key = "tierScale", nameKey = "feather.modules.tiertagger.tierScale", defaultValue = "1", order = @Order(9))
        @Range(min = 0.05, max = 1.0)
        public double tierScale;

        @Order(10)
        public NamedEntry colorSection = new NamedEntry("feather.titles.color");

        @Setting(key = "colorHT1", nameKey = "HT1", defaultValue = "255/0/0", order = @Order(11))
        public Color highTier1Color;

        @Setting(key = "colorLT1", nameKey = "LT1", defaultValue = "255/182/193", order = @Order(12))
        public Color lowTier1Color;

        @Setting(key = "colorHT2", nameKey = "HT2", defaultValue = "255/165/0", order = @Order(13))
        public Color highTier2Color;

        @Setting(key = "colorLT2", nameKey = "LT2", defaultValue = "255/228/181", order = @Order(14))
        public Color lowTier2Color;

        @Setting(key = "colorHT3", nameKey = "HT3", defaultValue = "218/165/32", order = @Order(15))
        public Color highTier3Color;

        @Setting(key = "colorLT3", nameKey = "LT3", defaultValue = "238/232/170", order = @Order(16))
        public Color lowTier3Color;

        @Setting(key = "colorHT4", nameKey = "HT4", defaultValue = "0/100/0", order = @Order(17))
        public Color highTier4Color;

        @Setting(key = "colorLT4", nameKey = "LT4", defaultValue = "144/238/144", order = @Order(18))
        public Color lowTier4Color;

        @Setting(key = "colorHT5", nameKey = "HT5", defaultValue = "128/128/128", order = @Order(19))
        public Color highTier5Color;

        @Setting(key = "colorLT5", nameKey = "LT5", defaultValue = "211/211/211", order = @Order(20))
        public Color lowTier5Color;

        public enum TierSource {
            @Option(key = "mctiers.com", nameKey = "mctiers.com") MCTIERS_COM,
            /**
             * The stored key differs from the displayed name; saved configs match on the key.
             */
            @Option(key = "mctiers.io", nameKey = "pvptiers.com") PVPTIERS_COM,
            @Option(key = "subtiers.net", nameKey = "subtiers.net") SUBTIERS_NET,

        }

        /**
         * mainIcon draws the kit icon; text draws the tier name, and without it a trophy is drawn
         * instead.
         */
        public enum DisplayType {
            @Option(key = "iconWithText", nameKey = "feather.tiertagger.showtype.iconWithText")
            ICON_WITH_TEXT(true, true),
            @Option(key = "icons", nameKey = "feather.cmmonterm.icons")
            ICONS(true, false),
            @Option(key = "text", nameKey = "feather.cmmonterm.text")
            TEXT(false, true),;

            public final boolean mainIcon;
            public final boolean text;

            DisplayType(boolean mainIcon, boolean text) {
                this.mainIcon = mainIcon;
                this.text = text;
            }
        }
    }

    // Controls getTier's fallback when the player has no tier for the selected game mode's kit, as
    // well as the ALWAYS override.
    public enum HighestTierMode {
        @Option(key = "notFound", nameKey = "feather.tiertagger.highesttier.notFound")
        NOT_FOUND,
        @Option(key = "always", nameKey = "feather.commonterm.always")
        ALWAYS,
        @Option(key = "never", nameKey = "feather.commonterm.never")
        NEVER,
    }

    public enum GameMode {
        @Option(key = "vanilla", nameKey = "Vanilla")
        VANILLA("Vanilla", "vanilla"),
        @Option(key = "sword", nameKey = "Sword")
        SWORD("Sword", "sword"),
        @Option(key = "uhc", nameKey = "UHC")
        UHC("UHC", "uhc"),
        @Option(key = "pot", nameKey = "Pot")
        POT("Pot", "pot"),
        @Option(key = "nethPot", nameKey = "Netherite OP")
        NETH_POT("Netherite OP", "nethop"),
        @Option(key = "smp", nameKey = "SMP")
        SMP("SMP", "smp"),
        @Option(key = "axe", nameKey = "Axe")
        AXE("Axe", "axe"),
        @Option(key = "mace", nameKey = "Mace")
        MACE("Mace", "mace"),
        @Option(key = "elytra", nameKey = "elytra")
        Elytra("Elytra", "elytra");

        private final String name;
        private final String apiKey;

        GameMode(String name, String apiKey) {
            this.name = name;
            this.apiKey = apiKey;
        }

        public String getName() {
            return name;
        }

        /**
         * Cycles through the declared order and wraps from the last constant to the first: Elytra,
         * ordinal 8 of 9, gives (8 + 1) % 9 = 0, VANILLA.
         */
        public GameMode getNextGamemode() {
            GameMode[] nextMode = GameMode.values();
            return nextMode[(this.ordinal() + 1) % nextMode.length];
        }

        /**
         * On PVPTIERS_COM, NETH_POT and VANILLA map to the kits with apiKey "neth_pot" and
         * "crystal"; every other case goes through fromApiKey with this mode's apiKey, so NETH_POT
         * elsewhere resolves to NETHERITE_OP.
         */
        public Kit getKit(TierSource tierSource) {
            if (tierSource == TierSource.PVPTIERS_COM && this == NETH_POT) return Kit.NETHERITE_POT;
            if (tierSource == TierSource.PVPTIERS_COM && this == VANILLA) return Kit.VANILLA_IO;
            return Kit.fromApiKey(apiKey);
        }
    }

    // Game modes used when the source is SUBTIERS_NET, cycled and resolved separately from
    // GameMode.
    public enum SubtierGameMode {
        @Option(key = "minecart", nameKey = "Minecart")
        MINECART("Minecart", "minecart"),
        @Option(key = "dia_crystal", nameKey = "Diamond Survival")
        DIA_CRYSTAL("Diamond Survival", "dia_crystal"),
        @Option(key = "debuff", nameKey = "DeBuff")
        DEBUFF("DeBuff", "debuff"),
        @Option(key = "elytra", nameKey = "Elytra")
        ELYTRA("Elytra", "elytra"),
        @Option(key = "speed", nameKey = "Speed")
        SPEED("Speed", "speed"),
        @Option(key = "creeper", nameKey = "Creeper")
        CREEPER("Creeper", "creeper"),
        @Option(key = "manhunt", nameKey = "Manhunt")
        MANHUNT("Manhunt", "manhunt"),
        @Option(key = "dia_smp", nameKey = "Diamond SMP")
        DIA_SMP("Diamond SMP", "dia_smp"),
        @Option(key = "bow", nameKey = "Bow")
        BOW("Bow", "bow"),
        @Option(key = "bed", nameKey = "Bed")
        BED("Bed", "bed"),
        @Option(key = "og_vanilla", nameKey = "OG Vanilla")
        OG_VANILLA("OG Vanilla", "og_vanilla"),
        @Option(key = "trident", nameKey = "Trident")
        TRIDENT("Trident", "trident"),;

        private final String name;
        private final String apiKey;

        SubtierGameMode(String name, String apiKey) {
            this.name = name;
            this.apiKey = apiKey;
        }

        public String getName() {
            return name;
        }

        /**
         * Wraps like GameMode.getNextGamemode: TRIDENT, the last of 12, returns MINECART.
         */
        public SubtierGameMode getNextGamemode() {
            SubtierGameMode[] nextMode = SubtierGameMode.values();
            return nextMode[(this.ordinal() + 1) % nextMode.length];
        }

        public Kit getKit() {
            return Kit.fromApiKey(this.apiKey);
        }
    }

    // Each kit has the key used in replies, an icon texture built from its icon name, and the icon
    // texture size used as the quad's source extent; declaration order breaks ties when sorting
    // KitTier.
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
         * Filled once in the static block; each apiKey is distinct, so no kit overwrites another.
         */
        private static final Map<String, Kit> API_KEY_TO_KIT_MAP = new HashMap<>();
        public final String apiKey;
        public final class_2960 iconLocation;
        public final int iconSize;

        static {
            for (Kit kit : Kit.values()) {
                API_KEY_TO_KIT_MAP.put(kit.apiKey, kit);
            }
        }

        Kit(String apiKey, String iconName, int size) {
            this.apiKey = apiKey;
            this.iconLocation = IdentifierFactory.create("textures/gui/tier/" + iconName + ".png");
            this.iconSize = size;
        }

        /**
         * Returns null for a key no kit declares; cacheResponse logs and skips such kits.
         */
        public static @Nullable Kit fromApiKey(String apiKey) {
            return API_KEY_TO_KIT_MAP.get(apiKey);
        }
    }

    // Declaration order is the ranking used for sorting: HT1 first and LT5 last among live tiers,
    // with every retired tier after every live one.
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
        RLT5(true, false, 5);

        public final boolean retired;
        public final boolean highTier;
        public final int tier;

        Tier(boolean retired, boolean highTier, int tier) {
            this.retired = retired;
            this.highTier = highTier;
            this.tier = tier;
        }
    }

    // A kit paired with the tier held in it; instances are immutable.
    public static class KitTier implements Comparable<KitTier> {

        public final Kit kit;
        public final Tier tier;

        public KitTier(@NotNull Kit kit, @NotNull Tier tier) {
            this.kit = kit;
            this.tier = tier;
        }

        /**
         * Orders by Tier ordinal, then by Kit ordinal. For example, LT2 sword sorts before HT3
         * uhc, and two HT1 entries fall back to kit declaration order.
         */
        @Override
        public int compareTo(@NotNull KitTier other) {
            int tierComparison = this.tier.compareTo(other.tier);
            if (tierComparison == 0) {
                return this.kit.compareTo(other.kit);
            }
            return tierComparison;
        }
    }

}
