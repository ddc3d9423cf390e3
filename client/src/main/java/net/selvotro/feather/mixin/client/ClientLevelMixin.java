/*
 * Overrides time-related values on class_638 while the TimeChanger module is enabled. The outer
 * mixin forces field_54500 to true at the head of method_29090 and puts the saved value back at
 * its return, so the forced value lasts only for that one call. The nested mixin on
 * class_638.class_5271 swaps the long argument of method_165 for the changer's time. Each mixin
 * resolves the module through its own lazy holder.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TimeChanger;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_638.class)
public abstract class ClientLevelMixin {
    @Shadow
    private boolean field_54500;
    
    @Unique
    private static final ValueHolder<TimeChanger> timeChangerHolder = ModuleRegistry2.lazy(TimeChanger.class);
    
    /**
     * Carries field_54500's own value from the HEAD injection to the RETURN injection of
     * method_29090. It is per instance and is overwritten on each call.
     */
    @Unique
    private boolean savedDaylight;

    // Forces the flag on for the duration of method_29090 while the time changer is enabled
    @Inject(method = "method_29090", at = @At("HEAD"))
    private void applyTimeOverride(CallbackInfo ci) {
        this.savedDaylight = this.field_54500;
        TimeChanger timeChanger = timeChangerHolder.getValue();
        // With no changer, or a disabled one, the flag keeps its current value. Otherwise it
        // becomes true whatever it was before.
        this.field_54500 = (timeChanger != null && timeChanger.isEnabled()) || this.field_54500;
    }

    @Inject(method = "method_29090", at = @At("RETURN"))
    private void restoreDaylight(CallbackInfo ci) {
        this.field_54500 = this.savedDaylight;
    }

    @Mixin(class_638.class_5271.class)
    public abstract static class ClientLevelDataMixin {
        @Unique
        private static final ValueHolder<TimeChanger> timeChangerHolder = ModuleRegistry2.lazy(TimeChanger.class);
        
        /**
         * Replaces the first long parameter (ordinal 0) before method_165 runs, so the method
         * stores the changer's time instead of the incoming one. When the holder yields null or
         * the module is off, the passed value goes through unchanged.
         */
        @ModifyVariable(method = "method_165", at = @At("HEAD"), ordinal = 0, argsOnly = true)
        private long overrideDayTime(long dayTime) {
            TimeChanger timeChanger = timeChangerHolder.getValue();
            return timeChanger != null && timeChanger.isEnabled() ? timeChanger.getTime() : dayTime;
        }
    }
}
