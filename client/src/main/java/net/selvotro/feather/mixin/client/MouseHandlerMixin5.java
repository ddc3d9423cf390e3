/*
 * Lets EmotesModule claim mouse button events. Before class_312.method_1601 runs, the button and
 * action are offered to handleMouse, and a true result cancels the original handler, so the game
 * never processes that event.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EmotesModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11910;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public class MouseHandlerMixin5 {
    /**
     * The provider is looked up once per class load; the module itself is fetched from it on every
     * event.
     */
    @Unique
    private static final Provider<EmotesModule> feather$emotes = GuiceServices.getProvider(EmotesModule.class);

    @Inject(
            method = "method_1601",
            at = @At("HEAD"),
            cancellable = true
    )
    private void feather$onMouseButton(long window, class_11910 info, int action, CallbackInfo ci) {
        int button = info.comp_4801();
        EmotesModule emotes = feather$emotes.get();
        // A null module means no emote handling, so the event passes through unchanged.
        if (emotes != null && emotes.handleMouse(button, action)) {
            ci.cancel();
        }
    }
}
