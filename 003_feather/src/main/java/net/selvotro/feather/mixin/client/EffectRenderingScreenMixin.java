/*
 * Lets an extra overlay be drawn on top of each background sprite that renderBackgrounds draws.
 * captureEffectInstance stores each element the method's iterator yields in currentEffect.
 * redirectBlitSprite runs after that element is fetched: it draws the normal sprite, then passes
 * the same effect and bounds to overlayProvider.ya().te. It skips that last step when bz() is true
 * or the Zf setting is OFF or TEXT.
 */
package net.selvotro.feather.mixin.client;

import java.util.Iterator;

import net.selvotro.feather.bl;
import net.selvotro.feather.dK;
import net.selvotro.feather.i;
import net.selvotro.feather.lo;
import net.minecraft.class_1293;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_485.class)
public abstract class EffectRenderingScreenMixin extends class_437 {

    @Unique
    private static final bl<i> configProvider = lo.ht(i.class);
    @Unique
    private static final bl<dK> overlayProvider = lo.ht(dK.class);
    @Unique
    private class_1293 currentEffect;

    protected EffectRenderingScreenMixin(class_2561 title) {
        super(title);
    }

    @Redirect(
            method = "renderBackgrounds",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Iterator;next()Ljava/lang/Object;"
            )
    )
    public Object captureEffectInstance(Iterator<Object> iterator) {
        // Every next() call in renderBackgrounds passes through here, and each element is cast to
        // class_1293, so an element of any other type throws ClassCastException.
        Object mobEffectInstance = iterator.next();
        this.currentEffect = (class_1293) mobEffectInstance;
        return mobEffectInstance;
    }

    @Redirect(
            method = "renderBackgrounds",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lnet/minecraft/resources/ResourceLocation;IIII)V"
            )
    )
    public void redirectBlitSprite(class_332 graphics, class_2960 sprite, int x, int y, int width, int height) {
        // The original sprite is drawn before any early return, so the background appears whatever
        // the settings below say.
        graphics.method_52706(sprite, x, y, width, height);

        dK overlay = overlayProvider.ya();

        if (overlay.bz()) {
            return;
        }

        i config = configProvider.ya();
        if (config.bo().Zf == i.te.et.OFF || config.bo().Zf == i.te.et.TEXT) {
            return;
        }

        overlay.te(this.currentEffect, x, y, width, height);
    }

}
