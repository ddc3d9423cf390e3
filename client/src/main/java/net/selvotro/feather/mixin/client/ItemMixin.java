/*
 * Carries a flag from class_1792.class_1793 into each class_1792 built from it. The nested mixin
 * sets the flag when method_63687 is called on the properties and clears it on method_63685, so
 * whichever of the two was called last before construction wins. The item constructor copies the
 * value at TAIL and returns it from feather$isItemNameBlock.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemNameBlockAccess;
import net.selvotro.feather.ItemNameBlockAccessor;
import net.minecraft.class_1792;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1792.class)
public class ItemMixin implements ItemNameBlockAccessor {

    @Unique
    private boolean feather$itemNameBlock = false;

    /**
     * The flag is copied once at construction, so later calls on the same properties object do not
     * change an item already built.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void feather$onInit(class_1792.class_1793 properties, CallbackInfo ci) {
        this.feather$itemNameBlock = ((ItemNameBlockAccess) properties).feather$isItemNameBlock();
    }

    @Override
    public boolean feather$isItemNameBlock() {
        return this.feather$itemNameBlock;
    }

    @Mixin(class_1792.class_1793.class)
    public static class ItemPropertiesMixin implements ItemNameBlockAccess {

        @Unique
        private boolean feather$itemNameBlock = false;

        @Inject(method = "method_63687", at = @At("HEAD"))
        private void feather$markItemNameBlock(CallbackInfoReturnable<class_1792.class_1793> cir) {
            this.feather$itemNameBlock = true;
        }

        @Inject(method = "method_63685", at = @At("HEAD"))
        private void feather$clearItemNameBlock(CallbackInfoReturnable<class_1792.class_1793> cir) {
            this.feather$itemNameBlock = false;
        }

        @Override
        public boolean feather$isItemNameBlock() {
            return this.feather$itemNameBlock;
        }
    }
}
