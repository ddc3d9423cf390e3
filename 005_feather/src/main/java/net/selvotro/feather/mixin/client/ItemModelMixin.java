/*
 * Records the item stack on the target render state through ItemLayerHolder at the head of
 * updateForTopItem. The stored stack stays there until the next update of that state replaces it.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemLayerHolder;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_10442.class)
public class ItemModelMixin {
    @Inject(method = "updateForTopItem", at = @At(value = "HEAD"))
    private void captureItemStack(class_10444 target, class_1799 itemStack, class_811 cameraItem, class_1937 level, class_1309 user, int i, CallbackInfo ci) {
        ((ItemLayerHolder) target).feather$setItemStack(itemStack);
    }
}
