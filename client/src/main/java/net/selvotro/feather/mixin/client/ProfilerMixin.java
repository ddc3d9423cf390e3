/*
 * Mirrors the profiler's label calls into ProfilerState.getMinecraftDynamic() at the start of each
 * call. The String and Supplier methods method_15396 and method_15400 start progress under the
 * label, and method_15407 finishes it. Method_15405 and method_15403 finish the current entry and
 * then start one under the new label. Every starting call passes the same constant number with its
 * label.
 */
package net.selvotro.feather.mixin.client;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import java.util.function.Supplier;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.ProfilerState;
import net.minecraft.class_3694;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ProfileDisable
@ModuleId(id = "profiling==1")
@Mixin(class_3694.class)
public abstract class ProfilerMixin {

    @Inject(method = "method_15396(Ljava/lang/String;)V", at = @At("HEAD"))
    private void onPushLabel(String string, CallbackInfo ci) {
        ProfilerState.getMinecraftDynamic().setProgress(string, 5803930);
    }

    @Inject(method = "method_15407", at = @At("HEAD"))
    private void onPop(CallbackInfo ci) {
        ProfilerState.getMinecraftDynamic().finish();
    }

    @Inject(method = "method_15400(Ljava/util/function/Supplier;)V", at = @At("HEAD"))
    private void onPushSupplied(Supplier<String> supplier, CallbackInfo ci) {
        // The supplier is called here before the original method runs, and the original may call
        // it again.
        ProfilerState.getMinecraftDynamic().setProgress(supplier.get(), 5803930);
    }

    @Inject(method = "method_15405(Ljava/lang/String;)V", at = @At("HEAD"))
    private void onSwapLabel(String string, CallbackInfo ci) {
        // Finish comes first so the old entry is closed before the new label starts, matching a
        // pop followed by a push.
        ProfilerState.getMinecraftDynamic().finish();
        ProfilerState.getMinecraftDynamic().setProgress(string, 5803930);
    }

    @Inject(method = "method_15403(Ljava/util/function/Supplier;)V", at = @At("HEAD"))
    private void onSwapSupplied(Supplier<String> supplier, CallbackInfo ci) {
        ProfilerState.getMinecraftDynamic().finish();
        ProfilerState.getMinecraftDynamic().setProgress(supplier.get(), 5803930);
    }
}
