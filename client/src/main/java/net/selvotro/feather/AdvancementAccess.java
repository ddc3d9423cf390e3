package net.selvotro.feather;

import net.minecraft.class_454;
import net.minecraft.class_632;
import net.minecraft.class_8781;

/**
 * Access to the advancement handler and tabs of the advancements screen
 */
public interface AdvancementAccess {
	/**
	 * Gets the advancement handler
	 */
	class_632 feather$getAdvancementHandler();

	/**
	 * Gets the tab for the specified advancement
	 */
	class_454 feather$getTab(class_8781 advancement);
}
