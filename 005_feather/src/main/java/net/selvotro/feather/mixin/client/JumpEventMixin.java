/*
 * Notifies JumpResetModule when the class_1309 starting jumpFromGround is the same object as
 * field_1724 of class_310.method_1551(), passing its field_6012; jumps by any other entity are
 * ignored.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.JumpResetModule;
import net.selvotro.feather.LazyInstance;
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
public abstract class JumpEventMixin extends class_1297 {

    @Unique
    private static final LazyInstance<JumpResetModule> jumpService = LazyInstance.of(JumpResetModule.class);

    public JumpEventMixin(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Inject(at = @At("HEAD"), method = "jumpFromGround")
    private void onJump(CallbackInfo info) {
        // Compared by identity; the cast to Object lets the mixin's this be compared with a field
        // whose declared type it does not share.
        if ((Object) this != class_310.method_1551().field_1724) {
            return;
        }

        JumpResetModule service = jumpService.get();
        service.onJump(this.field_6012);
    }
}
