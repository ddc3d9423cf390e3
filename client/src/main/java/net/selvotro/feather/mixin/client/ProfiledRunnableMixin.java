/*
 * Wraps every Runnable that class_1255's method_18859 runs, so each run sits inside a profiling
 * zone opened and closed through DisableFlags.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.DisableFlags;
import net.minecraft.class_1255;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@ModuleId(id = "profiling==1")
@Mixin(class_1255.class)
public class ProfiledRunnableMixin {

    /**
     * Each Runnable run inside method_18859 becomes a profiling zone named after the runnable's
     * class.
     */
    @WrapOperation(method = "method_18859", at = @At(value = "INVOKE", target = "Ljava/lang/Runnable;run()V"))
    private void wrapRunnableRun(Runnable instance, Operation<Void> original) {
        try {
            // The zone is named with the runnable's fully qualified class name, so runs of the
            // same class share one name.
            DisableFlags.beginZone(instance.getClass().getName(), 0x588f9a);
            original.call(instance);
        } finally {
            // Closing in finally keeps begin and end paired even when the runnable throws.
            DisableFlags.endZone();
        }
    }
}
