/*
 * Forwards keyboard and character input from the game's key handler to InputEvents listeners.
 * keyPress gets two head hooks and one tail hook. One head hook can cancel vanilla handling when a
 * consuming listener returns true. The non-consuming key event fires only while field_1755 of
 * field_1678 is null, and charTyped can also be cancelled by its listeners.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.InputEvents;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public class KeyboardHandlerMixin {

    @Shadow
    @Final
    private class_310 field_1678;

    @Inject(
            method = "keyPress",
            at = @At("HEAD")
    )
    private void onKeyPressHead(long window, int action, class_11908 keyEvent, CallbackInfo ci) {
        // At the head only action 0 is forwarded, before vanilla handling runs. Together with the
        // tail hook, an action-0 press reaches KEY_INPUT_EVENT listeners twice if field_1755 is
        // still null at the end.
        if (field_1678.field_1755 == null && action == 0) {
            InputEvents.KEY_INPUT_EVENT.invoker().keyInput(keyEvent.comp_4795(), keyEvent.comp_4796(), action, keyEvent.comp_4797());
        }
    }

    @Inject(
            method = "keyPress",
            at = @At("TAIL"),
            require = 1,
            allow = 1
    )
    public void onKeyPressTail(long window, int action, class_11908 keyEvent, CallbackInfo ci) {
        // require and allow of 1 make the mixin fail to apply unless exactly one TAIL point
        // matches. field_1755 is read again here, so its state after vanilla handling decides
        // whether the event fires.
        if (field_1678.field_1755 == null) {
            InputEvents.KEY_INPUT_EVENT.invoker().keyInput(keyEvent.comp_4795(), keyEvent.comp_4796(), action, keyEvent.comp_4797());
        }
    }

    @Inject(
            method = "keyPress",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onKeyPressCancellable(long window, int action, class_11908 keyEvent, CallbackInfo ci) {
        // Cancelling at the head returns from keyPress at once, so the TAIL hook does not run for
        // that press.
        if (InputEvents.KEY_INPUT_CONSUMING_EVENT.invoker().keyInput(keyEvent.comp_4795(), keyEvent.comp_4796(), action, keyEvent.comp_4797())) {
            ci.cancel();
        }
    }

    @Inject(
            method = "charTyped",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onCharTyped(long window, class_11905 event, CallbackInfo ci) {
        boolean cancel = false;
        int codepoint = event.comp_4793();
        int modifiers = event.comp_4794();
        // A single-char code point is sent as one char. A supplementary one, for example U+1F600,
        // is split by Character.toChars into two surrogate chars, each sent separately. The loop
        // does not stop early, so both halves reach listeners, and the call is cancelled if either
        // returns true.
        if (Character.charCount(codepoint) == 1) {
            cancel = InputEvents.CHAR_TYPED_EVENT.invoker().charTyped((char) codepoint, modifiers);
        } else {
            for (final char c : Character.toChars(codepoint)) {
                if (InputEvents.CHAR_TYPED_EVENT.invoker().charTyped(c, modifiers)) {
                    cancel = true;
                }
            }
        }

        if (cancel) {
            ci.cancel();
        }
    }

}
