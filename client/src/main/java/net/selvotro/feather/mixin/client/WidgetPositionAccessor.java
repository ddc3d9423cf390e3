/*
 * Accessor mixin on class_339: setHeight writes field_22759 and setY writes field_22761.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_339;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_339.class)
public interface WidgetPositionAccessor {
    @Accessor("field_22759")
    void setHeight(int height);

    @Accessor("field_22761")
    void setY(int y);
}
