/*
 * Passes the message and cause to SentryReporter.logGuiceError whenever class_128 is built through
 * its (String, Throwable) constructor. The same happens at the start of the static method_560,
 * which receives the throwable first and the message second.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_128;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_128.class)
public class ReportedExceptionMixin {

    @SuppressWarnings("unused")
    @Inject(method = "<init>", at = @At("CTOR_HEAD"))
    private void onConstruct(String message, Throwable cause, CallbackInfo ci) {
        net.selvotro.feather.SentryReporter.logGuiceError(cause, message);
    }

    @SuppressWarnings("unused")
    @Inject(method = "method_560", at = @At("HEAD"))
    private static void onCreate(Throwable throwable, String message, CallbackInfoReturnable<class_128> cir) {
        net.selvotro.feather.SentryReporter.logGuiceError(throwable, message);
    }
}
