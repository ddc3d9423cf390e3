package net.selvotro.feather.mixin.client;

import net.minecraft.class_2561;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A received message first passes through RECEIVE_MESSAGE_EVENT's listeners, whose null result drops it.
 * Injected just before the class_303 object is created in method_44811, so cancelling here skips
 * that construction and the rest of the method.
 */
@Mixin(class_338.class)
public abstract class ChatMessageNullGuard {

	@ModifyVariable(
		method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
		at = @At("HEAD"),
		argsOnly = true
	)
	private class_2561 receiveMessage(net.minecraft.class_2561 contents) {
		return net.selvotro.feather.MessageListener.RECEIVE_MESSAGE_EVENT.invoker().receiveMessage(contents);
	}

	@Inject(
		method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
		at = @At(value = "NEW", target = "Lnet/minecraft/class_303;", shift = At.Shift.BEFORE),
		cancellable = true
	)
	private void cancelNullMessage(class_2561 component, @Nullable class_7469 messageSignature, @Nullable class_7591 tag, CallbackInfo info) {
		// Only a null component cancels; a null signature or tag is let through unchanged.
		if (component == null) {
			info.cancel();
		}
	}

}
