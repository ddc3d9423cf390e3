/*
 * The capture happens at the constructor's TAIL, so feather$getHorse returns null if it is called
 * while construction is still running.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.HorseHolder;
import net.minecraft.class_1496;
import net.minecraft.class_1724;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the constructor's class_1496 argument so callers can reach it through HorseHolder.
 */
@Mixin(class_1724.class)
public class HorseScreenHandlerMixin implements HorseHolder {

    /**
     * Null until the constructor's TAIL injection runs.
     */
    private class_1496 horse;

    /**
     * argsOnly limits the lookup to constructor parameters of type class_1496, so a local variable
     * of that type cannot be picked up.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void onConstruct(CallbackInfo ci, @Local(argsOnly = true) class_1496 horseEntity) {
        this.horse = horseEntity;
    }

    @Override
    public class_1496 feather$getHorse() {
        return horse;
    }
}
