/*
 * Changes the sixth boolean argument of the seven-boolean constructor call inside class_743's
 * tick, turning it on while InputFeature reports jump held.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.InputFeature;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_310;
import net.minecraft.class_743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_743.class)
public abstract class KeyboardInputMixin2 {

    @Unique
    private static final LazyInstance<InputFeature> inputFeature = LazyInstance.of(InputFeature.class);

    @Unique
    private static final class_310 minecraftClient = class_310.method_1551();

    @ModifyArg(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Input;<init>(ZZZZZZZ)V"
            ),
            index = 5
    )
    private boolean modifyJumpInput(boolean isJumping) {
        InputFeature feature = inputFeature.get();
        // With no feature instance or no field_1724, the argument passes through unchanged.
        if (feature == null) return isJumping;

        if (minecraftClient.field_1724 == null) return isJumping;
        // When field_1724.method_31549().field_7479 is true, the held state is cleared first, so
        // the result then equals the original argument.
        if (minecraftClient.field_1724.method_31549().field_7479) {
            feature.setHoldingJump(false);
        }

        return isJumping || feature.isHoldingJump();
    }

}
