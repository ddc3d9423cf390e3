/*
 * Turns the player-list key into a toggle while TablistModule's toggleTablist setting is on: each
 * new press flips a latched flag, and the wrapped key check reports that flag instead of whether
 * the key is held. Both flags are static and shared by all class_329 instances. While the feature
 * is off neither flag changes, so the latched state resumes from its old value when the feature is
 * turned back on.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.TablistModule;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_304;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin({class_329.class})
public abstract class TabListMixin {
    @Unique
    private static final LazyInstance<TablistModule> tabListFeature = LazyInstance.of(TablistModule.class);
    @Unique
    private static boolean tabListToggled = false;
    @Unique
    private static boolean tabListWasDown = false;

    // ordinal = 0 wraps only the first isDown call in method_55804 (the HUD's player list).
    @WrapOperation(method = {"method_55804"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_304;method_1434()Z", ordinal = 0))
    private boolean toggleTabListKey(class_304 instance, Operation<Boolean> original) {
        TablistModule tabList = tabListFeature.get();
        if (tabList.isEnabled() && tabList.getSettings().toggleTablist) {
            boolean isDown = original.call(instance);

            // flip the toggle only on the key's press edge
            if (isDown && !tabListWasDown) {
                tabListToggled = !tabListToggled;
            }
            // Reads of false, true, true, false, true return false, true, true, true, false; only
            // the second and fifth reads flip the toggle.
            tabListWasDown = isDown;
            return tabListToggled;
        }
        return original.call(instance);
    }
}
