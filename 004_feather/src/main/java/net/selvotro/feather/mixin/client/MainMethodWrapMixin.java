/*
 * Wraps the client's main entry point so the reporter starts first and any Throwable escaping
 * startup is captured as fatal and then rethrown.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.selvotro.feather.ApitraceInjector;
import net.selvotro.feather.FeatherCore;
import net.selvotro.feather.SentryReporter;
import net.minecraft.client.main.Main;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Main.class)
public abstract class MainMethodWrapMixin {

	@WrapMethod(method = "main", remap = false)
	private static void wrapMain(String[] args, Operation<Void> original) {
		SentryReporter.init();
		try {
			String[] wrappedArgs = FeatherCore.injectDebugArgs(args);
			ApitraceInjector.init();
			// Casting to Object passes the array as one argument instead of spreading its strings
			// into call's varargs.
			original.call((Object) wrappedArgs);
		} catch (Throwable e) {
			SentryReporter.captureFatal(e);
			throw e;
		}
	}

}
