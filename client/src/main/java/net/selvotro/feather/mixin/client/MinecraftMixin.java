/*
 * At the point in class_310's constructor where class_6360 is constructed, sets the
 * java.awt.headless system property to false on every platform except macOS. AWT reads this
 * property when it first decides whether it is headless, so it must be set before that check
 * happens. On macOS the property is left as it was.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.Platform2;
import net.minecraft.class_310;
import net.minecraft.class_542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MinecraftMixin {
    @Inject(method = "<init>", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_6360;<init>()V"))
    private void disableHeadless(class_542 gameConfig, CallbackInfo ci) {
        if (!Platform2.isMacOS()) {
            // Let AWT run non-headless outside macOS
            System.setProperty("java.awt.headless", "false");
        }
    }
}
