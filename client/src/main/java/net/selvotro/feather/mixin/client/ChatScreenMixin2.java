/*
 * Adds a chat calculator and a sliding input-bar animation to class_408, both driven by the lazily
 * resolved CustomChatModule. Init records the open time and the input widget's base Y. Each render
 * pass then computes an offset from those two values, moves the widget, and applies the same
 * offset to the first fill call so the background follows. The input-change hook stores a
 * suggestion that the key hook inserts on Tab. The send hook swallows messages that evaluateCalc
 * handles, keeping them only in history.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomChatModule;
import net.selvotro.feather.FeatherUtils;
import net.selvotro.feather.MinecraftHelper;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_11908;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(class_408.class)
public abstract class ChatScreenMixin2 {

    @Unique
    private static final ValueHolder<CustomChatModule> feather$chat = ModuleRegistry2.lazy(CustomChatModule.class);

    @Shadow
    protected class_342 field_2382;

    /**
     * Milliseconds timestamp taken after init; animation progress is measured from it.
     */
    @Unique
    private long feather$openTime;

    /**
     * Y of the input widget as init left it, the resting position the animation settles to and the
     * reset target when the feature is off.
     */
    @Unique
    private int feather$inputBaseY;

    /**
     * Pixel shift for the current render pass, written at render HEAD before the wrapped fill call
     * reads it later in the same pass.
     */
    @Unique
    private int feather$inputOffset;

    /**
     * Empty means no suggestion, and both the input hook and the key hook treat it that way.
     */
    @Unique
    private String feather$calcSuggestion = "";

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void feather$onInit(CallbackInfo ci) {
        // Runs after the original init body, so the recorded base Y is the widget's position as
        // init set it.
        this.feather$openTime = System.currentTimeMillis();
        this.feather$inputBaseY = this.field_2382.method_46427();
    }

    @Inject(method = "method_44056", at = @At("HEAD"), cancellable = true)
    private void feather$onSendMessage(String message, boolean addToHistory, CallbackInfo ci) {
        CustomChatModule chat = feather$chat.getValue();
        // A true result means the module handled the text, so the vanilla send is cancelled and
        // nothing goes out. The line is still added to history when requested.
        if (chat != null && chat.evaluateCalc(message)) {
            if (addToHistory) {
                MinecraftHelper.getChatHud().method_1803(message);
            }
            ci.cancel();
        }
    }

    @Inject(method = "method_23945", at = @At("TAIL"))
    private void feather$onInputChanged(String value, CallbackInfo ci) {
        CustomChatModule chat = feather$chat.getValue();
        // Active only when the module exists, is enabled, has chatCalcEnabled set, and the text
        // starts with '='; for example '=2+3' qualifies and '2+3' does not.
        boolean calculator = chat != null && chat.isEnabled3() && chat.getConfig().chatCalcEnabled && value.startsWith("=");
        // Captured before the field is overwritten, so a suggestion that just vanished can still
        // be cleared from the widget.
        boolean hadSuggestion = !this.feather$calcSuggestion.isEmpty();
        this.feather$calcSuggestion = calculator ? net.selvotro.feather.FeatherUtils.suggestionSuffix(value) : "";
        // The widget is touched only when there is or was a calculator suggestion, so other
        // suggestions are left alone; an empty suffix is passed as null to clear it.
        if (calculator || hadSuggestion) {
            this.field_2382.method_1887(this.feather$calcSuggestion.isEmpty() ? null : this.feather$calcSuggestion);
        }
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void feather$onKeyPressed(class_11908 event, CallbackInfoReturnable<Boolean> cir) {
        CustomChatModule chat = feather$chat.getValue();
        if (chat == null || !chat.isEnabled3() || !chat.getConfig().chatCalcEnabled) {
            return;
        }

        // Tab with the cursor at the end accepts the calculator suggestion
        if (event.comp_4795() == 258 && !this.feather$calcSuggestion.isEmpty() && this.field_2382.method_1881() == this.field_2382.method_1882().length()) {
            // Inserting the suffix and returning true consumes the key, so vanilla Tab handling
            // does not also run.
            this.field_2382.method_1867(this.feather$calcSuggestion);
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void feather$animateInput(CallbackInfo ci) {
        CustomChatModule chat = feather$chat.getValue();
        // When the feature is off, the offset is zeroed and the widget is put back at its base Y,
        // undoing any shift from an earlier frame.
        if (chat == null || !chat.isEnabled3() || !chat.getConfig().smoothInputBar) {
            this.feather$inputOffset = 0;
            this.field_2382.method_46419(this.feather$inputBaseY);
            return;
        }

        CustomChatModule.CustomChatSettings config = chat.getConfig();
        // A duration of zero or less forces progress to 1 and skips the animation; otherwise
        // progress is elapsed time over duration, so 100 ms into a 200 ms duration gives 0.5.
        float progress = config.smoothInputDuration <= 0
                ? 1
                : (float) (System.currentTimeMillis() - this.feather$openTime) / config.smoothInputDuration;
        // The offset shrinks as eased progress grows: with smoothInputOffset 20 and an eased value
        // of 0.75 it is round(20 * 0.25) = 5 pixels, and at an eased value of 1 it is 0.
        this.feather$inputOffset = Math.round(config.smoothInputOffset * (1 - net.selvotro.feather.FeatherUtils.applyEasing(config, progress)));
        this.field_2382.method_46419(this.feather$inputBaseY + this.feather$inputOffset);
    }

    /**
     * Adds the offset to the second and fourth int arguments of the first method_25294 call in
     * render, so that rectangle moves in step with the input widget.
     */
    @ModifyArgs(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V", ordinal = 0)
    )
    private void feather$offsetInputBackground(Args args) {
        args.set(1, ((Integer) args.get(1)) + this.feather$inputOffset);
        args.set(3, ((Integer) args.get(3)) + this.feather$inputOffset);
    }
}
