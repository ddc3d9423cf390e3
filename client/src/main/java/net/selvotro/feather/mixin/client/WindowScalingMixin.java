/*
 * Takes over method_15997 of class_1041 while UiScalingModule is enabled and allows scaling. The
 * incoming scale is replaced by the module's GUI scale truncated to int and stored in field_5179.
 * field_5180 and field_5194 are set to field_5181 and field_5196 divided by that scale, rounded
 * up. The original method is then cancelled, so none of its own work runs.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.UiScalingModule;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ModuleRegistry2;
import net.minecraft.class_1041;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1041.class)
public abstract class WindowScalingMixin {

    @Shadow private int field_5179; // scale factor
    @Shadow private int field_5181; // full width
    @Shadow private int field_5196; // full height
    @Shadow private int field_5180; // scaled width
    @Shadow private int field_5194; // scaled height

    @Unique private static final ValueHolder<UiScalingModule> uiScalingHolder =
            ModuleRegistry2.lazy(UiScalingModule.class);

    @Inject(method = "method_15997", at = @At("HEAD"), cancellable = true)
    public void scaleWindowSize(int scale, CallbackInfo ci) {
        UiScalingModule uiScaling = uiScalingHolder.getValue();
        if (uiScaling == null || !uiScaling.isEnabled3()) return;
        if (!uiScaling.isScalingAllowed()) return;

        scale = (int) uiScaling.getGuiScale();
        this.field_5179 = scale;

        int scaledWidthFlor = (int) ((double) this.field_5181 / scale);
        // This rounds up by adding one whenever the exact quotient exceeds its floor. For example,
        // 1921 / 2 = 960.5 floors to 960 and becomes 961, while 1920 / 2 stays 960.
        this.field_5180 = (double) this.field_5181 / scale > scaledWidthFlor ? scaledWidthFlor + 1 : scaledWidthFlor;

        int scaledHeightFlor = (int) ((double) this.field_5196 / scale);
        this.field_5194 = (double) this.field_5196 / scale > scaledHeightFlor ? scaledHeightFlor + 1 : scaledHeightFlor;

        ci.cancel();
    }
}
