/*
 * Returns the renderables, children and narratables lists held by class_437. Mixin accessors hand
 * back the field's own list object, so edits made through them change the screen's state.
 */
package net.selvotro.feather.mixin.core;

import java.util.List;

import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_437.class)
public interface ScreenAccessor {

    @Accessor("renderables")
    List<class_4068> getRenderables();

    @Accessor("children")
    List<class_364> getChildren();

    @Accessor("narratables")
    List<class_6379> getNarratables();
}
