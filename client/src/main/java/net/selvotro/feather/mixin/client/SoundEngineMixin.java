/*
 * Hooks two sound-engine methods so that each new sound's channel is handed a filter callback
 * through method_19735. Both callbacks lead to SoundFilters.applyFilters, with the sound instance
 * and the id that IdAccessor reads from the channel's class_4224 source. All of them share the
 * single lazily resolved SoundFilters holder.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.SoundFilters;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_4224;
import net.minecraft.class_4235;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@ProfileDisable
@Mixin(class_1140.class)
public class SoundEngineMixin {

    /**
     * Resolved through getValue on every callback run, not when the class loads.
     */
    @Unique
    private static final ValueHolder<SoundFilters> soundFiltersHolder = ModuleRegistry2.lazy(SoundFilters.class);

    /**
     * The callback is queued on the channel before the first method_19732 call. The source is cast
     * to class_4224 and identified through IdAccessor.
     */
    @Inject(method = "method_4857", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4235$class_4236;method_19732()Z", ordinal = 0))
    public void onPlaySound(CallbackInfo ci, @Local class_4235.class_4236 channelHandle, @Local class_1113 soundInstance) {
        // The lambda captures soundInstance because the consumer is given only the source object,
        // and the filters need both.
        channelHandle.method_19735(sourceObject -> applySoundFiltersAlt(soundInstance, sourceObject));
    }

    /**
     * The filter callback is handed to method_19735 before the original method_19735 call at this
     * point.
     */
    @Inject(method = "method_4854", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4235$class_4236;method_19735(Ljava/util/function/Consumer;)V", ordinal = 0))
    public void onStartSound(class_1113 soundInstance, CallbackInfoReturnable<class_1140.class_11518> cir, @Local class_4235.class_4236 channelHandle) {
        // The same capture as in onPlaySound, but this path leads to applySoundFilters.
        channelHandle.method_19735(sourceObject -> applySoundFilters(soundInstance, sourceObject));
    }

    /**
     * Expects a source that implements IdAccessor, since the cast fails otherwise.
     */
    private static void applySoundFilters(class_1113 soundInstance, class_4224 source) {
        soundFiltersHolder.getValue().applyFilters(soundInstance, ((IdAccessor) source).feather$getId());
    }

    /**
     * Its body matches applySoundFilters, so the two paths filter sounds the same way.
     */
    private static void applySoundFiltersAlt(class_1113 soundInstance, class_4224 source) {
        soundFiltersHolder.getValue().applyFilters(soundInstance, ((IdAccessor) source).feather$getId());
    }
}
