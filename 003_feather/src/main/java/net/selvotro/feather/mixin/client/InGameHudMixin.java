/*
 * Wraps the first isDown call on a class_304 inside renderTabList so that the tab list can latch
 * open and closed instead of following the key. When TablistModule is inactive or toggleTablist is
 * off, the original result passes straight through. Otherwise two static flags, shared across all
 * instances, track the previous key state and the latched state.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.TablistModule;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.minecraft.class_304;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public abstract class InGameHudMixin {
    @Unique
    private static final Provider2<TablistModule> tabListFeature = ComponentRegistry2.lazyProvider(TablistModule.class);

    /**
     * The latched visibility returned to renderTabList while toggling is on; it keeps its last
     * value across periods when toggling is off.
     */
    @Unique
    private static boolean toggled = false;
    /**
     * The key state seen on the previous call, used to detect a fresh press.
     */
    @Unique
    private static boolean wasDown = false;

    @WrapOperation(method = "renderTabList", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/KeyMapping;isDown()Z", ordinal = 0))
    private boolean wrapTabListKey(class_304 instance, Operation<Boolean> original) {
        TablistModule tablist = tabListFeature.provide();
        if (!tablist.isActive() || !tablist.getSettings().toggleTablist) {
            return original.call(instance);
        }

        // Flip the tab list state on each new key press instead of showing it only while held
        boolean pressed = original.call(instance);
        // Only an up-to-down change flips the state. A key held across frames gives pressed true
        // and wasDown true, so nothing changes until the key is released and pressed again.
        if (pressed && !wasDown) {
            toggled = !toggled;
        }
        wasDown = pressed;

        return toggled;
    }
}
