/*
 * Sets the shadowed static field_1125 to true after the target class's static initializer returns,
 * but only when WishFlags.isProdIde is true. Because the write comes after the class's own
 * initialization, that initialization cannot overwrite it; otherwise the field keeps its original
 * value.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.WishFlags;
import net.minecraft.class_155;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_155.class)
public class SharedConstantsMixin {

    @Shadow public static boolean field_1125;

    @Inject(
            method = "<clinit>",
            at = @At("RETURN")
    )
    private static void forceDevelopmentFlag(CallbackInfo ci) {
        if (WishFlags.isProdIde()) {
            field_1125 = true;
        }
    }
}
