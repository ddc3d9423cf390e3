/*
 * Rewrites the text arguments of the class_410 constructed in class_528.class_4272.method_20169
 * when the core module has deleteWorldToTrash on and reports trash support. Three ModifyArg hooks
 * target that one constructor call at argument indices 1, 2 and 3; index 0, the BooleanConsumer,
 * and index 4, the last class_2561, pass through unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TextUtils;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2561;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_528.class_4272.class)
public class TrashConfirmTextOverride {

	/**
	 * Resolved lazily through ModuleRegistry2; each hook calls getValue and uses the result
	 * without a null check.
	 */
	@Unique private static final ValueHolder<CoreModule> coreHolder = ModuleRegistry2.lazy(CoreModule.class);

	@ModifyArg(
		method = "method_20169",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_410;<init>(Lit/unimi/dsi/fastutil/booleans/BooleanConsumer;Lnet/minecraft/class_2561;Lnet/minecraft/class_2561;Lnet/minecraft/class_2561;Lnet/minecraft/class_2561;)V"
		),
		index = 1
	)
	public net.minecraft.class_2561 overrideTitle(net.minecraft.class_2561 original) {
		CoreModule core = coreHolder.getValue();

		// Both conditions are needed: with the setting on but trash unsupported, the original text
		// is kept.
		if (core.getConfig().deleteWorldToTrash && core.isTrashSupported()) {
			return TextUtils.translatable("wish.modules.core.fileMoveToTrashTitle");
		}

		return original;
	}

	@ModifyArg(
		method = "method_20169",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_410;<init>(Lit/unimi/dsi/fastutil/booleans/BooleanConsumer;Lnet/minecraft/class_2561;Lnet/minecraft/class_2561;Lnet/minecraft/class_2561;Lnet/minecraft/class_2561;)V"
		),
		index = 2
	)
	public class_2561 overrideSubtitle(class_2561 original) {
		CoreModule core = coreHolder.getValue();

		if (core.getConfig().deleteWorldToTrash && core.isTrashSupported()) {
			return TextUtils.translatable("wish.modules.core.fileMoveToTrashSubtitle");
		}

		return original;
	}

	@ModifyArg(
		method = "method_20169",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_410;<init>(Lit/unimi/dsi/fastutil/booleans/BooleanConsumer;Lnet/minecraft/class_2561;Lnet/minecraft/class_2561;Lnet/minecraft/class_2561;Lnet/minecraft/class_2561;)V"
		),
		index = 3
	)
	public class_2561 overrideConfirmTitle(class_2561 original) {
		CoreModule core = coreHolder.getValue();

		if (core.getConfig().deleteWorldToTrash && core.isTrashSupported()) {
			// Index 3 reuses the title key, so arguments 1 and 3 end up with the same translatable
			// text.
			return TextUtils.translatable("wish.modules.core.fileMoveToTrashTitle");
		}

		return original;
	}

}
