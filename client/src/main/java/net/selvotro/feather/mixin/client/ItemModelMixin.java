/*
 * At the head of method_65598, records on the item render state the stack being processed. When
 * the owner is a class_1297, it records that entity too, through the ItemRenderAccess interface
 * the state is cast to.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemRenderAccess;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_11566;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10442.class)
public class ItemModelMixin {

    // Store the item stack and, if present, the owning entity on the render state
    @Inject(
            at = @At("HEAD"),
            method = "method_65598"
    )
    private void feather$captureRenderContext(class_10444 itemStackRenderState, class_1799 itemStack, class_811 itemDisplayContext, class_1937 level, class_11566 itemOwner, int seed, CallbackInfo ci) {
        ((ItemRenderAccess) itemStackRenderState).feather$setItemStack(itemStack);
        // instanceof is false for null, so a null owner also skips the entity setter.
        if (itemOwner instanceof class_1297) {
            ((ItemRenderAccess) itemStackRenderState).feather$setEntity((class_1297) itemOwner);
        }
    }

}
