/*
 * At the start of method_6043 on any class_1309, passes field_6012 to JumpResetModule.onJump, but
 * only for the one instance that is class_310.method_1551().field_1724.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.JumpResetModule;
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
public abstract class LivingEntityMixin2 extends class_1297 {

    public LivingEntityMixin2(class_1299<?> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Unique
    private static final ValueHolder<JumpResetModule> feather$hnw = ModuleRegistry2.lazy(JumpResetModule.class);

    @Inject(at = @At(value = "HEAD"), method = "method_6043")
    private void feather$diq(CallbackInfo ci) {
        // A reference comparison, so every other entity returns at once; the module from getValue
        // is then used without a null test.
        if ((Object) this != class_310.method_1551().field_1724) {
            return;
        }

        JumpResetModule jumpResetModule = feather$hnw.getValue();
        jumpResetModule.onJump(this.field_6012);
    }
}
