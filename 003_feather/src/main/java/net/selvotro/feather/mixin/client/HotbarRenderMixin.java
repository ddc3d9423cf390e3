/*
 * While the darkModeHotbar option is on, marks hotbar rendering as light for dark mode by pushing
 * true onto the shared DarkModeModule stack when renderItemHotbar starts and popping it when it
 * returns.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.DarkModeModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class HotbarRenderMixin {
    @Unique
    private static final ValueHolder<DarkModeModule> hotbarSettingsProvider = ModuleRegistry2.lazy(DarkModeModule.class);


    @Inject(method = "renderItemHotbar", at = @At("HEAD"))
    public void beginHotbarRender(CallbackInfo info) {
        // The same option check guards the pop at return, so push and pop stay paired as long as
        // the option does not change during one render.
        if (!hotbarSettingsProvider.getValue().getConfig().darkModeHotbar) {
            return;
        }

        DarkModeModule.lightStack.push(true);

        // Reset state
        DarkModeModule.suppressed = false;
    }

    @Inject(method = "renderItemHotbar", at = @At("RETURN"))
    public void endHotbarRender(CallbackInfo info) {
        if (!hotbarSettingsProvider.getValue().getConfig().darkModeHotbar) {
            return;
        }

        DarkModeModule.lightStack.pop();
    }
}
