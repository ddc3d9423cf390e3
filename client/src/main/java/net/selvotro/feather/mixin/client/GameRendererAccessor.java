/*
 * Exposes class_757's private fields field_60579 and field_60793 as getters, so other code can
 * read them without reflection.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_751;
import net.minecraft.class_757;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_757.class)
public interface GameRendererAccessor {
    @Accessor("field_60579")
    class_751 getCubeMap();

    @Accessor("field_60793")
    class_758 getFogRenderer();
}
