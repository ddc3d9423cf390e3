/*
 * Hides chosen status effect icons in the effects HUD by wrapping the showIcon check inside
 * renderEffects.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CoreModule;
import net.selvotro.feather.PotionEffectsModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public class GuiEffectsMixin {

    @Unique
    private static final ValueHolder<CoreModule> effectConfig = ModuleRegistry2.lazy(CoreModule.class);

    /**
     * allow = 1 and require = 1 make the mixin fail to apply unless exactly one showIcon call
     * matches in renderEffects.
     */
    @WrapOperation(method = "renderEffects", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;showIcon()Z"), allow = 1, require = 1)
    public boolean wrapShowIcon(class_1293 instance, Operation<Boolean> original) {
        CoreModule config = effectConfig.getValue();
        class_2960 reference = PotionEffectsModule.getEffectIdentifier(instance);
        // The icon is hidden only when hideIcons is on and the effect has an identifier that the
        // config contains; an effect with no identifier falls back to its own showIcon.
        if (((CoreModule.CoreSettings) config.getConfig()).hideIcons && reference != null && config.contains(reference)) {
            return false;
        }

        return original.call(instance);
    }
}
