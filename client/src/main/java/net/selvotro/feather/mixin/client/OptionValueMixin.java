/*
 * After each option object is constructed, its name is registered with ChatOptionsProperties, and
 * its value-update callback is replaced by a wrapper. The wrapper first stores the new value under
 * the option name in the ChatOptionsProperties instance. It then calls the callback that was given
 * to the constructor, so the properties store sees each update before the option's own callback
 * does.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import java.util.function.Consumer;

import net.selvotro.feather.ChatOptionsProperties;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Registers each option by name and reports its value updates before the original callback runs.
 */
@Mixin(class_7172.class)
public class OptionValueMixin<T> {

    /**
     * Mutable lets the constructor hook reassign this final callback field.
     */
    @Shadow
    @Mutable
    @Final
    private Consumer<T> field_37867;

    @Inject(method = "<init>(Ljava/lang/String;Lnet/minecraft/class_7172$class_7277;Lnet/minecraft/class_7172$class_7303;Lnet/minecraft/class_7172$class_7178;Lcom/mojang/serialization/Codec;Ljava/lang/Object;Ljava/util/function/Consumer;)V", at = @At("TAIL"))
    private void feather$wrapUpdateCallback(CallbackInfo ci, @Local(argsOnly = true) String name) {
        ChatOptionsProperties.registerOption(name);

        // Copied to a local first; if the lambda read the field, it would find itself and recurse
        // endlessly.
        Consumer<T> originalOnValueUpdate = this.field_37867;
        this.field_37867 = given0 -> feather$onValueUpdate(name, originalOnValueUpdate, given0);
    }

    private static void feather$onValueUpdate(String name, Consumer originalOnValueUpdate, Object val) {
        // Runs before the original callback, so the stored value is already updated when that
        // callback executes.
        ChatOptionsProperties.getInstance().setOption(name, val);
        originalOnValueUpdate.accept(val);
    }

}
