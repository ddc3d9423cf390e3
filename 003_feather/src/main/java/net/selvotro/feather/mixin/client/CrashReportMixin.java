/*
 * Sends the throwable and description of crash reports to SentryReporter.logGuiceError. The
 * constructor hook runs at CTOR_HEAD, before the object's own initialization. The static
 * forThrowable hook runs at its start, before any report object is returned.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.SentryReporter;
import net.minecraft.class_128;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_128.class)
public class CrashReportMixin {
    
    @Inject(method = "<init>", at = @At("CTOR_HEAD"))
    private void onConstruct(String string2, Throwable throwable, CallbackInfo ci) {
        SentryReporter.logGuiceError(throwable, string2);
    }

    @Inject(method = "forThrowable", at = @At("HEAD"))
    private static void onForThrowable(Throwable throwable, String string, CallbackInfoReturnable<class_128> cir) {
        SentryReporter.logGuiceError(throwable, string);
    }

}
