/*
 * Exposes two private fields of class_761: a class_769 and an ObjectArrayList whose elements are
 * typed only as Object.
 */
package net.selvotro.feather.mixin.core;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.class_761;
import net.minecraft.class_769;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_761.class)
public interface LevelRendererAccessor {

    @Accessor("field_4112")
    class_769 getViewFrustum();

    /**
     * The element type is Object here, so callers must cast entries themselves.
     */
    @Accessor("field_45616")
    ObjectArrayList<Object> getRenderInfos();

}
