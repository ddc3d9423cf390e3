/*
 * Records the item stack passed into each extractItemGroupRenderState call and exposes it through
 * ItemStackHolder, so callers of feather$getItemStack can read which stack was last used.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemStackHolder;
import net.minecraft.class_10428;
import net.minecraft.class_10442;
import net.minecraft.class_1297;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10428.class)
public class ItemStackCaptureMixin implements ItemStackHolder {

    @Unique
    private class_1799 capturedItemStack;

    @Inject(method = "extractItemGroupRenderState", at = @At("HEAD"))
    private void captureItemStack(class_1297 entity, class_1799 itemStack, class_10442 renderState,
            CallbackInfo ci) {
        // Overwritten on every call; the field stays null until the first call.
        this.capturedItemStack = itemStack;
    }

    @Override
    public class_1799 feather$getItemStack() {
        return capturedItemStack;
    }
}
