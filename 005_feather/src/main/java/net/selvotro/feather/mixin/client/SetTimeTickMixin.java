/*
 * Fires the TICK_LISTENERS event at the start of every handleSetTime call on class_634, before
 * that method's own body runs.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.TickListener;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class SetTimeTickMixin {

    @Inject(method = "handleSetTime", at = @At("HEAD"))
    public void onSetTime(CallbackInfo ci) {
        TickListener.TICK_LISTENERS.invoker().onTick();
    }

}
