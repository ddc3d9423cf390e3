/*
 * Records when a jump starts for the JumpResetHud module. The hook runs at the start of
 * jumpFromGround for every class_1309. It passes field_6012 to setCurrentTick only when the
 * jumping entity is the same object as method_1551().field_1724.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.JumpResetHud;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityJumpMixin extends class_1297 {

    @Unique
    private static final ValueHolder<JumpResetHud> jumpFeature = ModuleRegistry2.lazy(JumpResetHud.class);

    /**
     * Required only so the class can extend class_1297; a mixin's constructors are not merged into
     * the target.
     */
    public LivingEntityJumpMixin(class_1299<?> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }
    
    @Inject(
            method = "jumpFromGround",
            at = @At("HEAD")
    )
    private void onJump(CallbackInfo info) {
        // Reference comparison: other entities jumping, or a null field_1724, leave the recorded
        // tick unchanged.
        if ((Object) this != class_310.method_1551().field_1724) {
            return;
        }
        
        jumpFeature.getValue().setCurrentTick(this.field_6012);
    }
}
