/*
 * Exposes the private field_23768 of class_32.class_5143 through a getter that Mixin generates
 * when the class loads.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_32;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_32.class_5143.class)
public interface LevelDirAccessor {
    @Accessor("field_23768")
    class_32.class_7411 getLevelDir();
}
