/*
 * Shows a player's competitive tier for a chosen kit next to their nametag and in the player list.
 * The rankings are fetched once per UUID from one of three selectable tier sources. fetchTier
 * marks a UUID pending and asks the source asynchronously, and its completion callback turns the
 * reply into KitTierPair lists, sorted best tier first and stored in pairsByUuid. The render paths
 * call fetchTier or getPair on every call, so the cache and the pending set are what keep each
 * UUID to one request. getPair picks the pair for the configured game mode, the draw helpers size
 * and colour it from the settings, and a reload that changes the source empties the cache.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import java.awt.Color;
import java.util.HashMap;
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
@ThemeBinding(primaryType = ModuleType.TIER_TAGGER,
		secondaryType = @ModuleInfo2(translationKey = "wish.modulename.tiertagger",
		iconUrl = "https://assets.modcdn.example/assets/game/mods/tiertagger.svg",
		description = "wish.moduledescription.tiertagger",
		dependencies = {}))
public class TierTagger extends ModBase<TierTagger.TierTaggerSettings> {

	private static final Logger logger = LoggerFactory2.createAllLevelLogger("TierTagger");
	// Tinted with the tier colour and drawn in place of the tier text when the display type shows
	// no text, in both the nametag and the tablist.
	public static class_2960 trophyTexture = Identifiers.wishId("textures/gui/tier/trophey.png");
	private static final ValueHolder<NametagsModule> componentKey = ModuleRegistry2.lazy(NametagsModule.class);

	// Passed as both texture size arguments when tiling the trophy in nametags; the kit icon uses
	// its own iconSize instead.
	public static int tierTextureSize = 64;
	private static final int DEFAULT_SCALE_FLAG = 1;

	// Holds fetched rankings, sorted best tier first by storeTierInfo. An empty list records a
	// lookup that found no profile: getPair yields null for it, while fetchTier still treats the
	// UUID as done. onReload empties the map only when the source changes.
	private final Map<UUID, List<KitTierPair>> pairsByUuid = new ConcurrentHashMap<>();
	// Holds UUIDs with a request in flight. fetchTier checks it before asking again, and the
	// callback removes the entry on every path except an error.
	private final Set<UUID> pendingUuids = ConcurrentHashMap.newKeySet();

	private final KeyBindHandler keyBindRegistry;
	private final NotificationManager notificationsHandler;
	private final UiActions moduleDispatcher;
	private final MinecraftGuiRenderManager uiRenderManager;

	// Records the source the cache was filled for. It stays null until initialize records it, so a
	// reload before then sees a difference and clears the cache.
	private TierSource lastTierSource = null;

	@Inject
	TierTagger(KeyBindHandler keyBindRegistry, NotificationManager notificationsHandler, UiActions moduleDispatcher, MinecraftGuiRenderManager minecraftUiRenderManager) {
		this.keyBindRegistry = keyBindRegistry;
		this.notificationsHandler = notificationsHandler;
		this.moduleDispatcher = moduleDispatcher;
		this.uiRenderManager = minecraftUiRenderManager;
	}


	// All three sources read the same TIER_API_URL debug override, so setting it redirects
	// whichever source is selected; only the fallback differs. PVPTIERS_COM, and any value other
	// than the two checked, gets the last default.
	public String getApiUrl() {
		if (config.tierSource == TierSource.MCTIERS_COM) {
			return DebugConfig.getString("TIER_API_URL", "https://mctiers.com/api");
		}
		else if (config.tierSource == TierSource.SUBTIERS_NET) {
			return DebugConfig.getString("TIER_API_URL", "https://subtiers.net/api");
		}
		else { // for PVPTIERS_COM
			return DebugConfig.getString("TIER_API_URL", "https://pvptiers.com/api");
		}
	}

    // Returns how far later nametag content must shift. It returns 0 when the module is disabled,
    // when the entity is not a class_1657, when an icon state is set or the nametag is hidden, or
    // when no pair is cached yet. On the lookup path fetchTier runs first, so a miss starts a
    // request and a later call can draw the result. When renderInNametag is off the offset is 0;
    // when it is on, the drawn offset plus 1 is returned.
    public float renderInNametag(IWorldMatrixStack matrixStack, NametagsModule nametags, @NotNull NametagsModule.NametagRenderData batchData, float additionalY, Fonts.TextRenderMode displayMode) {
        if (!isEnabled3()) {
            return 0F;
        }
        if (!(batchData.entity instanceof class_1657)) {
            return 0F;
		}
		if (batchData.iconState == null && ! batchData.hideNametag) {
			final class_1657 player = (class_1657)batchData.entity;
			this.fetchTier(player.method_5667());
			final KitTierPair pair = this.getPair(player.method_5667());
			if (pair == null) {
				return 0F;
			}
			float offset = 0F;
            // onDisplayModeChanged runs before drawing and onRenderEnd after it. The early return
            // for a missing pair happens before either call, so neither runs in that case.
            nametags.getRenderer().onDisplayModeChanged(displayMode);
			if (!config.renderInNametag) {
				// Centres the tier horizontally using getTierWidth and places it 14 units above
				// additionalY; with tierScale 1 and a text width of 12, x is -6.
				offset = this.drawNametagTier(matrixStack, nametags, batchData, pair, -this.getTierWidth(pair) / 2F, additionalY - 12F - 2F, displayMode);
			}
			else {
				// Inside the nametag the tier starts at the bubble's left edge, taken as half of
				// bubbleX and moved right by 0.5. It rises by 4 units per unit of tierScale, and 1
				// is added to the returned offset.
				final float width = batchData.bubbleX / 2F;
				offset = this.drawNametagTier(matrixStack, nametags, batchData, pair, -width + 1F - 0.5F, (float)(additionalY - 4.0 * config.tierScale), displayMode) + 1F;
			}
			nametags.getRenderer().onRenderEnd();
			return offset;
		}
		return 0;
	}

    // Draws the kit icon and then either the tier name or a tinted trophy, all inside a pushed
    // matrix scaled by half of tierScale; at tierScale 1 the 16-unit icon covers 8 units. Both
    // colours pass through applyBatchAlpha. It returns three or four space widths only when
    // renderInNametag is on, so drawing above the nametag never shifts the caller.
    private float drawNametagTier(IWorldMatrixStack matrixStack, NametagsModule nametags, NametagsModule.NametagRenderData batchData, KitTierPair pair, float x, float y, Fonts.TextRenderMode mode) {
		matrixStack.pushMatrix();
		matrixStack.translate(x, y, 0F);
		matrixStack.scale(0.5F * (float)config.tierScale, 0.5F * (float)config.tierScale, 1F);
        final PriorityBufferSource bufferSource = nametags.getRenderer().getBufferSource(mode);
        final NamedRenderType renderType = nametags.getRenderer().createRenderType("tier_kit", pair.kit.iconLocation, mode);
        bufferSource.setPriority(renderType, 900);
        class_287 kitBuilder = bufferSource.getBuffer(renderType);
		if (config.showType.mainIcon) {
			int mainIconColor = nametags.applyBatchAlpha(-1, batchData);
			ShapeRenderer2.RectDrawer.drawTiledTexture(kitBuilder, Transform.of3D(matrixStack.last()), 0F, 0F, 0F, 16F, 16F, pair.kit.iconSize, pair.kit.iconSize, mainIconColor);
		}
		final int tierTexSize = tierTextureSize;
		int tierColor = this.getTierColor(pair.tier);
		tierColor = nametags.applyBatchAlpha(tierColor, batchData);
		float offset = 0F;
		final float spaceOffset = Fonts.stringWidth(" ");
		// With a space width of 4, text after an icon gives an offset of 16, while text alone or
		// the trophy gives 12.
		if (config.showType.text) {
			offset = spaceOffset * 3.0F;
			float shiftX;
			float shiftY;
			// Next to an icon the text moves 10 right and 12 down. Without an icon it moves 4
			// right and a full text height down, so after the half-height lift at draw time its y
			// ends at half a text height.
			if (config.showType.mainIcon) {
				offset = spaceOffset * 4.0F;
				shiftX = 10F;
				shiftY = 12F;
			} else {
				shiftX = 4F;
				shiftY = Fonts.baseTextHeight();
			}
			TextRenderer.TextRenderHelper.drawStringDefaultLight(matrixStack.last(), bufferSource, pair.tier.name(), shiftX, -Fonts.baseTextHeight() / 2F + shiftY, tierColor, true, mode, 0);
		}
		else {
			offset = spaceOffset * 3.0F;
            // The trophy gets its own render type and buffer, with priority 950, separate from the
            // kit buffer. It is drawn 10 by 10 at (10, 7) and tinted with the tier colour.
            final NamedRenderType trophyRenderType = nametags.getRenderer().createRenderType("trophy", TierTagger.trophyTexture, mode);
            bufferSource.setPriority(trophyRenderType, 950);
            final class_287 trophyBuilder = bufferSource.getBuffer(trophyRenderType);
			ShapeRenderer2.RectDrawer.drawTiledTexture(trophyBuilder, Transform.of3D(matrixStack.last()), 10F, 7F, 0F, 10F, 10F, tierTexSize, tierTexSize, tierColor);
		}
		matrixStack.popMatrix();
		return config.renderInNametag ? offset : 0.0F;
	}

	@Override
	public void initialize() {
		// Registers a key handler that does nothing while the module is disabled. Otherwise it
		// advances the game mode list that matches the source: SUBTIERS_NET uses subtierGameMode
		// and the others use gameMode. It then shows a two-second toast naming the new mode. No
		// refetch is needed, because getPair picks among pairs that are already cached.
		this.keyBindRegistry.register(() -> this.config.cycleGamemode, () -> {
			if (!this.isEnabled3()) return;
			if (this.config.tierSource != TierSource.SUBTIERS_NET) {
				this.config.gameMode = this.config.gameMode.getNextGamemode();
				final Toast notification = new Toast("wish.commonterm.success", String.format(TextUtils.translate("wish.modules.tiertagger.notification.cycle"), this.config.gameMode.getName()));
				notification.setLifespan(2000L);
				this.notificationsHandler.enqueue(notification);
			}
			else {
				this.config.subtierGameMode = this.config.subtierGameMode.getNextGamemode();
				final Toast notification = new Toast("wish.commonterm.success", String.format(TextUtils.translate("wish.modules.tiertagger.notification.cycle"), this.config.subtierGameMode.getName()));
				notification.setLifespan(2000L);
				this.notificationsHandler.enqueue(notification);
			}
			ChangeCounter.increment();
			this.moduleDispatcher.reset();
		});
		// Records the starting source so that onReload clears the cache only when the
		// source really changes.
		this.lastTierSource = this.config.tierSource;
	}

	// Compares the source with the one recorded at the last change. Clearing pairsByUuid makes the
	// render paths refetch under the new source. pendingUuids is left alone, so UUIDs in flight
	// stay pending until their callback sees the changed source and frees them.
	@Override
	public void onReload() {
		super.onReload();
		if (this.config.tierSource != this.lastTierSource) {
			this.pairsByUuid.clear();
			this.lastTierSource = this.config.tierSource;
		}
		ChangeCounter.increment();
	}

	// Unlike the nametag path, this asks for a fetch only on a cache miss. resolveUuid's result is
	// read with getNow(null), so a UUID that is not yet resolved skips this call without waiting.
	public void renderTablistTier(ZLayerMatrixStack matrixStack, class_640 playerInfo, int posX, int posY, int width) {
		if (!this.isEnabled3()) return;
		if (!this.config.showInTablist) return;
		final UUID uuid = PlayerUuidResolver.resolveUuid(playerInfo).getNow(null);
		if (uuid == null) return;
		final KitTierPair pair = this.getPair(uuid);
		if (pair == null) {
			this.fetchTier(uuid);
			return;
		}
		matrixStack.pushMatrix();
		// Right-aligns the tier at 0.8 scale with a 6-unit margin: for posX 0, width 100 and a
		// tier width of 10, x is 100 - 8 - 6 = 86. y sits one unit below posY.
		matrixStack.translate(posX + width - this.getTierWidth(pair) * 0.8F - 6.0f, (float)(posY + 1));
		matrixStack.scale(0.8F, 0.8F);
		this.drawTablistTier(matrixStack, pair, 0.0f, 0.0f, 0);
		matrixStack.popMatrix();
	}

	// Mirrors drawNametagTier, but submits to the UI render manager instead of a world buffer.
	// Everything is positioned from -totalWidth/2, which matches the right alignment computed by
	// the caller.
	private void drawTablistTier(ZLayerMatrixStack matrixStack, KitTierPair pair, float x, float y, int lightmap) {
		final float totalWidth = this.getTierWidth(pair);
		matrixStack.pushMatrix();
		matrixStack.translate(x, y);
		matrixStack.scale(0.5f * (float)this.config.tierScale, 0.5f * (float)this.config.tierScale);
		if (this.config.showType.mainIcon) {
			this.drawTierIcon(matrixStack, TextureView.fromTexture(pair.kit.iconLocation), -totalWidth / 2.0f, 0.0f, 16.0f, 16.0f);
		}
		float shiftX;
		float shiftY;
		if (this.config.showType.text) {
			if (this.config.showType.mainIcon) {
				shiftX = 10.0f;
				shiftY = 12.0f;
			} else {
				shiftX = 4.0F;
				shiftY = Fonts.baseTextHeight();
			}
			this.uiRenderManager.submitText(new TextElement2(RenderStateKey.NORMAL, matrixStack.createTransform(), -totalWidth / 2.0F + shiftX, -Fonts.baseTextHeight() / 2.0F + shiftY, TextSequence.of(pair.tier.name()), Brushes.fromColorAntialiased(this.getTierColor(pair.tier))));
		}
		else {
			// Icon-only mode tints the trophy with the tier colour and places it 10 right of the
			// left edge and 7 down.
			this.drawTierIcon(matrixStack, TextureView.fromTextureTinted(trophyTexture, this.getTierColor(pair.tier)), -totalWidth / 2.0f + 10.0f, 7.0f, 10.0f, 10.0f);
		}
		matrixStack.popMatrix();
	}

	// Submits an opaque-blended rectangle filled by the given texture brush and transformed by the
	// current matrix.
	private void drawTierIcon(ZLayerMatrixStack matrixStack, TextureView brush, float x, float y, float width, float height) {
		uiRenderManager.submitRect(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), x, y, 0F, width, height, BoxStyle.BoxStyleBuilder.obtain().setBackground(brush).build()));
	}

	// Gives the width, in unscaled units, used to centre and align the tier: the tier name's
	// string width when text is shown, else 10 for the trophy, multiplied by tierScale. At
	// tierScale 0.5, icons-only gives 5.0. The kit icon is not counted.
	public float getTierWidth(KitTierPair kitTierPair) {
		int subwidth;
		if (this.config.showType.text) {
			subwidth = Fonts.stringWidth(kitTierPair.tier.name());
		}
		else {
			subwidth = 10;
		}
		return (float)((double)subwidth * this.config.tierScale);
	}

	// Starts at most one lookup per UUID: it returns when the UUID is cached or pending, and marks
	// it pending before the asynchronous call. The source is captured, so a reply that arrives
	// after the source changed is dropped and the UUID is freed for a fresh request. MCTIERS_COM
	// uses fetchProfile and the other sources use fetchRankings; both replies go through the same
	// callback.
	public void fetchTier(UUID uuid) {
		// Skip UUIDs whose upper 32 bits are all zero
		if (uuid.getMostSignificantBits() >>> 32 == 0L) return;
		if (this.pairsByUuid.containsKey(uuid)) return;
		if (this.pendingUuids.contains(uuid)) return;
		this.pendingUuids.add(uuid);
		final TierSource requestSource = this.config.tierSource;
		BiConsumer<Optional<PlayerTierProfile>, Throwable> biConsumer = (optionalTierInfo, t) -> {
			// A failed lookup stays pending, so the per-frame callers do not request it again.
			if (t != null) return;
			if (requestSource != this.config.tierSource) {
				this.pendingUuids.remove(uuid);
				return;
			}
			// An empty reply is cached as an empty list, so the UUID is not requested again until
			// the cache is cleared, and getPair returns null for it.
			if (optionalTierInfo.isEmpty()) {
				this.pairsByUuid.put(uuid, new CopyOnWriteArrayList<>());
				this.pendingUuids.remove(uuid);
				return;
			}
			final PlayerTierProfile tierInfo = optionalTierInfo.get();
			// storeTierInfo keys the list by the UUID string in the reply, parsed here, while
			// pending is cleared for the UUID that was requested.
			this.storeTierInfo(tierInfo);
			this.pendingUuids.remove(uuid);
			ChangeCounter.increment();
		};
		if (this.getConfig().tierSource == TierSource.MCTIERS_COM) {
			PlayerTierProfile.fetchProfile(uuid).whenComplete(biConsumer);
		}
		else {
			PlayerTierProfile.fetchRankings(uuid).whenComplete(biConsumer);
		}
	}

	// Tries the dashed form first; otherwise it splits the string after 16 characters and reads
	// each half as unsigned hex. A string shorter than 16 characters makes substring throw, and
	// non-hex text makes parseUnsignedLong throw NumberFormatException; both propagate out of this
	// method.
	private static UUID parseUuid(String uuid) {
		try {
			return UUID.fromString(uuid);
		}
		catch (Exception e) {
			// Fall back to the undashed 32-digit hex form
			final long mostSignificant = Long.parseUnsignedLong(uuid.substring(0, 16), 16);
			final long leastSignificant = Long.parseUnsignedLong(uuid.substring(16), 16);
			return new UUID(mostSignificant, leastSignificant);
		}
	}

	// Returns null for an unknown UUID or an empty list. ALWAYS returns the first pair, which is
	// the best tier because the lists are sorted. Otherwise it looks for the kit of the selected
	// mode, using gameMode resolved per source or subtierGameMode for SUBTIERS_NET. If that kit is
	// absent, NEVER yields null and NOT_FOUND falls back to the best pair. For a player with HT2
	// sword and LT3 pot, mode pot shows LT3, and mode axe under NOT_FOUND shows HT2 sword.
	public KitTierPair getPair(UUID uuid) {
		final List<KitTierPair> pairs = this.pairsByUuid.get(uuid);
		if (pairs == null || pairs.isEmpty()) {
			return null;
		}
		if (this.config.showHighestTier == HighestTierMode.ALWAYS) {
			return pairs.get(0);
		}
		if (this.config.tierSource != TierSource.SUBTIERS_NET) {

			final Optional<KitTierPair> gamemodePair = pairs.stream().filter(x -> x.kit == this.config.gameMode.getKit(this.config.tierSource)).findFirst();
			return gamemodePair.orElse(this.config.showHighestTier == HighestTierMode.NEVER ? null : pairs.get(0));

		}
		else {
			final Optional<KitTierPair> gamemodePair = pairs.stream().filter(x -> x.kit == this.config.subtierGameMode.getKit()).findFirst();
			return gamemodePair.orElse(((this.config.showHighestTier == HighestTierMode.NEVER) ? null : pairs.get(0)));
		}
	}

	// Maps active tiers to their configured colours. Retired tiers go to getRetiredTierColor,
	// which reuses the same ten colours, so RHT3 and HT3 look alike.
	public int getTierColor(TierLevel tier) {
		switch (tier) {
			case HT1: {
				return this.config.ht1Color.getRGB();
			}
			case LT1: {
				return this.config.lt1Color.getRGB();
			}
			case HT2: {
				return this.config.ht2Color.getRGB();
			}
			case LT2: {
				return this.config.lt2Color.getRGB();
			}
			case HT3: {
				return this.config.ht3Color.getRGB();
			}
			case LT3: {
				return this.config.lt3Color.getRGB();
			}
			case HT4: {
				return this.config.ht4Color.getRGB();
			}
			case LT4: {
				return this.config.lt4Color.getRGB();
			}
			case HT5: {
				return this.config.ht5Color.getRGB();
			}
			case LT5: {
				return this.config.lt5Color.getRGB();
			}
			default: {
				return this.getRetiredTierColor(tier);
			}
		}
	}

	// Returns LT5's colour for any value not listed; every TierLevel constant is covered by one of
	// the two switches.
	public int getRetiredTierColor(TierLevel tier) {
		switch (tier) {
			case RHT1: {
				return this.config.ht1Color.getRGB();
			}
			case RLT1: {
				return this.config.lt1Color.getRGB();
			}
			case RHT2: {
				return this.config.ht2Color.getRGB();
			}
			case RLT2: {
				return this.config.lt2Color.getRGB();
			}
			case RHT3: {
				return this.config.ht3Color.getRGB();
			}
			case RLT3: {
				return this.config.lt3Color.getRGB();
			}
			case RHT4: {
				return this.config.ht4Color.getRGB();
			}
			case RLT4: {
				return this.config.lt4Color.getRGB();
			}
			case RHT5: {
				return this.config.ht5Color.getRGB();
			}
			case RLT5: {
				return this.config.lt5Color.getRGB();
			}
			default: {
				return this.config.lt5Color.getRGB();
			}
		}
	}

	// Appends only the throwable's localized message, so no stack frames reach the log.
	public void logError(String message, Throwable t) {
		logger.error(message + "; Stack: " + t.getLocalizedMessage());
	}

	// Replaces any earlier list for the profile's UUID and registers the new list before filling
	// it. A reader in between can therefore see it partly filled or unsorted until the final sort.
	private void storeTierInfo(PlayerTierProfile tierInfo) {
		final List<KitTierPair> pairs = new CopyOnWriteArrayList<KitTierPair>();
		this.pairsByUuid.put(parseUuid(tierInfo.uuid), pairs);
		for (final Map.Entry<String, PlayerTierProfile.TierRanking> rankingEntry : tierInfo.rankings.entrySet()) {
			final String kitKey = rankingEntry.getKey();
			final Kit kit = Kit.fromApiKey(kitKey);
			// Unknown kit keys are logged and skipped.
			if (kit == null) {
				logger.error("Missing kit for {}", kitKey);
			}
			else {
				final PlayerTierProfile.TierRanking ranking = rankingEntry.getValue();
				// Rankings without a peak position are skipped without logging.
				if (ranking.peakPos == null) {
					continue;
				}
				// Builds a TierLevel name: R when retired, H when peakPos is 0 and L otherwise,
				// then T and the tier number. Retired with peakPos 0 and tier 3 gives RHT3;
				// peakPos 1 and tier 2 gives LT2. A tier outside 1 to 5 matches no constant and is
				// logged.
				final String rankString = (ranking.retired ? "R" : "") + ((ranking.peakPos == 0) ? "H" : "L") + "T" + ranking.tier;
				try {
					final TierLevel tier = TierLevel.valueOf(rankString);
					pairs.add(new KitTierPair(kit, tier));
				}
				catch (IllegalArgumentException e) {
					logger.error("Missing tier for {}", rankString);
				}
			}
		}
		// Sorts by TierLevel declaration order, so HT1 comes first and every active tier is ahead
		// of every retired one, with ties broken by Kit order. Index 0 is what getPair treats as
		// the highest tier.
		pairs.sort(KitTierPair::compareByTier);
	}

	// Each defaultValue string matches an EnumOption key or a literal of the field's type; for
	// example, notFound corresponds to HighestTierMode.NOT_FOUND. The order value fixes each
	// setting's position.
	public static class TierTaggerSettings extends ModuleConfig
	{
		@Order(value = 0)
		public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

		@SettingInfo(key = "tierSource",
				translationKey = "wish.modules.tiertagger.tierSource",
				defaultValue = "mctiers.com",
				order = @Order(value = 1))
		public TierSource tierSource;

		@SettingInfo(key = "showHighestTier",
				translationKey = "wish.modules.tiertagger.showHighestTier",
				defaultValue = "notFound",
				order = @Order(value = 2))
		public HighestTierMode showHighestTier;

		@FieldMarker2
		@SettingInfo(key = "gameMode",
				translationKey = "wish.commonterm.gamemode",
				defaultValue = "vanilla",
				order = @Order(value = 3))
		public GameMode gameMode;

		@FieldMarker2
		@SettingInfo(key = "subtierGameMode",
				translationKey = "wish.modules.tiertagger.subtierGameMode",
				defaultValue = "minecart",
				order = @Order(value = 4))
		public SubtierGameMode subtierGameMode;

		@SettingInfo(key = "cycleGamemode",
				translationKey = "wish.modules.tiertagger.cycleGamemode",
				defaultValue = "0",
				order = @Order(value = 5))
		public KeyCombo cycleGamemode;

		@SettingInfo(key = "showType",
				translationKey = "wish.commonterm.displaytype",
				defaultValue = "iconWithText",
				order = @Order(value = 6))
		public ShowType showType;

		/**
		 * When true, the tier is drawn inside the nametag bubble and reports an offset; when
		 * false, it is drawn above the nametag with no offset.
		 */
		@SettingInfo(key = "renderInNametag",
				translationKey = "wish.modules.tiertagger.renderInNametag",
				defaultValue = "true",
				order = @Order(value = 7))
		public boolean renderInNametag;

		@SettingInfo(key = "showInTablist",
				translationKey = "wish.modules.tiertagger.showInTablist",
				defaultValue = "true",
				order = @Order(value = 8))
		public boolean showInTablist;

		/**
		 * The draw code halves this value, so the actual matrix scale for tier graphics ranges
		 * from 0.025 to 0.5.
		 */
		@SettingInfo(key = "tierScale",
				translationKey = "wish.modules.tiertagger.tierScale",
				defaultValue = "1",
				order = @Order(value = 9))
		@Range(min = 0.05, max = 1.0)
		public double tierScale;

		@Order(value = 10)
		public ModDescriptor colorTitle = new ModDescriptor("wish.titles.color");

		/**
		 * Holds the HT and LT colour for each tier number; retired tiers reuse these same colours.
		 */
		@SettingInfo(key = "colorHT1",
				translationKey = "HT1",
				defaultValue = "255/0/0",
				order = @Order(value = 11))
		public Color ht1Color;

		@SettingInfo(key = "colorLT1",
				translationKey = "LT1",
				defaultValue = "255/182/193",
				order = @Order(value = 12))
		public Color lt1Color;

		@SettingInfo(key = "colorHT2",
				translationKey = "HT2",
				defaultValue = "255/165/0",
				order = @Order(value = 13))
		public Color ht2Color;

		@SettingInfo(key = "colorLT2",
				translationKey = "LT2",
				defaultValue = "255/228/181",
				order = @Order(value = 14))
		public Color lt2Color;

		@SettingInfo(key = "colorHT3",
				translationKey = "HT3",
				defaultValue = "218/165/32",
				order = @Order(value = 15))
		public Color ht3Color;

		@SettingInfo(key = "colorLT3",
				translationKey = "LT3",
				defaultValue = "238/232/170",
				order = @Order(value = 16))
		public Color lt3Color;

		@SettingInfo(key = "colorHT4",
				translationKey = "HT4",
				defaultValue = "0/100/0",
				order = @Order(value = 17))
		public Color ht4Color;

		@SettingInfo(key = "colorLT4",
				translationKey = "LT4",
				defaultValue = "144/238/144",
				order = @Order(value = 18))
		public Color lt4Color;

		@SettingInfo(key = "colorHT5",
				translationKey = "HT5",
				defaultValue = "128/128/128",
				order = @Order(value = 19))
		public Color ht5Color;

		@SettingInfo(key = "colorLT5",
				translationKey = "LT5",
				defaultValue = "211/211/211",
				order = @Order(value = 20))
		public Color lt5Color;

		/**
		 * The source selects the request call in fetchTier, the game mode list used by getPair and
		 * the key binding, and the special kit mapping for PVPTIERS_COM.
		 */
		public enum TierSource
		{
			@EnumOption(key = "mctiers.com", translationKey = "mctiers.com")
			MCTIERS_COM,
			@EnumOption(key = "mctiers.io", translationKey = "pvptiers.com")
			PVPTIERS_COM,
			@EnumOption(key = "subtiers.net", translationKey = "subtiers.net")
			SUBTIERS_NET
		}

		/**
		 * mainIcon controls the kit icon, and text chooses the tier name over the tinted trophy.
		 * So ICONS shows the kit icon plus the trophy, and TEXT shows only the name.
		 */
		public enum ShowType
		{
			@EnumOption(key = "iconWithText", translationKey = "wish.tiertagger.showtype.iconWithText")
			ICON_WITH_TEXT(true, true),
			@EnumOption(key = "icons", translationKey = "wish.cmmonterm.icons")
			ICONS(true, false),
			@EnumOption(key = "text", translationKey = "wish.cmmonterm.text")
			TEXT(false, true);

			public final boolean mainIcon;
			public final boolean text;

			ShowType(boolean mainIcon, boolean text) {
				this.mainIcon = mainIcon;
				this.text = text;
			}
		}
	}

	// Sets what getPair returns when the selected mode has no ranking for the player.
	public enum HighestTierMode
	{
		@EnumOption(key = "notFound", translationKey = "wish.tiertagger.highesttier.notFound")
		NOT_FOUND,
		@EnumOption(key = "always", translationKey = "wish.commonterm.always")
		ALWAYS,
		@EnumOption(key = "never", translationKey = "wish.commonterm.never")
		NEVER
	}

	// This mode list is used for sources other than SUBTIERS_NET. name appears in the cycle toast,
	// and apiKey resolves the Kit.
	public enum GameMode
	{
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
		 * Wraps around: Elytra, ordinal 8 of 9, gives (8 + 1) % 9 = 0, which is VANILLA.
		 */
		public GameMode getNextGamemode() {
			final GameMode[] gamemodes = values();
			final int currentIndex = this.ordinal();
			int nextIndex = (currentIndex + 1) % gamemodes.length;
			return gamemodes[nextIndex];
		}

		public Kit getKit(TierSource tierSource) {
			// pvptiers.com maps these two modes to other kits
			if ((tierSource == TierSource.PVPTIERS_COM) && (this == NETH_POT)) {
				return Kit.NETHERITE_POT;
			}
			if ((tierSource == TierSource.PVPTIERS_COM) && (this == VANILLA)) {
				return Kit.VANILLA_IO;
			}
			// Every other mode and source resolves through Kit.fromApiKey, which returns null for
			// a key with no Kit.
			return Kit.fromApiKey(this.apiKey);
		}
	}

	// This mode list is used only when the source is SUBTIERS_NET, and each apiKey has a matching
	// Kit.
	public enum SubtierGameMode
	{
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
		 * TRIDENT, ordinal 11 of 12, wraps to MINECART.
		 */
		public SubtierGameMode getNextGamemode() {
			final SubtierGameMode[] gamemodes = values();
			final int currentIndex = this.ordinal();
			int nextIndex = (currentIndex + 1) % gamemodes.length;
			return gamemodes[nextIndex];
		}

		public Kit getKit() {
			return Kit.fromApiKey(this.apiKey);
		}
	}

	// Each constant pairs the key that a source reply uses with an icon texture under
	// textures/gui/tier. Some keys share an icon: NETHERITE_POT and NETHERITE_OP both load neth.
	public enum Kit
	{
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
		TRIDENT("trident", "trident", 32);

		/**
		 * Filled in the static block, which runs after all constants exist. The keys are distinct,
		 * so no entry overwrites another.
		 */
		private static final Map<String, Kit> API_KEY_TO_KIT_MAP;
		public final String apiKey;
		public final class_2960 iconLocation;
		public final int iconSize;

		static {
			API_KEY_TO_KIT_MAP = new HashMap<String, Kit>();
			for (final Kit kit : values()) {
				Kit.API_KEY_TO_KIT_MAP.put(kit.apiKey, kit);
			}
		}

		Kit(String apiKey, String iconName, int iconSize) {
			this.apiKey = apiKey;
			this.iconLocation = Identifiers.wishId("textures/gui/tier/" + iconName + ".png");
			this.iconSize = iconSize;
		}

		@Nullable
		public static Kit fromApiKey(String key) {
			return Kit.API_KEY_TO_KIT_MAP.get(key);
		}
	}

	// Declaration order is the ranking order used by the sort. The names are what storeTierInfo
	// builds, and the fields repeat what each name encodes.
	public enum TierLevel
	{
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

		TierLevel(boolean retired, boolean highTier, int tier) {
			this.retired = retired;
			this.highTier = highTier;
			this.tier = tier;
		}
	}

	// compareTo casts its argument, so comparing with anything but a KitTierPair throws
	// ClassCastException.
	public static class KitTierPair implements Comparable
	{
		public final Kit kit;
		public final TierLevel tier;

		public KitTierPair(@NotNull Kit kit, @NotNull TierLevel tier) {
			this.kit = kit;
			this.tier = tier;
		}

		/**
		 * Orders by TierLevel ordinal, then by Kit ordinal: LT1 sword sorts before HT2 pot, and
		 * two HT3 pairs are ordered by Kit declaration.
		 */
		public int compareByTier(@NotNull KitTierPair o) {
			final int comp = this.tier.compareTo(o.tier);
			if (comp == 0) {
				return this.kit.compareTo(o.kit);
			}
			return comp;
		}

		@Override
		public int compareTo(@NotNull Object o) {
			return this.compareByTier((KitTierPair)o);
		}
	}


}
