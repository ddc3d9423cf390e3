/*
 * Records on each class_1792 whether its properties last chose useItemDescriptionPrefix or
 * useBlockDescriptionPrefix. The nested ItemPropertiesMixin sets a flag on the properties object
 * as either method is called. The item's constructor then copies that flag at TAIL, and from then
 * on the item's feather$isItemNameBlock returns the copy.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemNameBlockAccess;
import net.selvotro.feather.ItemNameBlockAccess2;
import net.minecraft.class_1792;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1792.class)
public class ItemMixin implements ItemNameBlockAccess2 {

    @Unique
    private boolean itemNameBlock = false;

    /**
     * Copying at TAIL fixes the value at construction, so later changes to the properties do not
     * reach the item. The cast holds because ItemPropertiesMixin is applied to every
     * class_1792.class_1793.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void copyItemNameBlock(class_1792.class_1793 properties, CallbackInfo ci) {
        itemNameBlock = ((ItemNameBlockAccess) properties).feather$isItemNameBlock();
    }

    @Override
    public boolean feather$isItemNameBlock() {
        return itemNameBlock;
    }

    @Mixin(class_1792.class_1793.class)
    public static class ItemPropertiesMixin implements ItemNameBlockAccess {
        @Unique
        private boolean itemNameBlock = false;

        /**
         * The last of the two calls wins: calling the item prefix and then the block prefix leaves
         * the flag false, and calling neither keeps the default false.
         */
        @Inject(method = "useItemDescriptionPrefix", at = @At("HEAD"))
        private void onUseItemDescriptionPrefix(CallbackInfoReturnable<class_1792.class_1793> cir) {
            itemNameBlock = true;
        }

        @Inject(method = "useBlockDescriptionPrefix", at = @At("HEAD"))
        private void onUseBlockDescriptionPrefix(CallbackInfoReturnable<class_1792.class_1793> cir) {
            itemNameBlock = false;
        }

        @Override
        public boolean feather$isItemNameBlock() {
            return itemNameBlock;
        }
    }

}
