/*
 * Picks and drives cosmetic renderers for a player's first-person arm and for shields. Two
 * adapters are registered by class at construction. findRenderer asks each adapter in turn whether
 * it accepts a cosmetic, and caches the first renderer it gets, with that adapter and the
 * cosmetic, under the cosmetic's slug. The render and check methods look up the player's cosmetic
 * through CosmeticsTextureManager, call findRenderer, and only then read handlersBySlug, which
 * only a successful findRenderer fills. This class never removes cached entries.
 */
package net.selvotro.feather;

import com.google.common.collect.Maps;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5498;
import net.minecraft.class_742;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Injectable(eager = true)
@Singleton
public class HandRenderManager {

    /**
     * The render and check paths look up the player's cosmetic per type here, and
     * shouldRenderShield also loads the atlas sprite through it.
     */
    private final CosmeticsTextureManager itemResolver;
    /**
     * Only getSettings().firstPerson is read, in the two shield checks.
     */
    private final CosmeticModule config;
    @Inject
    public HandRenderManager(
        CosmeticsTextureManager itemResolver,
        CosmeticModule config
    ) {
        this.itemResolver = itemResolver;
        this.config = config;
        // Field initializers run before this body, so handlersByClass already exists. Each adapter
        // is keyed by its own class, and registering the same class again would replace the
        // earlier adapter.
        register(DefaultCosmeticRenderer.class, new DefaultCosmeticRenderer());
        register(CosmeticItemRenderer.class, new CosmeticItemRenderer());
    }

    /**
     * findRenderer fills these three maps together for a slug, so a slug with a renderer also has
     * its adapter and its cosmetic stored.
     */
    private final Map<String, PlayerLayer> renderersBySlug = new Object2ObjectArrayMap<>();
    private final Map<String, PlayerModelAdapter<?, ?>> handlersBySlug = new Object2ObjectArrayMap<>();
    private final Map<String, Cosmetic> modelsBySlug = new Object2ObjectArrayMap<>();
    /**
     * findRenderer tries the adapters in this HashMap's iteration order.
     */
    private final Map<Class<? extends PlayerModelAdapter<?, ?>>, PlayerModelAdapter<?, ?>> handlersByClass = Maps.newHashMap();

    /**
     * Returns null for a null cosmetic, or when no adapter both accepts it and yields a renderer.
     * Misses are not cached, so an unmatched cosmetic is searched again on every call. Example: if
     * both registered adapters accept a cosmetic, the one reached first in handlersByClass wins
     * and is then reused for that slug.
     */
    @Nullable
    public PlayerLayer findRenderer(Cosmetic cosmetic) {
        if (cosmetic == null) {
            return null;
        }

        // Only non-null renderers are stored, so a present key never maps to null. Lookup is by
        // slug alone, so another Cosmetic object with the same slug gets the renderer cached for
        // the first one.
        if (renderersBySlug.containsKey(cosmetic.getSlug())) {
            return renderersBySlug.get(cosmetic.getSlug());
        }

        // Try to lazily resolve an applicable handler from the types we support
        for (PlayerModelAdapter<?, ?> handler : handlersByClass.values()) {
            if (handler.isVisible(cosmetic)) {
                PlayerLayer renderer = handler.getRenderer(cosmetic);
                if (renderer != null) {
                    // The render methods later fetch the adapter from handlersBySlug and rely on
                    // this write.
                    renderersBySlug.put(cosmetic.getSlug(), renderer);
                    handlersBySlug.put(cosmetic.getSlug(), handler);
                    modelsBySlug.put(cosmetic.getSlug(), cosmetic);

                    return renderer;
                }
            }
        }

        return null;
    }

    /**
     * The generics make the class key and the adapter instance agree on renderer and model types.
     */
    private <TModelRenderer extends PlayerLayer, TModel extends ModelSource> void register(
        Class<? extends PlayerModelAdapter<TModelRenderer, TModel>> type,
        PlayerModelAdapter<TModelRenderer, TModel> handler
    ) {
        handlersByClass.put(type, handler);
    }
    /**
     * Does nothing when the player has no ARM cosmetic, when its icon's shouldRender refuses this
     * player, or when no ready renderer exists. The player is cast to PlayerCloakAccess for the
     * lookup, so it must implement that interface.
     */
    public void renderFirstPersonHand(class_742 player, float tickDelta, int light, class_4587 matrices, class_4597 vertexConsumers, class_1268 hand, float equipProgress, float swingProgress, boolean mainHand) {
        Cosmetic cosmetic = itemResolver.findCosmetic((PlayerCloakAccess) player, Cosmetic.CosmeticType.ARM);
        PlayerLayer renderer = findRenderer(cosmetic);

        // if failed to find an applicable render, or it's not ready to render, return early
        if (
            cosmetic == null
                || !cosmetic.getIcon().shouldRender(player)
                || renderer == null
                || !renderer.isReady()
        ) {
            return;
        }

        Profiler.insertNotification("Rendering first person hand");
        // Non-null here, because findRenderer returned a renderer and so cached this adapter under
        // the same slug.
        PlayerModelAdapter<?, ?> handler = handlersBySlug.get(cosmetic.getSlug());
        handler.renderArm(player, renderer, tickDelta, light, matrices, vertexConsumers, hand, equipProgress, swingProgress, mainHand);
    }

    /**
     * True only when the player has a SHIELDS cosmetic, a ready renderer for it and a loaded atlas
     * sprite. It returns false first when the player is class_310.method_1551().field_1724,
     * method_31044() is class_5498.field_26664, and firstPerson is off.
     */
    public boolean shouldRenderShield(PlayerCloakAccess player) {
        if (class_310.method_1551().field_1724 == player && class_310.method_1551().field_1690.method_31044() == class_5498.field_26664 && !config.getSettings().firstPerson) {
            return false;
        }
        Cosmetic cosmetic = itemResolver.findCosmetic(player, Cosmetic.CosmeticType.SHIELDS);

        if (cosmetic == null) {
            return false;
        }
        PlayerLayer renderer = findRenderer(cosmetic);
        if (renderer == null || !renderer.isReady()) {
            return false;
        }

        // If filled, renderable
        AtlasSprite atlasSprite = itemResolver
                .getOrLoadAtlas(new TextureKey(cosmetic));
        return atlasSprite != null;
    }

    /**
     * Uses the same gate and lookup as shouldRenderShield, but a non-null textureKey replaces the
     * player's cosmetic with textureKey.texture, and the atlas sprite is not checked here. Returns
     * false on any early exit, otherwise whatever the adapter's renderItem returns.
     */
    public boolean renderShield(
            PlayerCloakAccess player,
            class_4587 matrices,
            class_804 transform,
            @NotNull class_4597 bufferSource,
            class_811 arm,
            boolean bl,
            int light,
            @Nullable TextureKey textureKey
    ) {
        if (class_310.method_1551().field_1724 == player && class_310.method_1551().field_1690.method_31044() == class_5498.field_26664 && !config.getSettings().firstPerson) {
            return false;
        }
        Cosmetic cosmetic = itemResolver.findCosmetic(player, Cosmetic.CosmeticType.SHIELDS);
        if (textureKey != null) {
            cosmetic = textureKey.texture;
        }

        if (cosmetic == null) {
            return false;
        }

        PlayerLayer renderer = findRenderer(cosmetic);
        if (renderer == null || !renderer.isReady()) {
            return false;
        }

        Profiler.insertNotification("Rendering shield");
        // This is the adapter that the findRenderer call above cached for the slug. textureKey,
        // which may be null, is passed on to renderItem.
        PlayerModelAdapter<?, ?> handler = handlersBySlug.get(cosmetic.getSlug());
        return handler.renderItem(renderer, player, matrices, transform, bufferSource, arm, bl, light, textureKey);
    }

    /**
     * The cheap part check runs first, and only then is the active slot fetched. With no
     * PoseConfig, the part decides by slot itself; otherwise PoseConfig.isVisibleFor decides.
     */
    private boolean shouldRenderSlot(PoseConfig poseConfig, class_742 player, Cosmetic.CosmeticType part) {
        if (!part.shouldRender(player)) {
            return false;
        }

        int activeSlot = SlotTracker.INSTANCE.getActiveSlot(player);

        if (poseConfig == null) {
            return part.shouldRender(player, activeSlot);
        }
        return PoseConfig.isVisibleFor(poseConfig, player, activeSlot, part);
    }

    /**
     * Returns the live cache map, not a copy, so changes made by callers affect findRenderer.
     */
    public Map<String, PlayerLayer> getRenderers() {
        return this.renderersBySlug;
    }

    public Map<String, Cosmetic> getModels() {
        return this.modelsBySlug;
    }

    /**
     * Calls findRenderer only to fill handlersBySlug. The result is true only when the adapter
     * picked is a CosmeticItemRenderer; it is false for null or when no adapter matched.
     */
    public boolean isSpecialRenderer(Cosmetic cosmetic) {
        if (cosmetic == null) {
            return false;
        }
        findRenderer(cosmetic);
        final PlayerModelAdapter<?, ?> handler = handlersBySlug.get(cosmetic.getSlug());
        return handler instanceof CosmeticItemRenderer;
    }

}
