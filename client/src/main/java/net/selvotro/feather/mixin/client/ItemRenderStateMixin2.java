/*
 * Remembers the stack passed to method_65581 on this render state and exposes it through
 * ItemStackHolder. The field is null until the first call and is overwritten on each later call.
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
public class ItemRenderStateMixin2 implements ItemStackHolder {

    @Unique
    private class_1799 itemStack;

    /**
     * Captured at HEAD, so the stack is recorded before the rest of method_65581 runs, whatever
     * path that takes.
     */
    @Inject(method = "method_65581", at = @At("HEAD"))
    private void captureStack(class_1297 entity, class_1799 stack, class_10442 itemModelResolver, CallbackInfo ci) {
        this.itemStack = stack;
    }

    @Override
    public class_1799 feather$getItemStack() {
        return this.itemStack;
    }
}
