package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DarkModeModule;
import net.minecraft.class_485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pushes a false state while the screen's icons are rendered and pops it afterwards.
 */
@Mixin(class_485.class)
public class RenderIconsMixin {

    /**
     * Pushes false so that code reading DarkModeModule.lightStack sees it while the icons render.
     */
    @Inject(method = "renderIcons", at = @At("HEAD"))
    public void onRenderIconsHead(CallbackInfo ci) {
        DarkModeModule.lightStack.push(false);
    }

    /**
     * Pops the entry pushed at HEAD. Push and pop must stay paired or the stack drifts.
     */
    @Inject(method = "renderIcons", at = @At("RETURN"))
    public void onRenderIconsReturn(CallbackInfo ci) {
        DarkModeModule.lightStack.pop();
    }
}
