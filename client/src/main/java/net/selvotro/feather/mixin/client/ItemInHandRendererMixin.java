/*
 * Injected just before class_759.method_3228 calls method_3219, this draws ARM cosmetics on the
 * first-person hand when CosmeticModule's firstPerson setting is on. It wraps poseStack in a
 * WorldMatrixStack and pushes a scope. It then applies FirstPersonArmTransforms' swing animation
 * using the renderer's two shadowed floats, and asks CosmeticLayerRenderer2 to render at the left
 * or right arm anchor. Closing the scope in finally restores the pose stack even if rendering
 * throws.
 */
package net.selvotro.feather.mixin.client;

import com.google.common.base.MoreObjects;

import gg.telvavio.renderer.matrix.IMatrixScope;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import java.util.Collections;

import net.selvotro.feather.CosmeticLayerRenderer2;
import net.selvotro.feather.CosmeticModule;
import net.selvotro.feather.FirstPersonArmTransforms;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PlayerAccessor;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.WorldMatrixStack;
import net.selvotro.feather.GeoCubeRenderer;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_759.class})
public class ItemInHandRendererMixin {

   // The module is resolved lazily; its settings are read fresh on every render call, so a changed
   // firstPerson flag takes effect on the next frame.
   @Unique
   private static final ValueHolder<CosmeticModule> cosmeticOptions = ModuleRegistry2.lazy(CosmeticModule.class);
   @Unique
   private static final Provider<CosmeticLayerRenderer2> cosmeticRenderer = GuiceServices.getProvider(
      CosmeticLayerRenderer2.class
   );

   @Inject(
      method = {"method_3228"},
      at = {@At(
         value = "INVOKE",
         target = "Lnet/minecraft/class_759;method_3219(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;IFFLnet/minecraft/class_1306;)V"
      )}
   )
   private void renderCosmeticAnchor(
      class_742 player,
      float pt,
      float pitch,
      class_1268 hand,
      float swingProgress,
      class_1799 itemStack,
      float equippedProgress,
      class_4587 poseStack,
      class_11659 worldCollector,
      int packedLight,
      CallbackInfo ci
   ) {
      CosmeticModule.CosmeticSettings config = cosmeticOptions.getValue().getSettings();
      if (config.firstPerson) {
         // This one comparison picks both the anchor name and the side passed to the swing
         // animation.
         boolean isLeft = player.method_6068() == class_1306.field_6182;
         // field_6266 can be null, so field_5808 is used as a fallback and the swing animation
         // always receives a hand.
         class_1268 interactionHand =
            (class_1268) MoreObjects.firstNonNull(player.field_6266, class_1268.field_5808);
         IWorldMatrixStack stack = WorldMatrixStack.of(poseStack);
         IMatrixScope scope = stack.pushScope();

         try {
            // The transforms are applied inside the pushed scope, so they do not carry over into
            // the method_3219 call that follows this injection.
            FirstPersonArmTransforms.applySwingAnimation(
               stack, player, pt, interactionHand, field_4053, field_4043, isLeft
            );
            // A new GeoCubeRenderer wrapping worldCollector is created for each call.
            cosmeticRenderer.get().renderCosmetic(
               net.selvotro.feather.Cosmetic.CosmeticType.ARM,
               new GeoCubeRenderer(worldCollector),
               stack,
               (PlayerAccessor) player,
               packedLight,
               isLeft ? "anchor_leftarm" : "anchor_rightarm",
               true
            );
         } finally {
            // Collections.singletonList(scope).get(0) is scope itself, so this is a null check
            // before the scope is closed.
            if (Collections.singletonList(scope).get(0) != null) {
               scope.close();
            }
         }
      }
   }

   // Shadowed fields are read at call time, so the swing animation always sees the renderer's
   // current values.
   @Shadow
   private float field_4053;
   @Shadow
   private float field_4043;
}
