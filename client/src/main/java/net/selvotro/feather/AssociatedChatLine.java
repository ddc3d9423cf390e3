/*
 * Lets a chat line expose a class_640 value and get or set an optional associated class_2561.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_640;

import org.jetbrains.annotations.Nullable;

public interface AssociatedChatLine {
    class_640 feather$getPlayerInfo();
    @Nullable class_2561 feather$getAssociatedComponent();
    void feather$setAssociatedComponent(class_2561 associatedComponent);
}
