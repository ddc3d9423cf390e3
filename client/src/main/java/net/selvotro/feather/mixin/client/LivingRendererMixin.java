/*
 * Changes how living entities receive their hurt tint. At the head of the render method, the
 * entity behind the render state is stored in AnimationsModule.hurtTarget. The overlay redirect
 * decides from two entity counters whether the entity counts as hurt. It keeps the overlay's hurt
 * bit only if the animations module is off or its custom damage color is off. The color hook
 * passes the color to AnimationsModule.applyDamageColor along with the hurt flag, which
 * feather$hurt carries between the two hooks.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10042;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the animations module replace the red hurt overlay with its own damage color.
 */
@Mixin(class_922.class)
public abstract class LivingRendererMixin<T extends class_1309, S extends class_10042, M extends class_583<? super S>> extends class_897<T, S> {


    /**
     * Exists only to satisfy the superclass constructor so the mixin class compiles.
     */
    protected LivingRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    /**
     * Shadowed so the redirect can compute the overlay progress from the render state itself.
     */
    @Shadow
    protected abstract float method_23185(class_10042 livingEntityRenderState);

    /**
     * A provider rather than an instance; get is called on each use.
     */
    @Unique
    private static final Provider<AnimationsModule> feather$animations = GuiceServices.getProvider(AnimationsModule.class);
    /**
     * Written by the overlay redirect and read by the color hook; as an instance field, it is
     * overwritten each time this renderer draws another entity.
     */
    @Unique
    private boolean feather$hurt;

    @Redirect(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_922;method_23622(Lnet/minecraft/class_10042;F)I"))
    private int feather$overlayCoords(class_10042 livingEntityRenderState, float partialTicks) {
        class_1297 entity = ((EntityAccess) livingEntityRenderState).feather$getEntity();
        // Reset first so an entity that is not living never inherits the previous entity's hurt
        // state.
        feather$hurt = false;
        if (entity instanceof class_1309 livingEntity) {
            // Either counter above zero marks the entity hurt; values 0 and 5 give true, 0 and 0
            // give false.
            feather$hurt = livingEntity.field_6235 > 0 || livingEntity.field_6213 > 0;
        }

        float progress = this.method_23185(livingEntityRenderState);
        AnimationsModule animations = feather$animations.get();
        // With custom damage color on, the overlay is never flagged hurt, and the color hook alone
        // handles the damage color.
        boolean isHurt = !animations.isEnabled3() || !animations.getConfig().customDamageColor;
        isHurt = isHurt && feather$hurt;

        // Packs the progress value and the hurt bit into one overlay value through class_4608's
        // helpers.
        return class_4608.method_23625(class_4608.method_23210(progress), class_4608.method_23212(isHurt));
    }

    @Inject(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"))
    public void feather$captureEntity(class_10042 livingEntityRenderState, class_4587 poseStack, class_11659 submitNodeCollector, class_12075 cameraRenderState, CallbackInfo ci) {
        // Static, so it holds only the entity most recently passed to any living renderer's render
        // method.
        AnimationsModule.hurtTarget = (class_1309) ((EntityAccess) livingEntityRenderState).feather$getEntity();
    }

    @ModifyExpressionValue(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_9848;method_61322(II)I"))
    private int feather$tintColor(int color) {
        // If the provider yields no module, the color is returned unchanged.
        if (feather$animations.get() == null) {
            return color;
        }

        // The module adjusts the color using the flag the overlay redirect set.
        return feather$animations.get().applyDamageColor(color, feather$hurt);
    }

}
