/*
 * At the start of each updateForTopItem call, records which item stack, and when possible which
 * entity, a render state is being filled for. It stores them on the state through the
 * ItemRenderAccess interface the state is cast to.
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
public class ItemModelRenderMixin {

    @Inject(method = "updateForTopItem", at = @At("HEAD"))
    private void onUpdateForTopItem(class_10444 renderState, class_1799 itemStack, class_811 displayContext, class_1937 level, class_11566 heldItemContext, int seed, CallbackInfo ci) {
        ((ItemRenderAccess) renderState).feather$setItemStack(itemStack);

        // The entity is stored only when the held-item context is a class_1297. For any other
        // context, including null, no entity is set.
        if (heldItemContext instanceof class_1297) {
            ((ItemRenderAccess) renderState).feather$setEntity((class_1297) heldItemContext);
        }
    }
}
