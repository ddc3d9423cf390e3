/*
 * Decides whether the block outline is drawn when the block overlay module is enabled and its
 * outlineShowAlways option is set. In that case the answer is forced. It is false when the entity
 * from method_1560 is not a class_1657 or the HUD is hidden. It is true when the current hit
 * result has type field_1332, and false otherwise. When the module is off or the option is unset,
 * the hook sets nothing and the original method runs unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.BlockOutlineConfig;
import net.selvotro.feather.BlockOverlayModule;
import net.selvotro.feather.GameOptionsWrapper;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_4013;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class BlockOutlineRenderMixin implements AutoCloseable, class_4013 {

    @Unique
    private static final ValueHolder<BlockOverlayModule> featureHolder = ModuleRegistry2.lazy(BlockOverlayModule.class);
    @Shadow
    @Final
    private class_310 field_4015;

    @Inject(method = "shouldRenderBlockOutline", at = @At("HEAD"), cancellable = true)
    private void overrideBlockOutline(CallbackInfoReturnable<Boolean> callbackInfoReturnable) {
        BlockOverlayModule module = featureHolder.getValue();

        // Returning without a return value lets the original method body decide.
        if (!(module.isEnabled3() && ((BlockOutlineConfig) module.getConfig()).outlineShowAlways)) {
            return;
        }

        if (!(field_4015.method_1560() instanceof class_1657) ||
                GameOptionsWrapper.getInstance().isHudHidden()) {
            callbackInfoReturnable.setReturnValue(false);
            return;
        }

        // A null hit result falls through to false; only the field_1332 hit type yields true.
        class_239 result = field_4015.field_1765;
        if (result != null && result.method_17783() == class_239.class_240.field_1332) {
            callbackInfoReturnable.setReturnValue(true);
            return;
        }

        callbackInfoReturnable.setReturnValue(false);
    }

}
