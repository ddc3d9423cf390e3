/*
 * Calls ProfilerState.begin at the start of every method_1523 call and ignores its boolean
 * argument. The mixin carries the ModuleId profiling==1.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.ProfilerState;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(id = "profiling==1")
@Mixin(class_310.class)
public class MinecraftTickMixin2 {

    @Inject(method = "method_1523", at = @At("HEAD"))
    private void onTickHead(boolean tick, CallbackInfo ci) {
        ProfilerState.begin();
    }
}
