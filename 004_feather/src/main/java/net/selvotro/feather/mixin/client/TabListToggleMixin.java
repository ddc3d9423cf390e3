/*
 * Turns the first isDown check of a key mapping in class_329's renderTabList into a toggle when
 * TablistModule's toggleTablist setting is on.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.TablistModule;
import net.minecraft.class_304;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public abstract class TabListToggleMixin {

    @Unique
    private static final Provider<TablistModule> tabListModule = GuiceServices.getProvider(
        TablistModule.class);
    /**
     * These fields are static, so the toggle and the previous key state are shared by every
     * class_329 instance and persist across frames.
     */
    @Unique
    private static boolean toggled = false;
    @Unique
    private static boolean wasHeld = false;

    @WrapOperation(method = "renderTabList", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/KeyMapping;isDown()Z", ordinal = 0))
    private boolean wrapToggleKeyDown(class_304 keyMapping, Operation<Boolean> original) {
        TablistModule module = tabListModule.get();
        if (!module.isLoaded() || !((TablistModule.TablistSettings) module.getConfig()).toggleTablist) {
            return original.call(keyMapping);
        }
        boolean held = original.call(keyMapping);
        // Flips only when the key goes from up to down: for held values false, true, true, false,
        // true the results are false, true, true, true, false.
        if (held && !wasHeld) {
            toggled = !toggled;
        }
        wasHeld = held;
        return toggled;
    }
}
