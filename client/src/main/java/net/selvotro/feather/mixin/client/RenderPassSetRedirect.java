/*
 * Makes class_10866's constructor store a fresh ObjectOpenHashSet in field_57875 instead of the
 * set it built.
 */
package net.selvotro.feather.mixin.client;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Set;

import net.selvotro.feather.ModuleId;
import net.minecraft.class_10866;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@ModuleId(
	id = "vulkanmod==0"
)
@Mixin(class_10866.class)
public abstract class RenderPassSetRedirect {

	@Redirect(method = "<init>", at = @At(value = "FIELD", target = "Lnet/minecraft/class_10866;field_57875:Ljava/util/Set;", opcode = Opcodes.PUTFIELD))
	private static void replaceVanillaSet(class_10866 pass, Set<String> vanillaSet) {
		// vanillaSet is ignored, so its contents never reach the field, which starts empty and
		// mutable.
		pass.field_57875 = new ObjectOpenHashSet<>();
	}

}
