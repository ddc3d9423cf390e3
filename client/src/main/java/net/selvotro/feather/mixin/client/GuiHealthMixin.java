/*
 * Changes values read inside class_329.method_1760 and method_37298 while HealthHudModule is
 * enabled, and records random shake values for HeartRenderer. Every hook uses require = 0, so a
 * target that cannot be found is skipped instead of failing. Inside method_37298 the order is
 * fixed: offsets are cleared at HEAD, each method_43048 result is pushed as it is drawn, and
 * RenderListener listeners run at RETURN.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.HealthHudModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.HeartRenderer;
import net.selvotro.feather.RenderListener;
import net.minecraft.class_1657;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class GuiHealthMixin {

    @Unique
    private static final ValueHolder<HealthHudModule> healthHolder = ModuleRegistry2.lazy(HealthHudModule.class);

    /**
     * Prevent over-health from modifying the max health value on the player health hud.
     */
    @WrapOperation(
            method = "method_1760",
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(FF)F"),
            require = 0
    )
    public float clampHealthMax(float left, float right, Operation<Float> original) {
        HealthHudModule hearts = healthHolder.getValue();

        // The original Math.max runs first. With the module enabled, max(20, 26) = 26 is lowered
        // to 20; with it disabled, 26 is returned.
        float max = original.call(left, right);

        if(hearts == null || !hearts.isEnabled3()) return max;

        return Math.min(max, 20);
    }

    /**
     * Clamps the current health to 20 while the module is enabled.
     */
    @ModifyVariable(method = "method_37298", at = @At("HEAD"), argsOnly = true, ordinal = 4, require = 0)
    public int clampHealth(int currentHealth) {
        // ordinal = 4 picks the fifth int parameter of method_37298, currentHealth. A value of 27
        // becomes 20, and 14 stays 14.
        HealthHudModule hearts = healthHolder.getValue();
        if(hearts == null || !hearts.isEnabled3()) return currentHealth;

        return Math.min(currentHealth, 20);
    }

    /**
     * Hide absorption from hitting the player display
     * Note: Requires same-bar-absorption enabled
     */
    @WrapOperation(method = "method_1760",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1657;method_6067()F"),
            require = 0
    )
    public float hideAbsorption(class_1657 instance, Operation<Float> original) {
        HealthHudModule hearts = healthHolder.getValue();
        float absorption = original.call(instance);

        // Absorption reads as 0 only when sameBarAbsorption is set and the module is enabled;
        // otherwise the real value passes through.
        if(hearts != null && hearts.isEnabled3() && hearts.getConfig().sameBarAbsorption) {
            absorption = 0;
        }

        return absorption;
    }

    @Inject(method = "method_37298", at = @At("HEAD"), require = 0)
    public void resetShakeOffsets(CallbackInfo ci) {
        // Clearing at HEAD stops offsets from the previous call from piling up, so the recorded
        // list covers only this call.
        HeartRenderer.clearShakeOffsets();
    }

    @WrapOperation(
            method = "method_37298",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5819;method_43048(I)I"),
            require = 0
    )
    public int recordShakeOffset(class_5819 instance, int bound, Operation<Integer> original) {
        // The random value is returned unchanged; pushShakeOffset only records it, in call order.
        int result = original.call(instance, bound);
        HeartRenderer.pushShakeOffset(result);
        return result;
    }

    @Inject(method = "method_37298",
            at = @At("RETURN"),
            require = 0
    )
    public void renderHeartsTail(class_332 graphics, class_1657 player, int xLeft, int yLineBase, int healthRowHeight, int heartOffsetIndex, float maxHealth, int currentHealth, int oldHealth, int absorption, boolean blink, CallbackInfo ci) {
        // The parameters are unused. After the original method finishes, listeners receive the
        // graphics wrapped by GraphicsMatrixStack.of.
        RenderListener.LISTENERS.invoker().render(GraphicsMatrixStack.of(graphics));
    }

}
