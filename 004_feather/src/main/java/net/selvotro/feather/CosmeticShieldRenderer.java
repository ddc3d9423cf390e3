/*
 * Decides whether an item render should be replaced by a cosmetic shield and draws it if so.
 * render reads the item render state through ItemRenderStateAccess and returns false at the first
 * failed check: shadow pass, no layers, display context field_4317, null stack, an item other than
 * field_8255, an entity missing or not a PlayerCloakAccess, or first person with that setting off.
 * First-person shields are drawn at once through HandRenderManager with the game renderer's buffer
 * source. Other contexts are queued as a ModelDrawCommand on CosmeticRenderLayer, and the returned
 * boolean comes from whichever path ran.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_10444;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4599;
import net.minecraft.class_757;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

@Singleton
public class CosmeticShieldRenderer implements Marker4 {
  private static final NamedPreconditions LOGGER = Assertions.assertThat("CosmeticShieldImpl");
  private final CosmeticRenderLayer cosmeticRenderLayer;
  private final HandRenderManager handRenderManager;
  private final CosmeticModule cosmeticModule;

  @Inject
  public CosmeticShieldRenderer(CosmeticRenderLayer cosmeticRenderLayer, HandRenderManager handRenderManager, CosmeticModule cosmeticModule) {
    this.cosmeticRenderLayer = cosmeticRenderLayer;
    this.handRenderManager = handRenderManager;
    this.cosmeticModule = cosmeticModule;
  }

  public boolean render(class_4587 matrices, @Nullable class_4597 vertexConsumers, class_10444 renderState, int light) {
    if (IrisCompat.INSTANCE.isRenderingShadowPass()) {
      return false;
    }
    ItemRenderStateAccess renderStateAccess = (ItemRenderStateAccess) renderState;
    class_10444.class_10446[] layersAccessArray = renderStateAccess.feather$layers();

    if (layersAccessArray.length == 0) {
      return false;
    }
    // Only the first layer's transform is taken as the base transform for the shield.
    class_804 baseTransform = ((ItemRenderStateAccess.LayerAccess) layersAccessArray[0]).feather$getItemTransform();

    class_1799 itemStack = renderStateAccess.feather$getItemStack();
    class_811 displayContext = renderStateAccess.feather$displayContext();
    boolean leftHand = renderStateAccess.feather$isLeftHand();
    if (displayContext == class_811.field_4317) {
      return false;
    }
    if (itemStack == null) {
      LOGGER.log("Item stack theoretically should never be null. Something is wrong with the injector");
      return false;
    }
    if (!itemStack.method_31574(class_1802.field_8255)) {
      return false;
    }
    class_1297 entity = renderStateAccess.feather$getEntity();
    if (entity == null) {
      return false;
    }
    if (!(entity instanceof PlayerCloakAccess)) {
      return false;
    }
    boolean firstPerson = displayContext.method_29998();
    // With the first-person setting off, only first-person contexts stop here and other contexts
    // still go on to be queued.
    if (!cosmeticModule.getSettings().firstPerson && firstPerson) return false;
    // Shield is now verified to be a player holding a shield, and should render properly.

    PlayerCloakAccess playerEntity = (PlayerCloakAccess) entity;
    if (firstPerson) {
      return renderShield(playerEntity, matrices, baseTransform, displayContext, leftHand, light);
    } else {
      // The pose matrix is copied into a new Matrix4f, so the queued command keeps this value even
      // if the caller's matrix stack is changed later.
      Matrix4f matrix4f = new Matrix4f(matrices.method_23760().method_23761());
      ModelDrawCommand cosmeticShield = new ModelDrawCommand(
              playerEntity, matrix4f, light, baseTransform, displayContext, leftHand, null
      );
      // Drawing is deferred to the render layer, and its submitModel result is returned unchanged.
      return cosmeticRenderLayer.submitModel(cosmeticShield);
    }
  }

  private boolean renderShield(PlayerCloakAccess playerEntity, class_4587 matrices, class_804 baseTransform, class_811 displayContext, boolean leftHand, int light) {
    // Each of the three lookups below is null-checked and logged, returning false without drawing.
    class_757 gameRenderer = class_310.method_1551().field_1773;
    if (gameRenderer == null) {
      LOGGER.log("gameRenderer is null during shield rendering");
      return false;
    }
    class_4599 renderBuffers = gameRenderer.field_20948;
    if (renderBuffers == null) {
      LOGGER.log("renderBuffers is null during shield rendering");
      return false;
    }
    class_4597.class_4598 bufferSource = renderBuffers.method_23000();
    if (bufferSource == null) {
      LOGGER.log("bufferSource is null during shield rendering");
      return false;
    }
    try {
      return handRenderManager.renderShield(playerEntity, matrices, baseTransform, bufferSource, displayContext, leftHand, light, null);
    } finally {
      // method_22993 runs on the buffer source whether renderShield returns or throws.
      bufferSource.method_22993();
    }
  }
}
