package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.GpuQuery;

import java.util.OptionalLong;

import net.minecraft.class_7168;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets a timer result's GPU query be read and closed repeatedly. The first close is passed through
 * and sets a flag, and later closes are ignored. After the first close, each read returns the last
 * present value instead of querying the closed object.
 */
@Mixin(class_7168.class_7169.class)
public abstract class TimerQueryResultMixin {

    /**
     * Set by the first intercepted close and never cleared.
     */
    @Unique private boolean feather$closed;
    /**
     * Stays 0 if no read returned a value before closing, so reads after closing then yield 0.
     */
    @Unique private long feather$lastValue;

    @WrapOperation(method = {"method_41723", "method_41724"}, at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/GpuQuery;getValue()Ljava/util/OptionalLong;"))
    private OptionalLong feather$cachedValue(GpuQuery query, Operation<OptionalLong> original) {
        if (feather$closed) {
            return OptionalLong.of(feather$lastValue);
        }
        OptionalLong value = original.call(query);
        // An empty result leaves the cache unchanged, so after closing the last real value is
        // reported.
        if (value.isPresent()) {
            feather$lastValue = value.getAsLong();
        }
        return value;
    }

    // Closes the query only once; later reads return the last value seen.
    @WrapOperation(method = {"method_41722", "method_41723", "method_41724"}, at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/GpuQuery;close()V"))
    private void feather$closeOnce(GpuQuery query, Operation<Void> original) {
        if (feather$closed) {
            return;
        }
        feather$closed = true;
        original.call(query);
    }

}
