/*
 * Gives each class_8573 built by method_52202 a distinct class_2960 by appending an underscore and
 * a global counter through method_48331.
 */
package net.selvotro.feather.mixin.client;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_2960;
import net.minecraft.class_8573;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_8573.class)
public class UniqueIdentifierMixin {

    /**
     * Shared by all calls and atomic, so concurrent construction still gets distinct numbers; the
     * first number used is 1, because the counter is incremented before its value is read.
     */
    @Unique
    private static final AtomicLong feather$counter = new AtomicLong(0);

    @ModifyArg(
            method = "method_52202",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_8573;<init>(Lnet/minecraft/class_1060;Lnet/minecraft/class_2960;)V"
            ),
            index = 1
    )
    private static class_2960 feather$makeUnique(class_2960 original) {
        // On the third call, for example, '_3' is passed to method_48331 on the original
        // identifier.
        return original.method_48331("_" + feather$counter.incrementAndGet());
    }
}
