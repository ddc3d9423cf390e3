/*
 * A DrawTransform that may also expose a class_332, or null.
 */
package net.selvotro.feather;

import net.minecraft.class_332;

import org.jetbrains.annotations.Nullable;

public interface GuiDrawContext extends DrawTransform {

    @Nullable
    class_332 getDrawContext();
}
