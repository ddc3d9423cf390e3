/*
 * Provides a shield-aware render routine for an item render state. When the entity is a class_1657
 * and the stack matches class_1802.field_8255, drawing is handed to ArmRenderHelper's shield
 * renderer. In every other case the state's own method_65604 renders it. Layers, stack, display
 * context and hand all come from the state through ItemLayerHolder.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemLayerHolder;
import net.selvotro.feather.ArmRenderHelper;
import net.selvotro.feather.AnimatablePlayer;
import net.minecraft.class_10444;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_804;
import net.minecraft.class_811;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = class_989.class, priority = 1)
public class ItemInHandRendererMixin {

    @Unique
    protected void feather$shieldRenderLogic(
            class_10444 itemStackRenderState,
            class_4587 poseStack,
            class_4597 buffer,
            int light,
            int overlay,
            class_1297 entity
    ) {
        ItemLayerHolder holder = ((ItemLayerHolder) itemStackRenderState);

        class_10444.class_10446[] layers = holder.feather$layers();
        // With no layers there is no first-layer transform to read, so the state renders at once
        // with the caller's overlay value.
        if (layers.length == 0) {
            itemStackRenderState.method_65604(poseStack, buffer, light, overlay);
            return;
        }

        class_804 transforms = ((ItemLayerHolder.ItemLayer)layers[0]).feather$getItemTransform();
        class_1799 itemStack = holder.feather$getItemStack();
        class_811 displayContext = holder.feather$displayContext();
        boolean isLeftHand = holder.feather$isLeftHand();

        if (entity instanceof class_1657 && itemStack.method_31574(class_1802.field_8255)) {
            boolean eligibleForOverride = ArmRenderHelper.shieldRenderer.renderShield(
                    (AnimatablePlayer) entity,
                    poseStack,
                    transforms,
                    buffer,
                    displayContext,
                    isLeftHand,
                    light
            );

            // A false result from renderShield falls back to the state's own rendering. This path
            // and the non-shield path pass class_4608.field_21444 as the overlay, not the overlay
            // argument.
            if (!eligibleForOverride) {
                itemStackRenderState.method_65604(poseStack, buffer, light, class_4608.field_21444);
            }

            return;
        }

        itemStackRenderState.method_65604(poseStack, buffer, light, class_4608.field_21444);
    }

}
