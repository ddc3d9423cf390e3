/*
 * Routes keyboard input to this program's input events. keyPress has three hooks. A cancellable
 * HEAD hook always offers the key to cancelableKeyEvents and can stop the original method. A
 * second HEAD hook forwards status 0 to keyEvents, and a TAIL hook forwards every other status.
 * The two keyEvents hooks forward nothing while field_1755 is set. charTyped forwards each UTF-16
 * unit of a code point to charEvents and cancels if any listener asks.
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
    private void onKeyPressHead(long l, int i, class_11908 keyEvent, CallbackInfo callbackInfo) {
        // While field_1755 is non-null this hook stays silent and leaves the key to the original
        // handler.
        if (field_1678.field_1755 != null) {
            return;
        }

        // At HEAD only status 0 is forwarded. The TAIL hook forwards every other status.
        if (i == 0) {
            InputEvents.keyEvents.invoker().keyInput(
                    keyEvent.comp_4795(),
                    keyEvent.comp_4796(),
                    i,
                    keyEvent.comp_4797()
            );
        }
    }

    /**
     * require = 1 and allow = 1 make the mixin fail to apply unless exactly one TAIL point in
     * keyPress is matched.
     */
    @Inject(
            method = "keyPress",
            at = @At("TAIL"),
            require = 1,
            allow = 1
    )
    public void onKeyPressTail(long window, int status, class_11908 keyEvent, CallbackInfo callbackInfo) {
        // Forwarding here means listeners see these statuses only after the original method has
        // handled the key.
        if (this.field_1678.field_1755 != null || status == 0) {
            return;
        }

        InputEvents.keyEvents.invoker().keyInput(
                keyEvent.comp_4795(),
                keyEvent.comp_4796(),
                status,
                keyEvent.comp_4797()
        );
    }

    @Inject(
            method = "keyPress",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onKeyPressCancellable(long l, int i, class_11908 keyEvent, CallbackInfo callbackInfo) {
        // This hook ignores field_1755, so cancelable listeners see every key press, including
        // while field_1755 is set.
        boolean shouldCancel = InputEvents.cancelableKeyEvents.invoker().keyInput(
                keyEvent.comp_4795(),
                keyEvent.comp_4796(),
                i,
                keyEvent.comp_4797()
        );

        // Cancelling returns before the TAIL hook is reached, so a cancelled press with a non-zero
        // status never reaches keyEvents.
        if (shouldCancel) {
            callbackInfo.cancel();
        }
    }

    @Inject(
            method = "charTyped",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onCharTyped(long l, class_11905 codepointEvent, CallbackInfo callbackInfo) {
        boolean cancelled = false;
        
        int i = codepointEvent.comp_4793();
        int j = codepointEvent.comp_4794();

        // A code point up to U+FFFF fits one char; larger ones split into a surrogate pair, e.g.
        // U+1F600 gives charCount 2 and two separate calls.
        if (Character.charCount(i) == 1) {
            cancelled = InputEvents.charEvents.invoker().charTyped((char) i, j);
        } else {
            // Both halves are sent even after a listener cancels; any true result cancels the
            // whole event.
            for(char c : Character.toChars(i)) {
                if (InputEvents.charEvents.invoker().charTyped(c, j)) {
                    cancelled = true;
                }
            }
        }

        if (cancelled) {
            callbackInfo.cancel();
        }
    }

}
