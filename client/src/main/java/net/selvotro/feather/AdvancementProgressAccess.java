/*
 * Cast target that exposes a class_167 progress object; buildEntries returns null when it yields
 * null.
 */
package net.selvotro.feather;

import net.minecraft.class_167;

public interface AdvancementProgressAccess {
    class_167 feather$getProgress();
}
