/*
 * Adds an ItemStack field to the target render state, which extractItemGroupRenderState fills at
 * its head and ItemStackAccessor reads. It stays null until the first extraction. After that it
 * holds the stack from the most recent call, because each extraction overwrites it.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemStackAccessor;
import net.minecraft.class_10428;
import net.minecraft.class_10442;
import net.minecraft.class_1297;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the ItemStack passed in when the item group render state is extracted.
 */
@Mixin(class_10428.class)
public class ItemGroupRenderStateMixin implements ItemStackAccessor {
    @Unique
    private class_1799 itemStack;

    @Inject(method = "extractItemGroupRenderState", at = @At(value = "HEAD"))
    private void captureItemStack(class_1297 entity, class_1799 stack, class_10442 itemModelResolver, CallbackInfo ci) {
        itemStack = stack;
    }

    @Override
    public class_1799 feather$getItemStack() {
        // Returns the stored reference; no copy is made here.
        return itemStack;
    }
}
