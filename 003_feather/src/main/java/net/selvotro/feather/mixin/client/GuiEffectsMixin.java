package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.PotionEffectsModule;
import net.selvotro.feather.Provider2;
import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hides HUD icons for effects listed in the potion-effects config.
 */
@Mixin(class_329.class)
public class GuiEffectsMixin {

    @Unique
    private static final Provider2<ModuleConfig> effectConfig = ComponentRegistry2.lazyProvider(ModuleConfig.class);

    /**
     * With allow and require set to 1, exactly one showIcon call in renderEffects must match, or
     * the mixin fails to apply.
     */
    @WrapOperation(method = "renderEffects", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;showIcon()Z"), allow = 1, require = 1)
    public boolean wrapShowIcon(class_1293 instance, Operation<Boolean> original) {
        ModuleConfig config = effectConfig.provide();
        class_2960 reference = PotionEffectsModule.getEffectIdentifier(instance);
        // The icon is hidden only if hideIcons is on, the effect has an identifier, and the config
        // lists that identifier. Otherwise the original check decides.
        if (((ModuleConfig.Builder) config.getSettings()).hideIcons && reference != null && config.contains(reference)) {
            return false;
        }

        return original.call(instance);
    }
}
