/*
 * Accessor giving other code read access to class_465's field_2797, a class_1703, via
 * feather$getMenu.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1703;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_465.class)
public interface HandledScreenMenuAccessor {

	@Accessor("field_2797")
	net.minecraft.class_1703 feather$getMenu();

}
