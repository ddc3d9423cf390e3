/*
 * Mixin accessor that reads the level field of class_4184 and returns it as a class_1922.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4184.class)
public interface CameraAccessor {

    @Accessor("level")
    class_1922 getLevel();

}
