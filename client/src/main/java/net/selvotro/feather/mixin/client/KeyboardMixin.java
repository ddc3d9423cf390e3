/*
 * Forwards keyboard and character input from class_309 to InputEvents listeners. In method_1466, a
 * HEAD hook cancels the whole method when the cancelableKeyEvents invoker returns true. keyEvents
 * gets each key only while no screen is open: releases at the head, and all other actions at the
 * tail after vanilla handling. In method_1457, each typed code point goes to charEvents, and the
 * method is cancelled when a listener asks for it.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.InputEvents;
import net.selvotro.feather.MinecraftHelper;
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
public class KeyboardMixin {
    @Shadow @Final private class_310 field_1678;

    @Inject(
            method = "method_1466",
            at = @At("HEAD")
    )
    private void onKeyPressedPre(long window, int action, class_11908 event, CallbackInfo ci) {
        int key = event.comp_4795();
        int scancode = event.comp_4796();
        int mods = event.comp_4797();

        // 0 is a key release
        if (MinecraftHelper.getCurrentScreen() == null && action == 0) {
            // With no screen open, a key release reaches keyEvents here before vanilla handling,
            // and only here: onKeyPressedPost at TAIL leaves releases out.
            InputEvents.keyEvents.invoker().keyInput(key, scancode, action, mods);
        }
    }

    @Inject(
        method = "method_1466",
        at = @At("TAIL"),
        require = 1,
        allow = 1
    )
    public void onKeyPressedPost(long window, int action, class_11908 event, CallbackInfo ci) {
        int key = event.comp_4795();
        int scancode = event.comp_4796();
        int mods = event.comp_4797();

        // A cancel from onKeyPressedCancellable returns before TAIL is reached, so non-release
        // keys it cancels never reach keyEvents here.
        if (MinecraftHelper.getCurrentScreen() == null && action != 0) {
            InputEvents.keyEvents.invoker().keyInput(key, scancode, action, mods);
        }
    }

    @Inject(
        method = "method_1466",
        at = @At("HEAD"),
        cancellable = true
    )
    private void onKeyPressedCancellable(long window, int action, class_11908 event, CallbackInfo ci) {
        int key = event.comp_4795();
        int scancode = event.comp_4796();
        int mods = event.comp_4797();

        if (InputEvents.cancelableKeyEvents.invoker().keyInput(key, scancode, action, mods)) {
            ci.cancel();
        }
    }

    @Inject(
            method = "method_1457",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onCharTyped(long window, class_11905 event, CallbackInfo ci) {
        int codepoint = event.comp_4793();
        int modifiers = event.comp_4794();
        boolean cancel = false;

        // A code point above U+FFFF is split into its two UTF-16 surrogate chars and each is sent
        // separately; U+1F600, for example, gives charCount 2 and two calls. Every char is sent
        // even after a listener asks to cancel, and one cancel is enough to stop method_1457.
        if (Character.charCount(codepoint) == 1) {
            cancel = InputEvents.charEvents.invoker().charTyped((char) codepoint, modifiers);
        } else {
            for (char c : Character.toChars(codepoint)) {
                if (InputEvents.charEvents.invoker().charTyped(c, modifiers)) {
                    cancel = true;
                }
            }
        }

        if (cancel) {
            ci.cancel();
        }
    }
}
