/*
 * Carries a flag from the class_1792.class_1793 builder onto each class_1792. Calling
 * useItemDescriptionPrefix sets it and useBlockDescriptionPrefix clears it, so whichever of the
 * two is called last before construction wins. When a class_1792 constructor finishes, it copies
 * the builder's flag, and both classes report their copy through feather$isItemNameBlock. A
 * builder that called neither method gives false.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemNameBlockAccessor;
import net.selvotro.feather.ItemNameBlockable;
import net.minecraft.class_1792;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1792.class)
public class ItemNameBlockMixin implements ItemNameBlockable {
    @Unique
    private boolean itemNameBlock = false;

    /**
     * The builder keeps its own flag, separate from the one on the item.
     */
    @Mixin(class_1792.class_1793.class)
    public static class ItemPropertiesNameBlockMixin implements ItemNameBlockAccessor {
        @Unique
        private boolean itemNameBlock = false;

        @Override
        public boolean feather$isItemNameBlock() {
            return itemNameBlock;
        }

        /**
         * Only notes that the call happened; the builder's return value is left alone.
         */
        @Inject(method = "useItemDescriptionPrefix", at = @At("HEAD"))
        private void onUseItemDescriptionPrefix(CallbackInfoReturnable<class_1792.class_1793> cir) {
            itemNameBlock = true;
        }

        @Inject(method = "useBlockDescriptionPrefix", at = @At("HEAD"))
        private void onUseBlockDescriptionPrefix(CallbackInfoReturnable<class_1792.class_1793> cir) {
            itemNameBlock = false;
        }
    }

    /**
     * Runs at TAIL, so the item keeps the flag as it stood at construction; later calls on the
     * same builder do not reach items already built.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void onItemConstructed(class_1792.class_1793 properties, CallbackInfo ci) {
        itemNameBlock = ((ItemNameBlockAccessor) properties).feather$isItemNameBlock();
    }

    @Override
    public boolean feather$isItemNameBlock() {
        return itemNameBlock;
    }
}
