package net.selvotro.feather.mixin.client;

import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin generates the getter for the target's "field_18710" field.
 */
@Mixin(class_4184.class)
public interface CameraAccessor {
    @Accessor("field_18710")
    class_1922 getLevel();
}
