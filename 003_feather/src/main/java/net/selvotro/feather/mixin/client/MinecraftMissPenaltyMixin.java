/*
 * Lets code holding a class_310 as MissPenaltyBypass stop startAttack() from storing a positive
 * value into missTime. Stores of zero or less always go through. The flag belongs to each instance
 * and keeps its value until feather$bypassMissPenalty is called again.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.selvotro.feather.MissPenaltyBypass;
import net.minecraft.class_310;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Debug;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Debug(export = true)
@Mixin(class_310.class)
public abstract class MinecraftMissPenaltyMixin implements MissPenaltyBypass {
    @Unique
    private boolean missPenaltyBypassed;

    @WrapWithCondition(
            method = "startAttack()Z",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/minecraft/client/Minecraft;missTime:I",
                    opcode = Opcodes.PUTFIELD
            )
    )
    private boolean cancelMissPenalty(class_310 minecraft, int missTime) {
        // Returning false skips the PUTFIELD. For example, with the bypass on, a store of 10 is
        // dropped and missTime keeps its earlier value, while a store of 0 still happens.
        if (missTime > 0 && missPenaltyBypassed) {
            return false;
        }
        return true;
    }

    @Override
    public void feather$bypassMissPenalty(boolean bypass) {
        this.missPenaltyBypassed = bypass;
    }
}
