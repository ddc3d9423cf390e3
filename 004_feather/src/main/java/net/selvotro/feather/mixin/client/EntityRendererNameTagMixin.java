/*
 * Hands entity name tags to the mod's own handlers. At the start of submitNameTag, NameTagRenderer
 * captures the render state; at the start of shouldShowName, NametagsModule may settle the
 * visibility answer. Each hook does nothing when its provider yields null.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.NameTagRenderer;
import net.selvotro.feather.NametagsModule;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_897.class, priority = 1001)
public abstract class EntityRendererNameTagMixin<T extends class_1297, S extends class_10017> {

    @Unique
    private static final Provider<NametagsModule> visibilityHandlerProvider = GuiceServices.getProvider(NametagsModule.class);
    @Unique
    private static final Provider<NameTagRenderer> submitHandlerProvider = GuiceServices.getProvider(NameTagRenderer.class);

    @Inject(method = "submitNameTag", at = @At(value = "HEAD"))
    private void onSubmitNameTag(CallbackInfo ci, @Local(argsOnly = true) S renderState) {
        NameTagRenderer submitHandler = submitHandlerProvider.get();
        if (submitHandler == null) return;

        submitHandler.captureEntity(renderState);
        // The builder is disabled for this submission right after the capture. The vanilla body of
        // submitNameTag still runs afterwards, since this hook is not cancellable.
        submitHandler.getBuilder().setEnabled(false);
    }

    @Inject(method = "shouldShowName", at = @At("HEAD"), cancellable = true)
    private void onShouldShowName(T entity, double distanceToCameraSq, CallbackInfoReturnable<Boolean> cir) {
        NametagsModule visibilityHandler = visibilityHandlerProvider.get();
        if (visibilityHandler == null) return;

        // The injection is cancellable, so overrideRenderVisibility can set a return value through
        // cir and skip the vanilla check. If it leaves cir alone, vanilla decides.
        visibilityHandler.overrideRenderVisibility(entity, cir);
    }

}
