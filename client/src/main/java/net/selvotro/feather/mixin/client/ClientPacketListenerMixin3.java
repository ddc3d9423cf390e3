/*
 * Rewrites the String argument of class_634.method_45729 before the method body runs, by passing
 * it through the CHAT_SEND_EVENT listeners; a null result leaves the text unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatSendListener;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin({class_634.class})
public abstract class ClientPacketListenerMixin3 {

   @ModifyVariable(method = "method_45729", at = @At("HEAD"), argsOnly = true)
   private String interceptChat(String content) {
      String result = ChatSendListener.CHAT_SEND_EVENT.invoker().sendChat(content);
      return result != null ? result : content;
   }
}
