package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

/**
 * Singleton, so the three layer renderers below are shared by every player drawn.
 */
@Singleton
public class CloakFeatureRenderer implements LocalService {

  private final ClientCore featherCore;
  private final CosmeticsTextureManager cosmeticManager;
  private final CosmeticModule settingsManager;
  private final CloakRenderLayer cloakRenderer = new CloakRenderLayer();
  private final CloakRenderLayer2 fallbackCloakRenderer = new CloakRenderLayer2();
  private final ElytraCloakLayer elytraCloakRenderer = new ElytraCloakLayer();

  @Inject
  public CloakFeatureRenderer(
      ClientCore featherCore,
      CosmeticsTextureManager cosmeticManager,
      CosmeticModule settingsManager
  ) {
    this.featherCore = featherCore;
    this.cosmeticManager = cosmeticManager;
    this.settingsManager = settingsManager;
  }

  public void renderEntity(class_4587 matrices, class_591 model, class_1297 entity,
      int livingEntity, float limbDistance
  ) {
    // Non-player entities fail the assertion and are skipped. The return stops the rest from
    // running if Assert.fail does not throw.
    if (!(entity instanceof PlayerExtension player)) {
      Assert.fail("An entity is not an animatable player");
      return;
    }

    // The cloak is drawn first, then each cosmetic layer for the same entity.
    this.renderCloak(matrices, player, livingEntity, limbDistance);
    CosmeticsRenderManager.INSTANCE.renderLayer(player, layer -> {
      // The entity is cast to both CosmeticEntity and class_742, so it must be both, not only a
      // PlayerExtension.
      layer.render(model, (CosmeticEntity) entity, (class_742) entity, matrices,
          this.getVertexConsumers(), livingEntity, limbDistance);
    });
  }

  public boolean renderFeature(
      PlayerExtension player,
      class_4587 matrices,
      @Nullable class_4597 provider,
      class_804 model,
      class_811 mode,
      boolean leftHanded,
      int light
  ) {
    // A null provider falls back to the shared consumers from getVertexConsumers.
    return CosmeticsRenderManager.INSTANCE.renderShield(player, matrices,
        model, provider != null ? provider : getVertexConsumers(), mode, leftHanded, light);
  }

  public void renderHeldItem(class_742 player, float limbDistance, int alpha, class_4587 matrices,
      @Nullable class_4597 consumers, class_1268 hand, float swingProgress, float equipProgress,
      boolean flag
  ) {
    CosmeticsRenderManager.INSTANCE.renderFirstPersonHand(player, limbDistance, alpha, matrices,
        consumers != null ? consumers : this.getVertexConsumers(), hand, swingProgress,
        equipProgress, flag);
  }

  private void renderCloak(class_4587 matrices, PlayerExtension entity, int livingEntity,
      float limbDistance
  ) {
    // A player with no cloak cosmetic gets nothing drawn.
    if (this.cosmeticManager.getCosmetic(entity, CosmeticItem.CosmeticType.CLOAKS) == null) {
      return;
    }

    // The elytra cloak wins when that setting is on and an elytra is worn. Otherwise
    // realisticCloak picks the layer, and the fallback layer covers the rest.
    if (this.settingsManager.getConfig().elytraCloak && entity.feather$hasElytraOn()) {
      this.elytraCloakRenderer.render(entity, matrices, null, livingEntity, limbDistance);
    } else if (this.settingsManager.getConfig().realisticCloak) {
      this.cloakRenderer.render(entity, matrices, null, livingEntity, limbDistance);
    } else {
      this.fallbackCloakRenderer.render(entity, matrices, null, livingEntity, limbDistance);
    }
  }

  private class_4597 getVertexConsumers() {
    // Looked up on every call rather than cached.
    return class_310.method_1551().field_1773.field_20948.method_23000();
  }
}
