/*
 * Brackets each call to method_1759 of class_329 with a push of true onto
 * DarkModeModule.lightStack and a matching pop, but only while the darkModeHotbar setting is on.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DarkModeModule;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ModuleRegistry2;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class DarkModeHudMixin {

    @Unique
    private static final ValueHolder<DarkModeModule> darkModeHolder = ModuleRegistry2.lazy(DarkModeModule.class);

    @Inject(method = "method_1759", at = @At("HEAD"))
    public void pushDarkModeHud(CallbackInfo ci) {
        DarkModeModule darkMode = darkModeHolder.getValue();

        if (!darkMode.getConfig().darkModeHotbar) return;

        DarkModeModule.lightStack.push(true);
        // suppressed is reset to false on every entry, whatever an earlier call left it at.
        DarkModeModule.suppressed = false;
    }

    /**
     * RETURN matches every return in method_1759. The setting is read again here, so pushes and
     * pops pair up only while darkModeHotbar reads the same at entry and exit.
     */
    @Inject(method = "method_1759", at = @At("RETURN"))
    public void popDarkModeHud(CallbackInfo ci) {
        DarkModeModule darkMode = darkModeHolder.getValue();

        if (!darkMode.getConfig().darkModeHotbar) return;

        DarkModeModule.lightStack.pop();
    }

}
