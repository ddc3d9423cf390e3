/*
 * Mixins into class_638 and its nested class_5271 that let a TimeChanger component take over time
 * handling while it is enabled. Around tickTime, field_54500 is forced to true for the length of
 * the call and put back afterwards. Separately, setDayTime has its first long argument replaced by
 * the changer's time. Each mixin resolves the component through its own
 * ComponentRegistry2.lazyProvider holder, and both keep vanilla behaviour when the provider yields
 * null or the changer is disabled.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.TimeChanger;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_638.class)
public class ClientLevelMixin {
    @Shadow private boolean field_54500;
    @Unique private static final Provider2<TimeChanger> dayTimeSupplier =
            ComponentRegistry2.lazyProvider(TimeChanger.class);
    /**
     * Holds field_54500 as it was on entry to tickTime so the RETURN hook can put it back; the
     * HEAD and RETURN hooks only work as a pair.
     */
    @Unique private boolean savedRainFlag;

    @Inject(method = "tickTime", at = @At("HEAD"))
    private void beforeTickTime(CallbackInfo ci) {
        savedRainFlag = field_54500;
        TimeChanger changer = dayTimeSupplier.provide();
        // The OR keeps an already true flag true, so this only ever forces the flag on, never
        // clears it.
        field_54500 = (changer != null && changer.isEnabled()) || field_54500;
    }

    @Inject(method = "tickTime", at = @At("RETURN"))
    private void restoreTickTime(CallbackInfo ci) {
        field_54500 = savedRainFlag;
    }

    @Mixin(class_638.class_5271.class)
    public static class ClientLevelDataMixin {
        @Unique
        private static final Provider2<TimeChanger> dayTimeSupplier =
                ComponentRegistry2.lazyProvider(TimeChanger.class);

        @ModifyVariable(
                method = "setDayTime",
                at = @At("HEAD"),
                ordinal = 0,
                argsOnly = true
        )
        private long modifyDayTime(long original) {
            TimeChanger changer = dayTimeSupplier.provide();
            // For example, with the changer enabled and getTime() returning 6000, a call to
            // setDayTime(13000) stores 6000.
            return (changer == null || !changer.isEnabled()) ? original :
                    changer.getTime();
        }
    }
}
