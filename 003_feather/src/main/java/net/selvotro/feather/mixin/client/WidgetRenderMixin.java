/*
 * Brackets list widget rendering with dark mode state on the shared DarkModeModule stack:
 * renderWidget runs with false pushed and renderListItems with true, and each value is popped on
 * return. If renderListItems runs while renderWidget is active, the inner true sits on top, so
 * list rows see true while the rest of the widget sees false.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DarkModeModule;
import net.minecraft.class_350;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_350.class)
public class WidgetRenderMixin {
    @Inject(method = "renderWidget", at = @At("HEAD"))
    public void beginWidgetRender(CallbackInfo info) {
        DarkModeModule.lightStack.push(false);
    }

    @Inject(method = "renderWidget", at = @At("RETURN"))
    public void endWidgetRender(CallbackInfo info) {
        DarkModeModule.lightStack.pop();
    }

    @Inject(method = "renderListItems", at = @At("HEAD"))
    public void beginListItemsRender(CallbackInfo info) {
        DarkModeModule.lightStack.push(true);
    }

    @Inject(method = "renderListItems", at = @At("RETURN"))
    public void endListItemsRender(CallbackInfo info) {
        DarkModeModule.lightStack.pop();
    }
}
