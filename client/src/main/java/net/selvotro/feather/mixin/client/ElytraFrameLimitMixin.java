/*
 * Makes the class_11633 method_72772 check on class_11631.field_61553 inside class_310's
 * method_1523 return true more often while SystemResourcesModule is enabled with showGpu set. The
 * redirect keeps the original result and can only add true, never turn a true into false.
 * shouldLimitFrame decides that extra true from module state, field_37857 and a per-instance
 * nanosecond timestamp that spaces the added results at least 1/20 s apart.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.SystemResourcesModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_11631;
import net.minecraft.class_11633;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7168;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_310.class)
public abstract class ElytraFrameLimitMixin {
    @Unique
    private static final ValueHolder<SystemResourcesModule> systemResourcesHolder = ModuleRegistry2.lazy(SystemResourcesModule.class);
    /**
     * 1,000,000,000 / 20 = 50,000,000 ns, one twentieth of a second.
     */
    @Unique
    private static final long FRAME_INTERVAL_NANOS = 1_000_000_000L / 20; // 20 FPS
    /**
     * Starts one interval in the past so the first check after construction passes the time test.
     */
    @Unique
    private long lastFrameTime = System.nanoTime() - FRAME_INTERVAL_NANOS;

    @Shadow @Nullable private class_7168.class_7169 field_37857;

    @Redirect(
            method = "method_1523",

            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_11633;method_72772(Lnet/minecraft/class_2960;)Z"
            )
    )
    public boolean redirectFrameLimit(class_11633 instance, class_2960 entry) {
        // Short-circuit: when the original call is already true, shouldLimitFrame is not evaluated
        // and lastFrameTime is not advanced.
        return instance.method_72772(entry) || (entry.equals(class_11631.field_61553) && shouldLimitFrame());
    }

    @Unique
    private boolean shouldLimitFrame() {
        SystemResourcesModule module = systemResourcesHolder.getValue();

        if (module == null || !module.isEnabled3()) {
            return false;
        }

        if (!module.getConfig().showGpu) {
            return false;
        }

        // In this case true is returned on every call and the timestamp is left as is.
        if (this.field_37857 != null && !this.field_37857.method_41723()) {
            return true;
        }

        long now = System.nanoTime();
        // With the 50 ms interval, a call 30 ms after the last accepted one returns false, while
        // one 55 ms after returns true and resets the timestamp.
        if (now - lastFrameTime < FRAME_INTERVAL_NANOS) {
            return false;
        }

        // Update internal state
        lastFrameTime = now;
        return true;
    }

}
