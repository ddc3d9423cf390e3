/*
 * Reads two fields of class_761, viewArea and visibleSections. The second is typed as a raw Object
 * list, so callers must cast each element they take from it.
 */
package net.selvotro.feather.mixin.core;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.class_761;
import net.minecraft.class_769;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_761.class)
public interface LevelRendererAccessor {

    @Accessor("viewArea")
    class_769 getViewFrustum();

    @Accessor("visibleSections")
    ObjectArrayList<Object> getRenderInfos();
}
