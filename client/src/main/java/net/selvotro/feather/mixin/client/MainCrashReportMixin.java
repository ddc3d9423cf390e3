/*
 * Wraps the client main entry point so that startup setup and the whole game run fall under crash
 * reporting. SentryReporter.init runs first. The error handler, the argument rewrite and apitrace
 * loading then run inside the try. Any throwable is captured as fatal and rethrown unchanged.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.selvotro.feather.ApitraceInjector;
import net.selvotro.feather.SentryReporter;
import net.selvotro.feather.WishMod;
import net.minecraft.client.main.Main;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Main.class)
public abstract class MainCrashReportMixin {

    @WrapMethod(method = "main", remap = false)
    private static void wrapMainWithCrashReporting(
        String[] args,
        Operation<Void> original
    ) {
        SentryReporter.init();

        try {
            WishMod.installErrorHandler();

            // The wrapped main receives the rewritten array, not the original one.
            args = WishMod.withDebugArgs(args);

            ApitraceInjector.ensureLoaded();

            // The cast to Object makes the array one argument instead of having it spread as
            // varargs.
            original.call((Object) args);
        } catch (Throwable throwable) {
            SentryReporter.captureFatal(throwable);
            throw throwable;
        }
    }
}
