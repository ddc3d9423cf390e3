/*
 * Routes the value of each method_7261 call in method_1736 and method_1759 through
 * AttackStrengthState.adjustProgress, and draws method_1736's indicator sprites through that
 * module instead of vanilla. In method_1736 the call wrapper keeps the adjusted value in
 * feather$gpr, and the variable hook consumes it at the first boolean store. The ring is drawn at
 * TAIL. Every hook here uses getValue's result without a null test.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.ItemUseProgress;
import net.selvotro.feather.AttackStrengthState;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1058;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class InGameHudMixin4 {

    /**
     * Adjusted progress handed from feather$lay to feather$uto within one method_1736 pass; it is
     * 0 between passes.
     */
    @Unique
    private float feather$gpr = 0;

    @Unique
    private static final ValueHolder<AttackStrengthState> feather$owh = ModuleRegistry2.lazy(AttackStrengthState.class);

    @WrapOperation(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_7261(F)F"))
    private float feather$lay(class_746 instance, float v, Operation<Float> original) {
        // The adjusted value is kept as it is for the full-charge test, while the caller gets it
        // converted by toNormalizedProgress.
        this.feather$gpr = feather$owh.getValue().adjustProgress(original.call(instance, v));

        return ItemUseProgress.toNormalizedProgress(this.feather$gpr);
    }

    /**
     * Reads feather$gpr, then resets it to 0. A second call without a new method_1736 pass reports
     * the reset value. The argument is ignored. It sets the full-indicator flag where method_1736
     * first stores it.
     */
    @ModifyVariable(method = "method_1736", at = @At(value = "STORE", ordinal = 0), ordinal = 0)
    private boolean feather$uto(boolean renderMaxAttackIndicator) {
        boolean shouldShow = ItemUseProgress.isFullyCharged(this.feather$gpr);
        this.feather$gpr = 0;
        return shouldShow;
    }

    @WrapOperation(method = "method_1759", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_7261(F)F"))
    private float feather$rvz(class_746 instance, float v, Operation<Float> original) {
        // method_1759 keeps no state and converts with toRenderProgress instead.
        float progress = feather$owh.getValue().adjustProgress(original.call(instance, v));
        return ItemUseProgress.toRenderProgress(progress);
    }

    /**
     * The attack indicator's sprites in method_1736 (the full indicator, the cooldown background and
     * the part of the cooldown bar) are drawn by the module, which scales, tints and offsets them;
     * the ring shape draws none of them.
     */
    @WrapOperation(method = "method_1736", at = {
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 1),
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 2)})
    private void feather$sprite(class_332 graphics, RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height, Operation<Void> original) {
        // The original operation is never called, so the vanilla draw is replaced in every case; a
        // whole sprite uses part 1.0.
        feather$drawSprite(graphics, sprite, x, y, width, height, 1.0F);
    }

    @WrapOperation(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52708(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIIIIIII)V"))
    private void feather$spritePart(class_332 graphics, RenderPipeline pipeline, class_2960 sprite, int spriteWidth, int spriteHeight, int u, int v, int x, int y, int width, int height, Operation<Void> original) {
        // part is the drawn share of the sprite's width, cast to float to avoid integer division:
        // drawing 9 of 18 pixels gives 0.5.
        feather$drawSprite(graphics, sprite, x, y, width, height, (float) width / spriteWidth);
    }

    @Unique
    private void feather$drawSprite(class_332 graphics, class_2960 id, int x, int y, int width, int height, float part) {
        // Draws nothing only when the module is enabled with the RING shape; when disabled it
        // still draws, through the module. The method_4577 minus method_4594 difference is scaled
        // by part, while the method_4575 minus method_4593 difference is passed whole, so a
        // difference of 0.2 with part 0.5 becomes 0.1.
        AttackStrengthState indicator = feather$owh.getValue();
        if (indicator.isEnabled3() && indicator.getConfig().indicatorShape == AttackStrengthState.AttackIndicatorConfig.IndicatorShape.RING) {
            return;
        }
        class_1058 sprite = ((GuiSpritesAccessor) graphics).feather$getGuiSprites().method_4608(id);
        indicator.drawSprite(GraphicsMatrixStack.of(graphics), sprite.method_45852(), x, y, width, height, sprite.method_4594(), sprite.method_4593(),
                (sprite.method_4577() - sprite.method_4594()) * part, sprite.method_4575() - sprite.method_4593());
    }

    /**
     * The ring shape, once the crosshair is drawn.
     */
    @Inject(method = "method_1736", at = @At("TAIL"))
    private void feather$ring(class_332 graphics, class_9779 tickCounter, CallbackInfo ci) {
        // No test runs here, so whether a ring appears is left to renderRing.
        feather$owh.getValue().renderRing(GraphicsMatrixStack.of(graphics));
    }
}
