/*
 * Turns player cosmetic events into draw commands on a scene sink. renderCosmetics and submitModel
 * skip Iris shadow passes. Each one first uses the static override sink if it is set, and
 * otherwise maps the executor's last render phase to a target phase. renderAllExcept draws the
 * cloak first, then every other type, leaving out one excluded type. Cloaks and shields take their
 * own paths, and the cape draw command depends on the live settings.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Renders cosmetic overlays (cloaks, shields, etc.) on player models.
 */
@FeatureFlag
@Singleton
public class CosmeticRenderLayer implements CosmeticsTextureProvider {

    /**
     * Logs the fallback for unknown phases and rejected shield requests.
     */
    private static final NamedPreconditions LOGGER = Assertions.assertThat("CosmeticLayerImpl");

    /**
     * Supplies the last render phase, which resolvePhase maps to the sink's phase.
     */
    private final FrameExecutor phaseSource;
    private final DeferredRenderQueue renderManager;
    private final CosmeticsTextureManager cosmeticsStore;
    private final HandRenderManager visibilityRules;
    private final CosmeticModule settingsProvider;

    /**
     * Render sink used instead of the phase-resolved one while set.
     */
    @Nullable
    private static SceneSink currentContext;

    @Inject
    public CosmeticRenderLayer(FrameExecutor phaseSource, DeferredRenderQueue renderManager,
                               CosmeticsTextureManager cosmeticsStore, HandRenderManager visibilityRules,
                               CosmeticModule settingsProvider) {
        this.phaseSource = phaseSource;
        this.renderManager = renderManager;
        this.cosmeticsStore = cosmeticsStore;
        this.visibilityRules = visibilityRules;
        this.settingsProvider = settingsProvider;
    }

    @Nullable
    public static SceneSink getCurrentContext() {
        return currentContext;
    }

    /**
     * Static, so it affects every instance. While it is non-null, renderCosmetics and submitModel
     * submit straight to this sink and skip phase resolution; setting null restores phase routing.
     */
    public static void setCurrentContext(@Nullable SceneSink newSink) {
        currentContext = newSink;
    }

    /**
     * Order matters: the shadow pass check comes first, then the override sink, then phase
     * resolution. A null phase drops the event without drawing.
     */
    @Subscribe
    public void renderCosmetics(AnimatablePlayerState player) {
        if (IrisCompat.IrisApiHolder.isRenderingShadowPass()) {
            return;
        }

        if (currentContext != null) {
            this.renderAll(currentContext, player);
            return;
        }

        RenderPhase phase = resolvePhase(this.phaseSource.getLastPhase());
        if (phase == null) {
            return;
        }

        this.renderAll(this.renderManager.forFrame(phase), player);
    }

    public void renderAll(SceneSink sink, AnimatablePlayerState player) {
        this.renderAllExcept(sink, player, null);
    }

    /**
     * A null exception leaves out no type; a non-null one is skipped by both the cloak and the
     * other-type passes.
     */
    public void renderAllExcept(SceneSink sink, AnimatablePlayerState player, @Nullable Cosmetic.CosmeticType exception) {
        // Only visible players or preview players get cosmetics drawn here. All others return
        // before anything is submitted.
        if (!player.isVisible() && !player.isPreviewPlayer()) {
            return;
        }

        this.renderCloaks(sink, player, exception);
        this.renderOthers(sink, player, exception);
    }

    /**
     * Sends one texture to the path for its type. Unlike renderCosmetics, it checks neither the
     * shadow pass nor player visibility.
     */
    public void renderCosmetic(SceneSink sink, AnimatablePlayerState player, TextureKey textureKey) {
        Cosmetic.CosmeticType type = textureKey.texture.getType();
        if (type == Cosmetic.CosmeticType.CLOAKS) {
            this.renderCape(sink, player, textureKey);
        } else if (type == Cosmetic.CosmeticType.SHIELDS) {
            this.renderShields(sink, player, textureKey);
        } else {
            this.renderSingle(sink, player, textureKey);
        }
    }

    @Nullable
    private RenderPhase resolvePhase(RenderPhase phase) {
        if (PreviewMode.isActive()) {
            return RenderPhase.GUI_INVENTORY_PLAYER_PIP;
        }
        if (phase.withinWorld()) {
            return RenderPhase.WORLD_AFTER_ENTITIES;
        }
        if (phase.withinGui()) {
            return RenderPhase.GUI_END;
        }
        if (phase == RenderPhase.FRAME_START || phase == RenderPhase.FRAME_END || phase == RenderPhase.COMPOSITE_END) {
            return null;
        }
        return LOGGER.logReturn("Unknown phase {}", phase, RenderPhase.GUI_END);
    }

    /**
     * Returns true only when the command was submitted. It returns false during a shadow pass,
     * when the shield visibility rule rejects the context, or when no phase applies.
     */
    public boolean submitModel(ModelDrawCommand command) {
        if (IrisCompat.IrisApiHolder.isRenderingShadowPass()) {
            return false;
        }

        if (!this.visibilityRules.shouldRenderShield(command.getContext())) {
            return false;
        }

        if (currentContext != null) {
            currentContext.submitSceneData(command);
            return true;
        }

        RenderPhase phase = resolvePhase(this.phaseSource.getLastPhase());
        if (phase == null) {
            return false;
        }

        this.renderManager.forFrame(phase).submitSceneData(command);
        return true;
    }

    public void renderHand(class_742 player, float tickDelta, int light, class_4587 matrices,
                            @Nullable class_4597 vertexConsumers, class_1268 hand,
                            float swingProgress, float equipProgress, boolean leftHanded) {
        // A null vertexConsumers falls back to the client's shared buffer from getVertexConsumers.
        this.visibilityRules.renderFirstPersonHand(player, tickDelta, light, matrices,
            vertexConsumers != null ? vertexConsumers : this.getVertexConsumers(),
            hand, swingProgress, equipProgress, leftHanded);
    }

    /**
     * Walks every enum type in declaration order. It skips cloaks and shields, which have their
     * own paths, the excluded type, and any type the player has no cosmetic for.
     */
    private void renderOthers(SceneSink sink, AnimatablePlayerState player, @Nullable Cosmetic.CosmeticType exception) {
        for (Cosmetic.CosmeticType type : Cosmetic.CosmeticType.values()) {
            if (type == Cosmetic.CosmeticType.CLOAKS || type == Cosmetic.CosmeticType.SHIELDS) {
                continue;
            }
            if (type == exception) {
                continue;
            }

            Cosmetic cosmetic = this.cosmeticsStore.findCosmeticByUuid(player.getUuid(), type);
            if (cosmetic == null) {
                continue;
            }

            this.renderSingle(sink, player, new TextureKey(cosmetic));
        }
    }

    private void renderSingle(SceneSink sink, AnimatablePlayerState player, TextureKey textureKey) {
        // Textures the visibility rules flag as special get a TimedFlagPair; all others get a
        // BaseContext.
        if (this.visibilityRules.isSpecialRenderer(textureKey.texture)) {
            sink.submitSceneData(new TimedFlagPair(player, textureKey));
        } else {
            sink.submitSceneData(new BaseContext(player, textureKey));
        }
    }

    private void renderShields(SceneSink sink, AnimatablePlayerState player, TextureKey textureKey) {
        // Only preview players get shields, so in-world players are logged and skipped.
        if (!player.isPreviewPlayer()) {
            LOGGER.log("Shields can only be rendered in preview mode");
            return;
        }

        class_1799 stack = new class_1799(class_1802.field_8255);
        class_804 model = ((ItemRendererAccess)
            class_310.method_1551().method_1480())
            .feather$getTransform(stack, class_811.field_4320, null, null, 0);

        class_4587 matrixStack = new class_4587();
        // Starts from the player's model-view matrix, then applies the right-arm animation if
        // present so the shield follows the arm.
        matrixStack.method_34425(player.getModelView());

        ModelTransform transform = player.getAnimation(PlayerModelAnchor.RIGHT_ARM);
        if (transform != null) {
            transform.apply(matrixStack);
        }

        // The two rotations come before the translation, so the offset is applied in the rotated
        // frame; reordering these calls moves the shield.
        matrixStack.method_22907(class_7833.field_40714.rotationDegrees(-90));
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(180));

        matrixStack.method_46416(0.0625F, 0.125F, -0.625F);
        ModelDrawCommand drawCommand = new ModelDrawCommand(
            player.getState(),
            new Matrix4f(matrixStack.method_23760().method_23761()),
            player.getLight(),
            model,
            class_811.field_4320,
            false,
            textureKey
        );
        sink.submitSceneData(drawCommand);
    }

    private void renderCloaks(SceneSink sink, AnimatablePlayerState player, @Nullable Cosmetic.CosmeticType exception) {
        if (exception == Cosmetic.CosmeticType.CLOAKS) {
            return;
        }

        Cosmetic cosmetic = this.cosmeticsStore.findCosmeticByUuid(player.getUuid(), Cosmetic.CosmeticType.CLOAKS);
        if (cosmetic == null) {
            return;
        }

        this.renderCape(sink, player, new TextureKey(cosmetic));
    }

    private void renderCape(SceneSink sink, AnimatablePlayerState player, TextureKey textureKey) {
        // Both flags must hold for the firework case; it takes priority over realisticCloak.
        // Settings are read on every call, so changes apply on the next frame.
        if (this.settingsProvider.getSettings().elytraCloak && player.isHoldingFirework()) {
            sink.submitSceneData(new CosmeticRequest(player, textureKey));
            return;
        }

        if (this.settingsProvider.getSettings().realisticCloak) {
            sink.submitSceneData(new ConstantTimedResult(player, textureKey));
        } else {
            sink.submitSceneData(new DataPair(player, textureKey));
        }
    }

    private class_4597 getVertexConsumers() {
        return class_310.method_1551().field_1773.field_20948.method_23000();
    }
}
