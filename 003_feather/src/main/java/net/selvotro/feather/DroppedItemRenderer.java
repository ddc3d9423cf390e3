/*
 * Draws a dropped item stack with physics-style poses. Block items whose collision shape is at
 * most half a block tall lie flat, and other items stand rotated upright; name blocks, non-block
 * items and a few specific blocks get extra offsets. While the entity is airborne and not in
 * water, the model spins at a config-scaled speed and the angle is stored in the entity through
 * EntityItemRotation. Once it lands or enters water that stored angle is reused, so the item keeps
 * its last pose. It then draws getStackSizeLevel copies, scattered by a random source that is
 * reseeded per stack.
 */
package net.selvotro.feather;

import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2484;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_3726;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.joml.Vector3fc;

public class DroppedItemRenderer extends StackSizeLevelCalculator {
   /**
    * Supplies the config whose rotateSpeed scales the airborne spin.
    */
   private final ItemPhysicsMod settings;

   public DroppedItemRenderer(ItemPhysicsMod mod) {
      this.settings = mod;
   }

   public boolean renderItemStack(class_1542 itemEntity, float partialTick, class_4587 matrixStack, class_4597 vertexBuffer, int light, class_918 itemRenderer, class_5819 random) {
      class_1799 stack = itemEntity.method_6983();
      // Reseeding with a value fixed per item type and stack makes the random scatter of copies
      // below identical every frame, so the copies do not jitter; an empty stack uses a constant
      // seed.
      int seed = stack.method_7960() ? 187 : class_1792.method_7880(stack.method_7909()) + stack.method_7919();
      random.method_43052(seed);
      // Saved here and restored by the final pop, so every transform below stays local to this
      // item.
      matrixStack.method_22903();

      boolean stackedMode = true;
      int xrr = this.getStackSizeLevel(stack);

      // The cast requires every item entity rendered here to implement EntityItemRotation, which
      // keeps the angle between frames.
      EntityItemRotation rotationTo = (EntityItemRotation) itemEntity;
      float radians = 1.571f; // 90degrees
      class_1792 itemtype = stack.method_7909();
      boolean flat = false;
      // blocks whose collision shape is at most half a block tall lie flat
      if (itemtype instanceof class_1747 && !isNameBlock(itemtype)) {
         class_1747 itemBlockType = (class_1747) itemtype;
         class_2248 block2 = itemBlockType.method_7711();
         if (block2.method_9530(block2.method_9564(), itemEntity.field_6002, itemEntity.method_24515(), class_3726.method_16194())
            .method_1105(class_2350.class_2351.field_11052) <= 0.5D) {
            flat = true;
         }
      }

      if (itemtype instanceof class_1747 && !isNameBlock(itemtype) && !flat) {
         matrixStack.method_22904(0.0D, -0.06D, 0.0D);
      }

      // Translating up 0.185, rotating and translating back pivots the model about a point 0.185
      // above its origin instead of about the origin itself.
      if (!flat) {
         matrixStack.method_22904(0.0D, 0.185D, 0.0D);
         matrixStack.method_22907(class_7833.field_40714.rotation(radians));
         matrixStack.method_22904(0.0D, -0.185D, -0.0D);
      }

      class_2680 state = itemEntity.field_6002.method_8320(itemEntity.method_24515());
      // Items whose block holds a fluid with the water tag stop spinning, like grounded ones.
      boolean inWater = state.method_26227().method_15772().method_15791(class_3486.field_15517);
      float dj;
      float yy;
      float zj;
      // while airborne the item keeps spinning; otherwise the stored rotation is reused
      if (!itemEntity.method_24828() && !itemEntity.method_5869() && !inWater) {
         // The angle in radians grows with method_6985 plus partialTick, so it moves smoothly
         // between ticks; with method_6985 at 40, partialTick 0.5 and rotateSpeed 10, the angle is
         // 2.025 plus the method_17682 term.
         float rotation = (((float) itemEntity.method_6985() + partialTick) / 20.0F + itemEntity.method_17682())
            * (this.settings.getConfig().rotateSpeed / 10.0F);
         if (!flat) {
            matrixStack.method_22904(0.0D, 0.185D, 0.0D);
            matrixStack.method_22907(class_7833.field_40718.rotation(rotation));
            matrixStack.method_22904(0.0D, -0.185D, 0.0D);
            // Standing items store the angle in z and flat items in y; the grounded branches read
            // back the same component, so the pose freezes at the last airborne angle.
            rotationTo.feather$setRotation(
               0.0F,
                   0.0F,
                    rotation
            );
         } else {
            matrixStack.method_22907(class_7833.field_40716.rotation(rotation));
            rotationTo.feather$setRotation(
                    0.0F,
                    rotation,
                    0.0F
            );
            matrixStack.method_22904(0.0D, -0.065D, 0.0D);
         }

         // Name blocks and non-block items shift 0.195 along z; other block items do not.
         if (isNameBlock(itemtype)) {
            matrixStack.method_22904(0.0D, 0.0D, 0.195D);
         } else if (!(itemtype instanceof class_1747)) {
            matrixStack.method_22904(0.0D, 0.0D, 0.195D);
         }
      } else if (isNameBlock(itemtype)) {
         matrixStack.method_22904(0.0D, 0.185D, 0.0D);
         matrixStack.method_22907(class_7833.field_40718.rotation(rotationTo.feather$getRotation().z));
         matrixStack.method_22904(0.0D, -0.185D, 0.0D);
         matrixStack.method_22904(0.0D, 0.0D, 0.195D);
      } else if (flat) {
         matrixStack.method_22907(class_7833.field_40716.rotation(rotationTo.feather$getRotation().y));
         matrixStack.method_22904(0.0D, -0.065D, 0.0D);
      } else {
         if (!(itemtype instanceof class_1747)) {
            matrixStack.method_22904(0.0D, 0.0D, 0.195D);
         }

         matrixStack.method_22904(0.0D, 0.185D, 0.0D);
         matrixStack.method_22907(class_7833.field_40718.rotation(rotationTo.feather$getRotation().z));
         matrixStack.method_22904(0.0D, -0.185D, 0.0D);
      }

      // Pulls the model 0.1 back along z only when the entity's block is this one block.
      if (state.method_26204().equals(class_2246.field_10114)) {
         matrixStack.method_22904(0.0D, 0.0D, -0.1D);
      }

      if (itemtype instanceof class_1747) {
         class_1747 blockItem = (class_1747) itemtype;
         if (blockItem.method_7711() instanceof class_2484) {
            matrixStack.method_22904(0.0D, 0.11D, 0.0D);
         }
      }

      // The cast requires the item renderer to implement ItemTransformProvider.
      Vector3fc modelTransform = ((ItemTransformProvider) itemRenderer).feather$getTransform(stack, class_811.field_4318, itemEntity.field_6002, (class_1309) null, seed).comp_3749();
      dj = modelTransform.x();
      yy = modelTransform.y();
      zj = modelTransform.z();
      if (!stackedMode) {
         float d4 = -0.0F * (float) xrr * 0.5F * dj;
         float d5 = -0.0F * (float) xrr * 0.5F * yy;
         float d6 = -0.09375F * (float) xrr * 0.5F * zj;
         matrixStack.method_46416(d4, d5, d6);
      }

      for (int a = 0; a < xrr; ++a) {
         // Each copy gets its own push and pop, so offsets do not accumulate across copies.
         matrixStack.method_22903();
         // The first copy stays at the base position; each later one moves by up to 0.15 on each
         // axis, e.g. a random draw of 0.8 gives (0.8·2−1)·0.15 = 0.09.
         if (a > 0) {
            if (stackedMode) {
               float x11 = (random.method_43057() * 2.0F - 1.0F) * 0.15F;
               float z12 = (random.method_43057() * 2.0F - 1.0F) * 0.15F;
               float y13 = (random.method_43057() * 2.0F - 1.0F) * 0.15F;
               matrixStack.method_46416(x11, z12, y13);
            } else {
               float x14 = (random.method_43057() * 2.0F - 1.0F) * 0.15F * 0.5F;
               float y15 = (random.method_43057() * 2.0F - 1.0F) * 0.15F * 0.5F;
               matrixStack.method_22904(x14, y15, 0.0f);
               matrixStack.method_22907(class_7833.field_40718.rotation(random.method_43057()));
            }
         }

         itemRenderer.method_23178(stack, class_811.field_4318, light, class_4608.field_21444, matrixStack, vertexBuffer, itemEntity.field_6002, seed);
         matrixStack.method_22909();
         if (!stackedMode) {
            float d7 = 0.0f * dj;
            float d8 = 0.0f * yy;
             float d9 = 0.0625F * zj;
            matrixStack.method_46416(d7, d8, d9);
         }
      }

      // Matches the push at the start; the method always reports true.
      matrixStack.method_22909();
      return true;
   }

   /**
    * The cast requires every item type that reaches here to implement ItemNameBlockable.
    */
   private boolean isNameBlock(class_1792 item){
      return ((ItemNameBlockable)item).feather$isItemNameBlock();
   }
}
