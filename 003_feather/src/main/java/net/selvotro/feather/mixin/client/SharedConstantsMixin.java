/*
 * After the class_155 static initializer finishes, sets the static field_1125 to true when
 * Feather.isDevelopmentMode() is true. It is never set to false here, so otherwise it keeps
 * whatever value the initializer gave it.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.Feather;
import net.minecraft.class_155;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_155.class)
public class SharedConstantsMixin {

    @Shadow
    public static boolean field_1125;

    /**
     * Hooking RETURN of <clinit> makes this run once, after the initializer's own assignment, so
     * that assignment cannot overwrite it.
     */
    @Inject(
            method = "<clinit>",
            at = @At("RETURN")
    )
    private static void applyDevFlag(CallbackInfo ci) {
        if (Feather.isDevelopmentMode()) {
            field_1125 = true;
        }
    }
}
