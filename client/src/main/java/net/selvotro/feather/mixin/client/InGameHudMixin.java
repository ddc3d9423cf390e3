/*
 * Changes class_329's HUD drawing for HorseStatsModule. It can swap the contextual bar chosen by
 * method_70842 and zero the mount-heart count inside method_1760. It also shifts the player and
 * mount health drawing using matrix push and pop pairs. Each push injector has a pop injector
 * guarded by the same conditions, so the matrix stack stays balanced across method_1741 and
 * method_1760.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.HorseStatsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_329.class)
public abstract class InGameHudMixin {

    @Shadow
    @Final
    private class_310 field_2035;

    @Shadow
    protected abstract int method_1744(class_1309 vehicle);

    /**
     * Returns the class_1309 used as the mount; a null result skips every push and pop below.
     */
    @Shadow
    protected abstract class_1309 method_1734();

    @Shadow
    protected abstract int method_1733(int top);

    @Shadow
    protected abstract boolean method_70840();

    @Unique
    private static final ValueHolder<HorseStatsModule> feather$horseStats = ModuleRegistry2.lazy(HorseStatsModule.class);

    // swaps the jump bar for the other bar while no jump is being charged
    @Inject(method = "method_70842", at = @At("RETURN"), cancellable = true)
    private void feather$overrideContextualBar(CallbackInfoReturnable<class_329.class_11220> cir) {
        HorseStatsModule horses = feather$horseStats.getValue();
        // Only a field_59822 result is considered; any other bar chosen by method_70842 is kept.
        if (cir.getReturnValue() != class_329.class_11220.field_59822) return;
        if (!horses.isEnabled3() || !horses.getConfig().hideJumpBar) return;
        // A positive method_3151() on field_1724, or field_1903 held down, keeps field_59822 in
        // place.
        if (field_2035.field_1724.method_3151() > 0f) return;
        if (field_2035.field_1690.field_1903.method_1434()) return;
        // When method_2913() is false, the result stays field_59822.
        if (class_310.method_1551().field_1761.method_2913()) {
            cir.setReturnValue(class_329.class_11220.field_59820);
        }

    }

    @WrapOperation(method = "method_1760", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_329;method_1744(Lnet/minecraft/class_1309;)I"
    ))
    private int feather$hideMountHearts(
            class_329 instance,
            class_1309 mountEntity,
            Operation<Integer> original
    ) {
        if (feather$horseStats.getValue().isEnabled3() && feather$horseStats.getValue().getConfig().showPlayerHud) {
            // Returning 0 only affects this call inside method_1760; direct calls to method_1744,
            // such as the one in feather$pushMountHealth, still get the real value.
            return 0;
        }
        return original.call(instance, mountEntity);
    }

    @Inject(method = "method_1741", at = @At("HEAD"))
    public void feather$pushPlayerHealth(class_332 guiGraphics, CallbackInfo ci) {
        if (method_1734() == null) return;
        // The push happens whenever method_1734() is non-null, even with the module off, because
        // feather$popPlayerHealth pops under that same single condition.
        guiGraphics.method_51448().pushMatrix();
        if (feather$horseStats.getValue().isEnabled3() && feather$horseStats.getValue().getConfig().showPlayerHud && field_2035.field_1761.method_2913()) {
            // Raises the player's health drawing by 10 units so it clears the mount row.
            guiGraphics.method_51448().translate(0, -10.0f);
        }
    }

    @Inject(method = "method_1741", at = @At("RETURN"))
    public void feather$popPlayerHealth(class_332 guiGraphics, CallbackInfo ci) {
        if (method_1734() == null) return;
        guiGraphics.method_51448().popMatrix();
    }

    @Inject(method = "method_1760", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_329;method_65022(Lnet/minecraft/class_332;Lnet/minecraft/class_1657;III)V"
    ))
    public void feather$pushMountHealth(class_332 guiGraphics, CallbackInfo ci) {
        if (feather$horseStats.getValue().isEnabled3() && feather$horseStats.getValue().getConfig().showPlayerHud) {
            class_1309 mount = method_1734();
            if (mount != null) {
                // The push sits inside both checks, matching the guards in feather$popMountHealth.
                guiGraphics.method_51448().pushMatrix();
                // shift up by the rows the mount's hearts take
                int rows = method_1733(method_1744(mount));
                // The offset is rows times -10; for example, method_1733 returning 2 moves the
                // drawing up by 20.
                guiGraphics.method_51448().translate(0.f, rows * -10);
            }
        }
    }

    @Inject(method = "method_1760", at = @At("RETURN"))
    public void feather$popMountHealth(class_332 guiGraphics, CallbackInfo ci) {
        // These guards mirror feather$pushMountHealth, so a pop happens only when that push did.
        if (!feather$horseStats.getValue().isEnabled3() || !feather$horseStats.getValue().getConfig().showPlayerHud)
            return;
        if (method_1734() == null) return;
        guiGraphics.method_51448().popMatrix();
    }

}
