/*
 * Intercepts key input at mixin priority 500 and handles only GLFW_KEY_ESCAPE (256) presses from
 * the client's own window. In a world with no screen and no method_18506 value, it calls
 * method_20539(false) and consumes the key, unless F3 is held. With a screen open, it calls
 * method_25419 when method_25422 is true, but the title, loading and class_6599 screens are left
 * to the original handler.
 */
package wish.client.mixin;

import net.selvotro.feather.WishTitleScreen;
import net.minecraft.class_11908;
import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_6599;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import wish.client.ui.WishLoadingScreen;

@Mixin(value = class_309.class, priority = 500)
public class KeyboardEscapeMixin {

    @Shadow @Final private class_310 field_1678;

    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void wish$ensureInGameEscapeOpensPause(long window, int action, class_11908 input, CallbackInfo ci) {
        // Action 1 is GLFW_PRESS, so releases and key repeats pass through untouched.
        if (action != 1 || input == null) {
            return;
        }
        if (input.comp_4795() != 256) {
            return;
        }

        class_310 client = this.field_1678;
        if (client == null || client.method_22683() == null) {
            return;
        }
        // Events from any other window are ignored.
        if (window != client.method_22683().method_4490()) {
            return;
        }

        if (client.field_1687 != null && client.field_1755 == null && client.method_18506() == null) {
            // While F3 is held the key is left to the original handler.
            if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_F3) == GLFW.GLFW_PRESS) {
                return;
            }

            client.method_20539(false);
            ci.cancel();
            return;
        }

        class_437 screen = client.field_1755;
        if (screen == null) {
            return;
        }

        // These screens are skipped without cancelling, so the original key handling applies to
        // them.
        if (screen instanceof WishTitleScreen
                || screen instanceof class_442
                || screen instanceof WishLoadingScreen
                || (Object) screen instanceof class_6599) {
            return;
        }

        // If the screen throws, the exception is swallowed and the original handler still runs
        // because ci was not cancelled.
        try {
            if (screen.method_25422()) {
                screen.method_25419();
                ci.cancel();
            }
        } catch (Throwable ignored) {
        }
    }
}
