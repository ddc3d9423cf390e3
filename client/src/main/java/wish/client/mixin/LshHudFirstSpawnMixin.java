package wish.client.mixin;

import net.selvotro.feather.AbstractLayoutElement;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import wish.client.hud.WishHudFirstSpawnManager;

/**
 * Forces the initial placement of a HUD widget when it is toggled on for the first time.
 */
@Mixin(value = AbstractLayoutElement.class, remap = false)
public class LshHudFirstSpawnMixin {

    /**
     * Written at the head of setEnabled and read at its return, so it holds the enabled state from before
     * the call.
     */
    @Unique
    private boolean wish$wasEnabledBeforeToggle = false;

    @Inject(method = "setEnabled(Z)V", at = @At("HEAD"))
    private void wish$beforeToggle(boolean enabled, CallbackInfo ci) {
        wish$wasEnabledBeforeToggle = ((AbstractLayoutElement) (Object) this).isEnabled();
    }

    @Inject(method = "setEnabled(Z)V", at = @At("RETURN"))
    private void wish$afterToggle(boolean enabled, CallbackInfo ci) {
        // User toggled ON (was off, now on)
        if (enabled && !wish$wasEnabledBeforeToggle) {
            AbstractLayoutElement self = (AbstractLayoutElement) (Object) this;
            // Rechecks isEnabled after setEnabled, so a call that did not actually enable the widget
            // places nothing.
            if (self.isEnabled()) {
                String moduleClass = self.getClass().getName();
                // Only on the widget's first use
                if (WishHudFirstSpawnManager.markIfFirstUse(moduleClass)) {
                    // Force to spawn in middle of the screen
                    class_310 mc = class_310.method_1551();
                    if (mc != null && mc.method_22683() != null) {
                        // Example: sizes 960x540 with scale 2.0 give setPosition(960.0, 540.0).
                        int screenW = mc.method_22683().method_4486();
                        int screenH = mc.method_22683().method_4502();
                        double scale = mc.method_22683().method_4495();
                        
                        if (screenW > 0 && screenH > 0) {
                            // A non-positive scale is treated as 1.0, so the midpoint is never
                            // zero or negative.
                            if (scale <= 0.0) scale = 1.0;
                            double midX = (screenW * 0.5) * scale;
                            double midY = (screenH * 0.5) * scale;
                            // This setPosition call also triggers wish$onMoveWidget, which marks the class
                            // as used.
                            self.setPosition(midX, midY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any move marks the widget's class as used, so its first toggle later is not recentred.
     * Instances of one class share a single flag.
     */
    @Inject(method = "setPosition(DD)V", at = @At("HEAD"))
    private void wish$onMoveWidget(double x, double y, CallbackInfo ci) {
        WishHudFirstSpawnManager.markUsed(((AbstractLayoutElement) (Object) this).getClass().getName());
    }
}
