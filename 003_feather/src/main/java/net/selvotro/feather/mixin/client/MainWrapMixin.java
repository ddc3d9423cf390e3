/*
 * Wraps the game's main entry point: SentryReporter is initialised before anything else, and then
 * the original main runs with the arguments returned by WishMod.withDebugArgs.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.selvotro.feather.Apitrace;
import net.selvotro.feather.WishMod;
import net.selvotro.feather.SentryReporter;
import net.minecraft.client.main.Main;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Main.class)
public abstract class MainWrapMixin {

    @WrapMethod(method = "main", remap = false)
    private static void wrapMainMethod(String[] args, Operation<Void> original) {
        SentryReporter.init();

        try {
            String[] debugArgs = WishMod.withDebugArgs(args);
            Apitrace.noOp();
            original.call((Object) debugArgs);
        }catch (Throwable throwable) {
            SentryReporter.captureFatal(throwable);
            throw throwable;
        }
    }

}
