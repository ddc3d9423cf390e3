/*
 * Replaces method_71074 of class_11246 entirely. It picks an index window over field_60043 from
 * the range argument and, for each entry in it, follows the field_60048 links to pass every node
 * of that chain to the consumer in list order.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_11246;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Visits only the node chains in the slice of the list that the requested range covers.
 */
@Mixin(class_11246.class)
public abstract class NodeIterationMixin {
	@Shadow
	@Final
	private List<class_11246.class_11276> field_60043;
	@Shadow
	private int field_60314;

	@Inject(method = "method_71074(Ljava/util/function/Consumer;Lnet/minecraft/class_11246$class_11325;)V", at = @At("HEAD"), cancellable = true)
	private void feather$forEachInRange(Consumer<class_11246.class_11276> consumer, class_11246.class_11325 range, CallbackInfo ci) {
		// Cancelling at HEAD means the original body never runs, so this loop is the whole
		// behaviour.
		ci.cancel();

		int startIndex = 0;
		int endIndex = this.field_60043.size();
		// field_60316 covers [0, min(field_60314, size)), field_60317 covers [field_60314, size),
		// and any other value covers the whole list. For example, with size 5 and field_60314 = 3,
		// the first visits 0 to 2 and the second visits 3 and 4.
		if (range == class_11246.class_11325.field_60316) {
			endIndex = Math.min(this.field_60314, this.field_60043.size());
		} else if (range == class_11246.class_11325.field_60317) {
			startIndex = this.field_60314;
		}

		for (int i = startIndex; i < endIndex; i++) {
			// A null list entry contributes nothing. Each chain ends at the first null
			// field_60048.
			for (class_11246.class_11276 node = this.field_60043.get(i); node != null; node = node.field_60048) {
				consumer.accept(node);
			}
		}
	}
}
