/*
 * Offers a helper that hands a player's item of kind class_1802.field_8255 to ArmRenderHelper. It
 * refreshes the shared field_55297 state for the stack through field_55296.method_65598 and reads
 * the item transform of the first layer. If ArmRenderHelper.renderShieldArm returns true, it
 * cancels the CallbackInfo passed in by the caller.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ArmRenderHelper;
import net.selvotro.feather.AnimatablePlayer;
import net.selvotro.feather.ItemLayerHolder;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_918.class, priority = 1)
public class ItemRendererShieldMixin {

    @Shadow
    @Final
    private class_10444 field_55297;
    @Shadow
    @Final
    private class_10442 field_55296;

    @Unique
    protected void feather$renderShieldLogic(class_1309 user, class_1799 itemStack, class_811 cameraItem, boolean alt, class_4587 poseStack,
                                             class_4597 bufferSource, class_1937 level, int i, CallbackInfo ci) {
        // Returning early for anything but class_1657 means the AnimatablePlayer cast below only
        // sees class_1657 instances.
        if (!(user instanceof class_1657)) return;
        if (!itemStack.method_31574(class_1802.field_8255)) return;

        // This overwrites the renderer's shared field_55297 for this stack.
        // ItemRendererTransformMixin writes the same field, so the layers read next belong to
        // whichever call ran last.
        this.field_55296.method_65598(this.field_55297, itemStack, cameraItem, level, user, i);
        var layers = ((ItemLayerHolder) this.field_55297).feather$layers();
        // With no layers there is no transform to pass, so nothing is drawn and the callback is
        // left to continue.
        if (layers.length == 0) return;
        var layer = layers[0];
        var itemTransform = ((ItemLayerHolder.ItemLayer) layer).feather$getItemTransform();

        // A true result means the helper drew the item itself, so the original rendering is
        // cancelled.
        if (ArmRenderHelper.INSTANCE.renderShieldArm((AnimatablePlayer) user, poseStack, itemTransform, bufferSource, cameraItem, alt, i))
            ci.cancel();
    }
}
