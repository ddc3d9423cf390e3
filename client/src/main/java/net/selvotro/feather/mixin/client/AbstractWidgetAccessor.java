/*
 * Exposes setters that write class_339's field_22759 and field_22761 directly through Mixin's
 * @Accessor.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_339;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_339.class)
public interface AbstractWidgetAccessor {

    @Accessor("field_22759")
    void setHeight(int height);

    @Accessor("field_22761")
    void setY(int y);
}
