/*
 * Changes how living entities are tinted when drawn. It decides the hurt flag packed into the
 * overlay coordinates, records the entity being rendered, and rewrites the colour arguments of the
 * model's renderToBuffer call. Inside one render call, captureOverlayCoords runs before
 * renderToBuffer and leaves isHurtOrDying on the renderer, where redirectRenderToBuffer reads it.
 * The tint is built in two stages: first a fill colour from MobOverlay, then a blend toward the
 * AnimationsModule damage colour.
 */
package net.selvotro.feather.mixin.client;

import java.awt.Color;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.ColorSetting;
import net.selvotro.feather.ColorUtil;
import net.selvotro.feather.Fonts;
import net.selvotro.feather.MobOverlay;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1309;
import net.minecraft.class_10042;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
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

@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin<T extends class_1309, S extends class_10042> extends class_897<T, S> {

    protected LivingEntityRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    @Shadow
    protected abstract float method_23185(T entity, float partialTick);

    @Unique
    private static final ValueHolder<AnimationsModule> highlightProvider = ModuleRegistry2.lazy(AnimationsModule.class);
    @Unique
    private static final ValueHolder<MobOverlay> outlineSettingsProvider = ModuleRegistry2.lazy(MobOverlay.class);
    /**
     * Stored per renderer instance and written and read within one render call, so it reflects
     * whichever entity this renderer handled last.
     */
    @Unique
    private boolean isHurtOrDying;

    @Redirect(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;getOverlayCoords(Lnet/minecraft/world/entity/LivingEntity;F)I"
            )
    )
    private int captureOverlayCoords(T entity, float whiteOverlayProgress) {
        // Either field above 0 marks the entity, for example field_6235 at 5 and field_6213 at 0;
        // only both at 0 clear it.
        this.isHurtOrDying = entity.field_6235 > 0 || entity.field_6213 > 0;
        AnimationsModule highlight = highlightProvider.getValue();
        // When the highlight is enabled and customDamageColor is set, the vanilla red flag is cleared, and the
        // custom tint in redirectRenderToBuffer is used instead.
        boolean result = highlight.isEnabled3() && highlight.getConfig().customDamageColor ? false : isHurtOrDying;
        // Packs the unchanged whiteOverlayProgress and the chosen flag through method_23210 and
        // method_23212 into one int via method_23625.
        return class_4608.method_23625(class_4608.method_23210(whiteOverlayProgress), class_4608.method_23212(result));
    }

    @Inject(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD")
    )
    public void captureRenderState(class_1309 par1, float par2, float par3, class_4587 par4, class_4597 par5, int par6, CallbackInfo ci) {
        // This is a static field written on every render, so it refers to the most recent entity
        // drawn by any renderer carrying this mixin.
        AnimationsModule.hurtTarget = par1;
    }


    @Redirect(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V"
            )
    )
    private void redirectRenderToBuffer(class_583<?> model, class_4587 par1, class_4588 par2, int par3, int par4, float par5, float par6, float par7, float par8) {

        MobOverlay outlineSettings = outlineSettingsProvider.getValue();
        MobOverlay.Settings outlineState = outlineSettingsProvider.getValue().getConfig();

        // Only the RGB multipliers are replaced; par8 keeps its original value and the fill
        // colour's alpha is not used.
        if(outlineSettings.isEnabled3() && outlineSettings.mobOverlayEnabled && outlineState.mode == MobOverlay.Settings.Mode.FULL) {
            Color outlineColor = outlineState.fillColor.getColor();

            par5 = (float)outlineColor.getRed() / 255;
            par6 = (float)outlineColor.getGreen() / 255;
            par7 = (float)outlineColor.getBlue() / 255;
        }

        AnimationsModule highlight = highlightProvider.getValue();
        AnimationsModule.AnimationsConfig state = highlight.getConfig();

        if (highlight.isEnabled3() && state.customDamageColor) {
            if (isHurtOrDying) {
                ColorSetting color = state.damageColor;
                Color heldColor;
                // This weight of 76/255, about 0.298, applies only on the chroma path. Otherwise
                // the colour's alpha sets it, so alpha 128 gives about 0.502.
                float percent = (76f / 255f);

                if (color.isChroma()) {
                    heldColor = new Color(Fonts.rainbowColor());
                } else {
                    heldColor = color.getColor();

                    percent = (float) heldColor.getAlpha() / 255;
                }

                // The held colour is rebuilt with alpha 255, so its own alpha reaches blendColors only
                // through percent.
                Color newColor = ColorUtil.blendColors(new Color(par5, par6, par7, par8), new Color(heldColor.getRed(), heldColor.getGreen(), heldColor.getBlue(), 255), percent);

                // The results are converted back to 0 to 1 floats. The new Color(par5, par6, par7,
                // par8) above needs all four arguments within 0 to 1, or java.awt.Color throws
                // IllegalArgumentException.
                par5 = (float) newColor.getRed() / 255;
                par6 = (float) newColor.getGreen() / 255;
                par7 = (float) newColor.getBlue() / 255;
            }
        }

        // par3, par4 and par8 reach the model untouched. When both stages apply, the blend starts
        // from the fill colour rather than the original tint.
        model.method_2828(par1, par2, par3, par4, par5, par6, par7, par8);
    }

}
