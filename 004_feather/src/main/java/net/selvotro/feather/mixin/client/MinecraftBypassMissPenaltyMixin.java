/*
 * Lets other code suppress the miss-time delay written in startAttack. A flag set through
 * MissPenaltyBypassable decides whether the write to missTime is performed. @Debug(export) dumps
 * the transformed class for inspection.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.selvotro.feather.MissPenaltyBypassable;
import net.minecraft.class_310;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Debug;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_310.class)
@Debug(export = true)
public abstract class MinecraftBypassMissPenaltyMixin implements MissPenaltyBypassable {
    @Unique
    private boolean bypassMissPenalty;

    @WrapWithCondition(
            method = "startAttack()Z",
            at = @At(
                    value = "FIELD",
                    opcode = Opcodes.PUTFIELD,
                    target = "Lnet/minecraft/client/Minecraft;missTime:I"
            )
    )
    private boolean shouldStartAttack(class_310 instance, int missTime) {
        // The write is skipped only when the new value is positive and the flag is set. Writes of
        // zero or below always go through, so missTime can still be reset.
        return !(missTime > 0 && this.bypassMissPenalty);
    }

    @Override
    public void feather$bypassMissPenalty(boolean bypass) {
        this.bypassMissPenalty = bypass;
    }

}
