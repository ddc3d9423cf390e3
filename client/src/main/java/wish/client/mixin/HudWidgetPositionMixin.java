/*
 * Lets the smart positioning engine replace a layout element's X and Y. Each hook returns early
 * while cachedRender is set or when the engine declines shouldOverridePosition. Otherwise it asks
 * the engine for a coordinate with NaN as the default and replaces the getter's result only when
 * the answer is a number. A NaN from the engine therefore means "keep the element's own value".
 */
package wish.client.mixin;

import net.selvotro.feather.AbstractLayoutElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import wish.client.hud.smart.SmartHudPositioningEngine;

/**
 * Lets SmartHudPositioningEngine supply a widget's render coordinates unless cachedRender is set.
 */
@Mixin(AbstractLayoutElement.class)
public abstract class HudWidgetPositionMixin {

    @Shadow(remap = false) protected boolean cachedRender;

    @Inject(method = "getX()D", at = @At("HEAD"), cancellable = true, remap = false)
    private void wish$getSmartRenderX(CallbackInfoReturnable<Double> cir) {
        // While cachedRender is true the original X is always used.
        if (this.cachedRender) {
            return;
        }
        // The engine is fetched on every call instead of being cached in the mixin.
        SmartHudPositioningEngine engine = SmartHudPositioningEngine.getInstance();
        if (!engine.shouldOverridePosition(this)) {
            return;
        }

        // NaN is passed as the fallback, so a NaN result means no smart position; for example, an
        // engine answer of NaN leaves getX returning its original value.
        double smartX = engine.getRenderX(this, Double.NaN);
        if (!Double.isNaN(smartX)) {
            cir.setReturnValue(smartX);
        }
    }

    /**
     * Mirrors the X hook; both must keep the same cachedRender and NaN rules.
     */
    @Inject(method = "getY()D", at = @At("HEAD"), cancellable = true, remap = false)
    private void wish$getSmartRenderY(CallbackInfoReturnable<Double> cir) {
        if (this.cachedRender) {
            return;
        }
        SmartHudPositioningEngine engine = SmartHudPositioningEngine.getInstance();
        if (!engine.shouldOverridePosition(this)) {
            return;
        }

        // Same NaN contract as the X hook: only a real number overrides getY.
        double smartY = engine.getRenderY(this, Double.NaN);
        if (!Double.isNaN(smartY)) {
            cir.setReturnValue(smartY);
        }
    }
}
