/*
 * Gives players an overrideYaw method that returns 0 while the animations module is enabled with
 * disableHitDirection set, and returns its argument unchanged in every other case.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1657.class)
public abstract class PlayerYawOverride extends class_1309 {

	@Unique private static final ValueHolder<AnimationsModule> animationsHolder = ModuleRegistry2.lazy(AnimationsModule.class);

	protected PlayerYawOverride(class_1299<? extends class_1309> entityType, class_1937 level) {
		super(entityType, level);
	}

	public float overrideYaw(float yaw) {
		// Both checks read the lazy holder, which must yield a module here; a null value would
		// throw NullPointerException.
		if (animationsHolder.getValue().isEnabled3() && animationsHolder.getValue().getConfig().disableHitDirection) {
			return 0f;
		}

		return yaw;
	}

}
