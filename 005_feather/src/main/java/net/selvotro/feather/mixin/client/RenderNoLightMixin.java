/*
 * Wraps the render method of all three listed classes so that, while it runs,
 * DarkModeModule.lightStack has false on top. The push at HEAD and the pop at RETURN must stay
 * paired. An exception thrown from render skips the pop and leaves the extra entry on the stack.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DarkModeModule;
import net.minecraft.class_4267;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_4267.class_4270.class, class_4267.class_4269.class, class_528.class_4272.class})
public class RenderNoLightMixin {

    @Inject(method = "render", at = @At(value = "HEAD"))
    public void beginNoLightRender(CallbackInfo ci) {
        DarkModeModule.lightStack.push(false);
    }

    @Inject(method = "render", at = @At(value = "RETURN"))
    public void endNoLightRender(CallbackInfo ci) {
        // Runs at every normal return of render, so each exit removes the entry pushed at the
        // start.
        DarkModeModule.lightStack.pop();
    }
}
