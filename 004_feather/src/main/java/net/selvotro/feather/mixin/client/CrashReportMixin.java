/*
 * Forwards the throwable and message of crash report creation to SentryReporter.logRootCause, both
 * from the constructor and from the static forThrowable factory.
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
    /**
     * CTOR_HEAD runs before the constructor body, so the cause is logged even if building the
     * report fails later.
     */
    @Inject(method = "<init>", at=@At("CTOR_HEAD"))
    private void onCrashReportInit(String string, Throwable throwable, CallbackInfo ci) {
        SentryReporter.logRootCause(throwable, string);
    }

    @Inject(method = "forThrowable", at=@At("HEAD"))
    private static void onForThrowable(Throwable throwable, String string, CallbackInfoReturnable<class_128> ci) {
        SentryReporter.logRootCause(throwable, string);
    }
}
