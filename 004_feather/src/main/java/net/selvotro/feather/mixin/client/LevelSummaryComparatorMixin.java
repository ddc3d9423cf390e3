/*
 * Puts pinned levels ahead of unpinned ones when class_34 instances are sorted. It sets
 * compareTo's result before the original body runs whenever exactly one side is pinned.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ColorCodes;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
import net.minecraft.class_34;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_34.class)
public abstract class LevelSummaryComparatorMixin {

    @Shadow
    public abstract String method_248 ();

    @Unique
    private static final ElementSupplier<ColorCodes> levelPinFeature = ElementRegistry.lazyOf(ColorCodes.class);

    @Inject(method = "compareTo(Lnet/minecraft/world/level/storage/LevelSummary;)I",  at = @At("HEAD"),  cancellable = true)
    public void sortPinnedLevelsFirst(class_34 levelSummary, CallbackInfoReturnable<Integer> cir) {
        ColorCodes colorCodes = levelPinFeature.get();
        // Pinned status is looked up by the name from method_248, so two levels with the same name
        // share it.
        String levelName = this.method_248();
        String levelName2 = levelSummary.method_248();

        boolean isPinned1 = colorCodes.isPinned(levelName);
        boolean isPinned2 = colorCodes.isPinned(levelName2);

        // Example: if this level is pinned and the other is not, the result is -1 and this one
        // sorts first; the reverse gives 1. When both or neither are pinned, no value is set and
        // the original comparison decides.
        if (isPinned1 && !isPinned2) {
            cir.setReturnValue(-1);
        } else if (!isPinned1 && isPinned2) {
            cir.setReturnValue(1);
        }
    }
}
