/*
 * Replaces class_1041.setGuiScale when a UiScalingModule exists and both isEnabled3() and
 * isScalingAllowed() hold. field_5179 takes the module's scale, and field_5180 and field_5194
 * become field_5181 and field_5196 divided by it and rounded up. Otherwise the original method
 * runs with its own argument.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.UiScalingModule;
import net.minecraft.class_1041;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1041.class)
public abstract class WindowGuiScaleMixin {

    @Shadow
    private int field_5179;

    @Shadow
    private int field_5181;

    @Shadow
    private int field_5196;

    @Shadow
    private int field_5180;

    @Shadow
    private int field_5194;

    @Unique
    private static final ValueHolder<UiScalingModule> guiScaleSettingsHandle =
            ModuleRegistry2.lazy(UiScalingModule.class);

    @Inject(method = "setGuiScale", at = @At("HEAD"), cancellable = true)
    public void onSetGuiScale(int scaleFactor, CallbackInfo ci) {
        UiScalingModule settings = guiScaleSettingsHandle.getValue();
        if (settings == null || !settings.isEnabled3() || !settings.isScalingAllowed()) return;

        // getGuiScale() is truncated to int, so 2.7 becomes 2; the scaleFactor argument is not
        // used.
        this.field_5179 = (int) settings.getGuiScale();
        this.field_5180 = (int) ((double) this.field_5181 / field_5179);
        // Truncate, then add one when the exact quotient is larger, which gives a ceiling: 1921 /
        // 2 = 960.5 becomes 960 and then 961, while 1920 / 2 stays 960.
        this.field_5180 = (double) this.field_5181 / field_5179 > (double) this.field_5180 ? this.field_5180 + 1 : this.field_5180;
        this.field_5194 = (int) ((double) this.field_5196 / field_5179);
        this.field_5194 = (double) this.field_5196 / field_5179 > (double) this.field_5194 ? this.field_5194 + 1 : this.field_5194;
        // Cancelled after the fields are set, so the original setGuiScale does not run.
        ci.cancel();
    }
}
