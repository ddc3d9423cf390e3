/*
 * Finds a render callback for each cosmetic from the registered overlay managers and hands
 * rendering of the first-person arm, shields and the body layer to them. getRenderer is the
 * central step: on the first lookup for a slug it asks each manager in HashMap iteration order,
 * then caches the chosen callback, manager and cosmetic under that slug. Later lookups return the
 * cached callback, and the render methods use the cached manager for the slug. Cosmetics come from
 * CosmeticsTextureManager per player and type, and each render path drops missing, disabled or
 * hidden ones before drawing.
 */
package net.selvotro.feather;

import com.google.common.collect.Maps;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;
import java.util.function.Consumer;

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

/**
 * Responsible for rendering cosmetics for a given player
 */
public class CosmeticsRenderManager {

    /**
     * The constructor is private, so this is the one instance this class creates and the one whose
     * managers are registered.
     */
    @Deprecated
    public static final CosmeticsRenderManager INSTANCE = new CosmeticsRenderManager();

    private final LazyInstance<PlayerCosmeticsStore> cosmeticTypes = LazyInstance.of(PlayerCosmeticsStore.class);
    /**
     * Read in renderShield for the firstPerson setting.
     */
    private final LazyInstance<CosmeticModule> configHolder = LazyInstance.of(CosmeticModule.class);

    /**
     * The three slug maps are filled together in getRenderer and never cleared in this class, so
     * the renderer and manager first found for a slug stay fixed for that slug.
     */
    private final Map<String, PlayerRenderCallback> renderersBySlug = new Object2ObjectArrayMap<>();
    private final Map<String, AbstractPlayerOverlay<?, ?>> managersBySlug = new Object2ObjectArrayMap<>();
    private final Map<String, CosmeticItem> cosmeticsBySlug = new Object2ObjectArrayMap<>();

    /**
     * Manager registry that getRenderer scans whenever a slug is not cached yet.
     */
    private final Map<Class<? extends AbstractPlayerOverlay<?, ?>>, AbstractPlayerOverlay<?, ?>> managersByClass = Maps.newHashMap();

    /**
     * Registers the two managers that every lookup can choose between.
     */
    private CosmeticsRenderManager() {
        register(CapeModelProvider.class, new CapeModelProvider());
        register(CosmeticRenderer.class, new CosmeticRenderer());
    }

    /**
     * Returns null for a null cosmetic or for one that no registered manager can render.
     */
    @Nullable
    public PlayerRenderCallback getRenderer(CosmeticItem cosmetic) {
        if (cosmetic == null) {
            return null;
        }
        // A cached slug returns its stored renderer even when the CosmeticItem passed now is a
        // different object with the same slug.
        if (this.renderersBySlug.containsKey(cosmetic.getSlug())) {
            return this.renderersBySlug.get(cosmetic.getSlug());
        }

        for (AbstractPlayerOverlay<?, ?> renderManager : this.managersByClass.values()) {
            // A manager that accepts the cosmetic but returns no renderer is skipped and the next
            // one is tried; a cosmetic that no manager can render is not cached, so it is searched
            // for again on every call.
            if (renderManager.shouldRender(cosmetic)) {
                PlayerRenderCallback renderer = renderManager.getRenderer(cosmetic);
                if (renderer != null) {
                    this.renderersBySlug.put(cosmetic.getSlug(), renderer);
                    this.managersBySlug.put(cosmetic.getSlug(), renderManager);
                    this.cosmeticsBySlug.put(cosmetic.getSlug(), cosmetic);
                    return renderer;
                }
            }
        }
        return null;
    }

    /**
     * @param type   render manager class
     * @param target render manager instance
     * @param <T1>   model renderer type
     * @param <T2>   model type
     */
    private <T1 extends PlayerRenderCallback, T2 extends CosmeticProvider> void register(Class<? extends AbstractPlayerOverlay<T1, T2>> type, AbstractPlayerOverlay<T1, T2> target) {
        this.managersByClass.put(type, target);
    }

    /**
     * Draws the arm cosmetic for the first-person hand through the manager that owns its renderer,
     * passing the frame's render arguments through unchanged.
     */
    public void renderFirstPersonHand(
            class_742 player,
            float tickDelta,
            int light,
            class_4587 matrixStack,
            class_4597 vertexConsumerProvider,
            class_1268 hand,
            float swingProgress,
            float equipProgress,
            boolean hasSwing
    ) {
        CosmeticsTextureManager cosmeticsManager = CosmeticsTextureManager.getInstance();
        CosmeticItem arm = cosmeticsManager.getCosmetic((PlayerExtension) player, CosmeticItem.CosmeticType.ARM);
        PlayerRenderCallback armModelRenderer = this.getRenderer(arm);
        // The renderer is resolved before the checks because getRenderer also fills
        // managersBySlug, which the dispatch below reads for this slug.
        if (arm == null || !arm.getType().shouldRender(player) || armModelRenderer == null || !armModelRenderer.isEnabled()) {
            return;
        }
        Profiler.insertNotification("Rendering first person hand");
        // A non-null renderer from getRenderer means this class stored the slug in managersBySlug
        // at the same time.
        this.managersBySlug.get(arm.getSlug()).renderPlayerHand(
                player,
                armModelRenderer,
                tickDelta,
                light,
                matrixStack,
                vertexConsumerProvider,
                hand,
                swingProgress,
                equipProgress,
                hasSwing
        );
    }

    /**
     * Returns the result of the owning manager's renderModelPart, or false when the check below
     * skips drawing or there is no shield cosmetic or enabled renderer.
     */
    public boolean renderShield(
            PlayerExtension player,
            class_4587 matrixStack,
            class_804 itemModelRenderer,
            @NotNull class_4597 vertexConsumerProvider,
            class_811 transformType,
            boolean leftHanded,
            int light) {
        boolean isSelf = class_310.method_1551().field_1724 == player;
        boolean firstPerson = class_310.method_1551().field_1690.method_31044() == class_5498.field_26664;
        // Drawing is skipped only when the rendered player is field_1724, the perspective from
        // method_31044 equals field_26664, and the config's firstPerson flag is off; for example,
        // another player's shield is never skipped by this check.
        boolean render = !isSelf || !firstPerson || configHolder.get().getConfig().firstPerson;

        if (!render) {
            return false;
        }

        CosmeticsTextureManager cosmeticsManager = CosmeticsTextureManager.getInstance();
        CosmeticItem cosmetic = cosmeticsManager.getCosmetic(player, CosmeticItem.CosmeticType.SHIELDS);
        if (cosmetic == null) {
            return false;
        }

        PlayerRenderCallback shield = this.getRenderer(cosmetic);
        if (shield != null && shield.isEnabled()) {
            Profiler.insertNotification("Rendering shield");
            return this.managersBySlug.get(cosmetic.getSlug()).renderModelPart(
                    shield,
                    player,
                    matrixStack,
                    itemModelRenderer,
                    vertexConsumerProvider,
                    transformType,
                    leftHanded,
                    light
            );
        }
        return false;
    }

    /**
     * Offers each cosmetic type to the consumer in a fixed order, with AURAS last, inside a
     * Profiler group that is pushed and popped under the same name; the consumer receives only
     * callbacks that pass renderCosmetic's checks.
     */
    public void renderLayer(PlayerExtension player, Consumer<PlayerRenderCallback> consumer) {
        CosmeticsTextureManager cosmeticsManager = CosmeticsTextureManager.getInstance();
        Profiler.pushGroup("CosmeticsRenderManager.renderLayer(AnimatablePlayer)");
        this.renderCosmetic(cosmeticsManager, player, CosmeticItem.CosmeticType.HATS, consumer);
        this.renderCosmetic(cosmeticsManager, player, CosmeticItem.CosmeticType.FACE, consumer);
        this.renderCosmetic(cosmeticsManager, player, CosmeticItem.CosmeticType.ARM, consumer);
        this.renderCosmetic(cosmeticsManager, player, CosmeticItem.CosmeticType.BOOTS, consumer);
        this.renderCosmetic(cosmeticsManager, player, CosmeticItem.CosmeticType.WINGS, consumer);
        this.renderCosmetic(cosmeticsManager, player, CosmeticItem.CosmeticType.BACK, consumer);
        this.renderCosmetic(cosmeticsManager, player, CosmeticItem.CosmeticType.PETS, consumer);

        this.renderCosmetic(cosmeticsManager, player, CosmeticItem.CosmeticType.AURAS, consumer);
        Profiler.popGroup("CosmeticsRenderManager.renderLayer(AnimatablePlayer)");
    }

    private void renderCosmetic(CosmeticsTextureManager cosmeticsManager, PlayerExtension player, CosmeticItem.CosmeticType cosmeticType, Consumer<PlayerRenderCallback> consumer) {
        CosmeticItem cosmetic = cosmeticsManager.getCosmetic(player, cosmeticType);
        if (cosmetic == null) {
            return;
        }
        PlayerRenderCallback model = this.getRenderer(cosmetic);
        if (model == null || !model.isEnabled()) {
            return;
        }
        // Visibility checks run only when the player is also a class_742; other PlayerExtension
        // implementations get the callback without them.
        if (player instanceof class_742) {
            class_742 entityPlayer = (class_742) player;
            if (!this.shouldRenderCosmetic(model.getModelPart(), entityPlayer, cosmeticType)) {
                return;
            }
        }
        consumer.accept(model);
    }

    /**
     * The type must first pass its own shouldRender. Then, without a model-part config, the type
     * decides from the remaining time reported by RecentEntityTracker; with a config,
     * HeldItemConfig decides from the config, the player, that time and the type.
     */
    private boolean shouldRenderCosmetic(HeldItemConfig modelPartConfig, class_742 player, CosmeticItem.CosmeticType cosmeticType) {
        if (!cosmeticType.shouldRender(player)) {
            return false;
        }
        int heldItemTicks = RecentEntityTracker.INSTANCE.getRemainingTime(player);
        return modelPartConfig == null
               ? cosmeticType.shouldRender(player, heldItemTicks)
               : HeldItemConfig.shouldRender(modelPartConfig, player, heldItemTicks, cosmeticType);
    }

    /**
     * The live cache maps are returned, not copies, so changes made by callers affect later
     * lookups.
     */
    public Map<String, PlayerRenderCallback> getRenderers() {
        return this.renderersBySlug;
    }

    public Map<String, CosmeticItem> getCosmetics() {
        return this.cosmeticsBySlug;
    }

}
