/*
 * Gives read access to two private fields of class_10868: an int id and an Int2IntMap used as a
 * cache.
 */
package net.selvotro.feather.mixin.core;

import it.unimi.dsi.fastutil.ints.Int2IntMap;

import net.minecraft.class_10868;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10868.class)
public interface FboStateAccessor {

    @Accessor("field_64516")
    int getFirstFboId();

    /**
     * The field may hold null, so callers must check before using the map.
     */
    @Accessor("field_57885")
    @Nullable
    Int2IntMap getFboCache();

}
