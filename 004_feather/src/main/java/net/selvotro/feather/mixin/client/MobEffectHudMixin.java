/*
 * Lets renderEffects skip an effect's icon when the ColorCodes settings have hideEffectIcons on
 * and the effect's id is marked hidden; in every other case the game's own showIcon decides.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ColorCodes;
import net.selvotro.feather.EffectIdResolver;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public class MobEffectHudMixin {

    @Unique
    private static final LazyInstance<ColorCodes> colorCodesHolder = LazyInstance.of(ColorCodes.class);

    /**
     * With allow and require both set to 1, the injection fails unless renderEffects contains
     * exactly one showIcon call.
     */
    @WrapOperation(
            method = "renderEffects",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/effect/MobEffectInstance;showIcon()Z"
            ),
            allow = 1,
            require = 1
    )
    public boolean shouldHideEffectIcon(class_1293 instance, Operation<Boolean> original) {
        ColorCodes toggle = colorCodesHolder.get();
        ColorCodes.EditorConfigValues values = toggle.getSettings();
        class_2960 texture = EffectIdResolver.getEffectId(instance);
        // A null id from EffectIdResolver never hides the icon, so such effects fall through to
        // the original showIcon result.
        if (values.hideEffectIcons && texture != null && toggle.isEffectHidden(texture)) {
            return false;
        }

        return original.call(instance);
    }
}
