/*
 * Reads field_36389 of class_6861, a map with String keys and class_3294 values, from an instance
 * cast to this interface.
 */
package net.selvotro.feather.mixin.core;

import java.util.Map;

import net.minecraft.class_3294;
import net.minecraft.class_6861;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_6861.class)
public interface MultiPackResourceManagerAccessor {

    @Accessor("field_36389")
    Map<String, class_3294> getDomainResourceManagers();
}
