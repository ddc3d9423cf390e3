/*
 * Replaces the hasControlDown check inside handleKeybinds with the state of the controlKey held in
 * the ColorCodes config. The modifier those keybinds test then follows that setting instead of the
 * physical Ctrl state.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ColorCodes;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.GuiceServices;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_310.class, priority = 999)
public abstract class MinecraftKeybindMixin {
    @Unique
    private static final Provider<ColorCodes> keybindConfig = GuiceServices.getProvider(ColorCodes.class);

    @WrapOperation(method = "handleKeybinds", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;hasControlDown()Z"))
    public boolean wrapHasControlDown(class_310 mc, Operation<Boolean> original) {
        ColorCodes module = keybindConfig.get();
        // Without a ColorCodes instance the vanilla check runs unchanged.
        if (module == null) return original.call(mc);
        return module.getConfig().controlKey.isDown();
    }

}
