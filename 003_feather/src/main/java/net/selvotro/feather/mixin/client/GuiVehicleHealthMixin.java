package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.HorseStatsModule;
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
public abstract class GuiVehicleHealthMixin {
    @Shadow
    @Final
    private class_310 field_2035;

    @Shadow
    protected abstract int method_1744(class_1309 livingEntity);

    @Shadow
    protected abstract class_1309 method_1734();

    @Shadow
    protected abstract int method_1733(int rows);

    @Shadow
    protected abstract boolean method_70840();

    @Unique
    private static final ValueHolder<HorseStatsModule> config = ModuleRegistry2.lazy(HorseStatsModule.class);

    /**
     * Runs after the state is chosen, and only swaps a result of field_59822 for field_59820. The
     * module must be enabled with hideJumpBar set.
     */
    @Inject(method = "nextContextualInfoState", at = @At("RETURN"), cancellable = true)
    private void overrideContextualState(CallbackInfoReturnable<class_329.class_11220> cir) {
        HorseStatsModule o = config.getValue();
        if (cir.getReturnValue() != class_329.class_11220.field_59822) {
            return;
        }

        if (!o.isEnabled3() || !o.getConfig().hideJumpBar) {
            return;
        }

        // Keeps the original state while method_3151 is above zero or field_1903 reports pressed.
        if (field_2035.field_1724.method_3151() > 0.0F || field_2035.field_1690.field_1903.method_1434()) {
            return;
        }

        if (class_310.method_1551().field_1761.method_2913()) {
            cir.setReturnValue(class_329.class_11220.field_59820);
        }
    }

    /**
     * Returning 0 here applies only inside renderPlayerHealth and only with showPlayerHUD on.
     * Otherwise the original call runs with the same arguments.
     */
    @WrapOperation(
            method = "renderPlayerHealth",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/Gui;getVehicleMaxHearts(Lnet/minecraft/world/entity/LivingEntity;)I"
            )
    )
    private int wrapVehicleHearts(class_329 instance, class_1309 mount, Operation<Integer> original) {
        if (config.getValue().isEnabled3() && config.getValue().getConfig().showPlayerHUD)
            return 0;

        return original.call(instance, mount);
    }

    /**
     * Pairs with popVehicleMatrix. Both skip when method_1734 is null, so each push gets exactly
     * one pop. The 10-unit lift needs the module enabled, showPlayerHUD set and method_2913 true.
     */
    @Inject(
            method = "renderVehicleHealth",
            at = @At("HEAD")
    )
    public void pushVehicleMatrix(class_332 guiGraphics, CallbackInfo ci) {
        if (this.method_1734() == null) return;

        guiGraphics.method_51448().pushMatrix();

        if (config.getValue().isEnabled3() && config.getValue().getConfig().showPlayerHUD && field_2035.field_1761.method_2913())
            guiGraphics.method_51448().translate(0, -10);
    }

    @Inject(
            method = "renderVehicleHealth",
            at = @At("RETURN")
    )
    public void popVehicleMatrix(class_332 guiGraphics, CallbackInfo ci) {
        if (this.method_1734() == null) return;

        guiGraphics.method_51448().popMatrix();
    }

    /**
     * Pushes only when the module is enabled, showPlayerHUD is set and there is a mount. The lift
     * is method_1733's result times 10; for example, 2 moves the bubbles up 20.
     */
    @Inject(
            method = "renderPlayerHealth",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/Gui;renderAirBubbles(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/entity/player/Player;III)V")
    )
    public void shiftAirBubbles(class_332 guiGraphics, CallbackInfo ci) {
        if (!config.getValue().isEnabled3() || !config.getValue().getConfig().showPlayerHUD) {
            return;
        }

        class_1309 mount = method_1734();
        if (mount != null) {
            guiGraphics.method_51448().pushMatrix();
            int hearts = method_1733(method_1744(mount));
            guiGraphics.method_51448().translate(0, hearts * -10);
        }
    }

    /**
     * Repeats the three conditions of shiftAirBubbles at RETURN, so its push is matched by exactly
     * one pop.
     */
    @Inject(
            method = "renderPlayerHealth",
            at = @At("RETURN")
    )
    public void popPlayerHealthMatrix(class_332 guiGraphics, CallbackInfo ci) {
        if (!config.getValue().isEnabled3() || !config.getValue().getConfig().showPlayerHUD) {
            return;
        }

        class_1309 mount = method_1734();
        if (mount != null) {
            guiGraphics.method_51448().popMatrix();
        }
    }

}
