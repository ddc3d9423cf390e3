/*
 * Feeds class_309 keyboard and character events to InputDispatcher's handlers. Key presses go to
 * keyboardHandler only while field_1678.field_1755 is null, and always go to keyboardInterceptor,
 * which can cancel the game's handling. Typed characters go to charHandler, which can also cancel.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.InputDispatcher;
import net.minecraft.class_309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public class KeyboardInputMixin {

    @Shadow
    @Final
    private class_310 field_1678;

    @Inject(method = "keyPress", at = @At("HEAD"))
    private void onKeyPressHead(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        if (field_1678.field_1755 == null) {
            // At the head only action 0 is forwarded, and the tail hook forwards every action. So
            // an action-0 event with field_1755 still null reaches keyInput both before and after
            // the game handles it.
            if (action == 0) {
                InputDispatcher.keyboardHandler.get().keyInput(key, scancode, action, modifiers);
            }
        }
    }

    /**
     * With require and allow at 1, the injection fails unless exactly one tail point matches. If a
     * cancelling hook stops keyPress early, this hook does not run.
     */
    @Inject(method = "keyPress", at = @At(value = "TAIL"), require = 1, allow = 1)
    public void onKeyPressTail(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        if (field_1678.field_1755 == null) {
            InputDispatcher.keyboardHandler.get().keyInput(key, scancode, action, modifiers);
        }
    }

    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void onKeyPressCancellable(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        boolean intercepted = InputDispatcher.keyboardInterceptor.get().keyInput(key, scancode, action, modifiers);
        if (intercepted) {
            ci.cancel();
        }
    }

    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
    private void onCharTyped(long window, int codepoint, int modifiers, CallbackInfo ci) {
        boolean intercepted = false;
        if (Character.charCount(codepoint) == 1) {
            intercepted = InputDispatcher.charHandler.get().charTyped((char) codepoint, modifiers);
        }
        else {
            // A code point beyond 16 bits becomes a surrogate pair; for example U+1F600 gives two
            // chars. Each char is passed on without stopping early, and one true result is enough
            // to cancel.
            for (char c : Character.toChars(codepoint)) {
                if (InputDispatcher.charHandler.get().charTyped(c, modifiers)) {
                    intercepted = true;
                }
            }
        }
        if (intercepted) {
            ci.cancel();
        }
    }
}
