/*
 * Lets other code read the class_32.class_7411 field field_23768 of a class_32.class_5143 by
 * casting the instance to this interface.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_32;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Generated getter for the target's "field_23768" field.
 */
@Mixin(class_32.class_5143.class)
public interface LevelStorageAccessor {
    /**
     * The target is the nested class_5143, so only instances of that type can be cast here, not
     * class_32 itself.
     */
    @Accessor("field_23768")
    class_32.class_7411 feather$getLevelDirectory();

}
