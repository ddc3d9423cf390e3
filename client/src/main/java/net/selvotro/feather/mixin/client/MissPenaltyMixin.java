/*
 * Lets other code block positive writes to field_1771 inside method_1536 of class_310 by setting
 * the MissPenaltyBypassable flag.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.selvotro.feather.MissPenaltyBypassable;
import net.minecraft.class_310;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_310.class)
public abstract class MissPenaltyMixin implements MissPenaltyBypassable {

    @Unique
    private boolean feather$missPenaltyBypassed;

    @WrapWithCondition(
            method = "method_1536",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/minecraft/class_310;field_1771:I",
                    opcode = Opcodes.PUTFIELD
            )
    )
    private boolean feather$shouldSetMissTime(class_310 instance, int missTime) {
        // Only positive values are dropped while the flag is set; for example 10 is skipped, but 0
        // or negative values are still written.
        if (missTime > 0 && feather$missPenaltyBypassed) {
            return false;
        }

        return true;
    }

    @Override
    public void feather$bypassMissPenalty(boolean bypass) {
        this.feather$missPenaltyBypassed = bypass;
    }
}
