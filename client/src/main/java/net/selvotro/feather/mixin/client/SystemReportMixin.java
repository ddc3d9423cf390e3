/*
 * Guards each Supplier.get call made in method_37123 of class_6396. An exception from one supplier
 * becomes a logged warning and an 'ERR: ' string instead of propagating and aborting the report.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Supplier;

import net.minecraft.class_6396;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_6396.class)
public class SystemReportMixin {

    private static final Logger feather$logger = LogManager.getLogger("SystemReport");

    @WrapOperation(
            method = "method_37123(Ljava/lang/String;Ljava/util/function/Supplier;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/function/Supplier;get()Ljava/lang/Object;",
                    remap = false
            )
    )
    private Object feather$safeGet(Supplier<?> supplier, Operation<Object> original) {
        // Only Exception is caught, so Errors still propagate. A supplier failing with the message
        // 'boom' yields 'ERR: boom', and a null message yields 'ERR: null'.
        try {
            return original.call(supplier);
        } catch (Exception e) {
            feather$logger.warn("Failed to get system info: {}", e.getMessage());
            return "ERR: " + e.getMessage();
        }
    }
}
