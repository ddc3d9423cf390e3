/*
 * Rewrites the text argument of three class_329 methods as each is entered, swapping in whatever a
 * hook returns, so the rest of each method sees the new text. The three injections are independent
 * and share no state.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.MessageOverlayListener;
import net.selvotro.feather.SubtitleListener;
import net.selvotro.feather.TitleModifier;
import net.minecraft.class_2561;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = class_329.class)
public class InGameHudTitleMixin {

    /**
     * Each method returns whatever the listener event's invoker returns, so listeners can keep or
     * replace the text.
     */
    @ModifyVariable(method = "method_34004", at = @At("HEAD"), argsOnly = true)
    public class_2561 feather$modifyTitle(class_2561 titleText) {
        // Unlike the other two, the title hook comes from a holder's getValue() rather than from
        // an event invoker.
        return TitleModifier.titleHooks.getValue().onSetTitle(titleText);
    }

    /**
     * argsOnly limits matching to parameters. With no ordinal, the target must have exactly one
     * class_2561 parameter, or the injection cannot resolve.
     */
    @ModifyVariable(method = "method_34002", at = @At("HEAD"), argsOnly = true)
    public class_2561 feather$modifySubtitle(class_2561 subtitleText) {
        return SubtitleListener.subtitleEvent.invoker().onSetSubtitle(subtitleText);
    }

    @ModifyVariable(method = "method_1758", at = @At("HEAD"), argsOnly = true)
    public class_2561 feather$modifyMessageOverlay(class_2561 message) {
        return MessageOverlayListener.EVENT.invoker().onSetMessageOverlay(message);
    }

}
