/*
 * Accessor interface that searchAdvancements casts the advancements screen to, so it can reach the
 * screen's handler and the tab for each advancement.
 */
package net.selvotro.feather;

import net.minecraft.class_454;
import net.minecraft.class_632;
import net.minecraft.class_8781;

public interface AdvancementHandlerAccess {
    class_632 feather$getAdvancementHandler();

    class_454 feather$getTab(class_8781 advancement);
}
