/*
 * Forces field_1125 of class_155 to true once its static initializer finishes, when FeatherFlags
 * reports development mode.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatherFlags;
import net.minecraft.class_155;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_155.class)
public class SharedConstantsInitMixin {

    @Shadow
    public static boolean field_1125;

    /**
     * At RETURN of <clinit> the initializer's own assignment has already run, so this value
     * overwrites it.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void initDevFlag(CallbackInfo ci) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            field_1125 = true;
        }
    }

}
