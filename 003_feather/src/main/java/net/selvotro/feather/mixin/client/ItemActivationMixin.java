/*
 * Adjusts the item activation animation drawn by class_4603. It wraps the PoseStack translate and
 * scale calls in renderItemActivationAnimation. When TotemModule is resolved and isEnabled3 is
 * true, its popXOffset, popYOffset and popScale settings shift and resize the animation. Otherwise
 * the original arguments pass through unchanged.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.WindowInfo;
import net.selvotro.feather.TotemModule;
import net.minecraft.class_4587;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_4603.class)
public abstract class ItemActivationMixin {
    @Unique
    private static final ValueHolder<TotemModule> itemActivationHandle = ModuleRegistry2.lazy(TotemModule.class);

    @WrapOperation(method = {"renderItemActivationAnimation"}, at = {@At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(FFF)V")})
    public void wrapTranslate(class_4587 poseStack, float x, float y, float z, Operation<Void> original) {
        TotemModule mod = itemActivationHandle.getValue();
        // A module that is not yet resolved falls back to the untouched call, so the animation
        // never depends on module setup order.
        if (mod == null || !mod.isEnabled3()) {
            original.call(poseStack, x, y, z);
            return;
        }

        float rateX = WindowInfo.getScaledWidth();
        // rateY is the screen's height divided by its width. For a 480 by 270 scaled window this
        // is 0.5625.
        float rateY = WindowInfo.getScaledHeight() / rateX;

        TotemModule.TotemSettings settings = (TotemModule.TotemSettings) mod.getConfig();
        // The X offset is doubled. The Y offset is doubled and scaled by rateY, so popYOffset 1 in
        // a 480 by 270 window adds 1.125 to y and popXOffset 1 adds 2 to x. z is left unchanged.
        original.call(poseStack, x + (float) (2 * settings.popXOffset), y + (float) (rateY * 2 * settings.popYOffset), z);
    }

    @WrapOperation(method = {"renderItemActivationAnimation"}, at = {@At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;scale(FFF)V")})
    private void wrapScale(class_4587 poseStack, float x, float y, float z, Operation<Void> original) {
        TotemModule mod = itemActivationHandle.getValue();
        if (mod == null || !mod.isEnabled3()) {
            original.call(poseStack, x, y, z);
            return;
        }
        float renderScale = (float) ((TotemModule.TotemSettings) mod.getConfig()).popScale;
        // All three axes get the same factor, so popScale 1.5 turns a scale of (2, 2, 2) into (3,
        // 3, 3) and keeps proportions.
        original.call(poseStack, x * renderScale, y * renderScale, z * renderScale);
    }
}
