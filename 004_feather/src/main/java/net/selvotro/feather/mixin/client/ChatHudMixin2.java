/*
 * Changes chat drawing and message handling by handing the work to ChatRenderUtil, together with
 * the ChatOptionsModule or ChatModule instance. At the head of render the first boolean argument
 * is saved in chatHidden, and the line, background and highlight helpers pass it on, so it must be
 * captured before they run. isChatHidden can be forced to return true, and clearMessages can be
 * cancelled to keep history. Each message entering the display queue has its comp_893 value stored
 * in ChatRenderUtil.ownName.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;

import net.selvotro.feather.ChatModule;
import net.selvotro.feather.ChatOptionsModule;
import net.selvotro.feather.ChatRenderUtil;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_338.class, priority = 1200)
public abstract class ChatHudMixin2 {

    @Shadow
    @Final
    private class_310 field_2062;

    @Shadow
    @Final
    public List<class_303.class_7590> field_2064;

    @Unique
    private static final LazyInstance<ChatOptionsModule> chatFeature =
            LazyInstance.of(ChatOptionsModule.class);

    @Unique
    private static final LazyInstance<ChatModule> messageFeature =
            LazyInstance.of(ChatModule.class);

    /**
     * Value of render's first boolean parameter from the latest render call, shared by all three
     * draw helpers.
     */
    @Unique
    private boolean chatHidden;

    @Inject(
            method = "render(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;IIIZZ)V",
            at = @At("HEAD"))
    public void captureHidden(
            CallbackInfo ci,
            @Local(argsOnly = true, ordinal = 0) boolean hidden) {
        this.chatHidden = hidden;
    }

    /**
     * Never calls the original operation, so with no module nothing is drawn. The font is taken
     * from field_2062.field_1772 rather than from the font parameter.
     */
    private void renderLine(
            class_332 instance,
            class_327 font,
            class_5481 formattedCharSequence,
            int i,
            int j,
            int k,
            Operation<Void> original) {
        ChatOptionsModule result = chatFeature.get();
        if (result == null) {
            return;
        }
        ChatRenderUtil.renderMessage(
                result, this.field_2062.field_1772, formattedCharSequence, i, j, k, this.chatHidden);
    }

    /**
     * Forwards the five ints and chatHidden to ChatRenderUtil in place of the original fill; the
     * original operation is not called.
     */
    private void renderBackground(
            class_332 instance,
            int i,
            int j,
            int k,
            int l,
            int m,
            Operation<Void> original) {

        ChatOptionsModule result = chatFeature.get();
        if (result == null) {
            return;
        }

        ChatRenderUtil.renderBackground(result, i, j, k, l, m, this.chatHidden);
    }

    /**
     * Uses the same ChatRenderUtil.renderBackground routine and arguments as renderBackground.
     */
    private void renderHighlight(
            class_332 instance,
            int i,
            int j,
            int k,
            int l,
            int m,
            Operation<Void> original) {

        ChatOptionsModule result = chatFeature.get();
        if (result == null) {
            return;
        }

        ChatRenderUtil.renderBackground(result, i, j, k, l, m, this.chatHidden);
    }

    /**
     * require = 1 and allow = 1 demand exactly one match for this injection. When
     * ChatRenderUtil.isChatHidden reports true, the method returns true without running its body;
     * otherwise the original result stands.
     */
    @Inject(method = "isChatHidden", at = @At(value = "HEAD"), cancellable = true, require = 1, allow = 1)
    private void cancelIsChatHidden(CallbackInfoReturnable<Boolean> cir) {

        ChatOptionsModule result = chatFeature.get();
        if (ChatRenderUtil.isChatHidden(result)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * When the module asks to keep history, the whole clear is cancelled, whatever clearHistory
     * is.
     */
    @Inject(method = "clearMessages(Z)V", at = @At(value = "HEAD"), cancellable = true)
    private void cancelClearMessages(boolean clearHistory, CallbackInfo ci) {

        ChatOptionsModule result = chatFeature.get();
        if (result == null) {
            return;
        }

        if (ChatRenderUtil.shouldKeepHistory(result)) {
            ci.cancel();
        }
    }

    /**
     * Receives the first argument of addMessageToDisplayQueue and returns it unchanged; the only
     * effect is storing its comp_893 value in the static ownName.
     */
    @ModifyVariable(
            method = "addMessageToDisplayQueue(Lnet/minecraft/client/GuiMessage;)V",
            at = @At(value = "HEAD"),
            ordinal = 0,
            argsOnly = true)
    public class_303 captureMessage(class_303 message) {
        ChatRenderUtil.ownName = message.comp_893();
        return message;
    }

    /**
     * Passes the list, index and object to ChatRenderUtil.addMessage along with field_2064; the
     * original operation is not invoked.
     */
    public void redirectDisplayMessages(List list, int i, Object o, Operation<Void> original) {
        ChatModule module = messageFeature.get();
        ChatRenderUtil.addMessage(module, list, i, o, this.field_2064);
    }
}
