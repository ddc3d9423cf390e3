package net.selvotro.feather.mixin.client;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Cast a class_465 instance to this interface to read both fields. The accessor names must match
 * the target field names.
 */
@Mixin(class_465.class)
public interface ScreenStateAccessor {

    /**
     * Returns the menu associated with this screen.
     */
    @Accessor("field_2797")
    class_1703 feather$getMenu();

    /**
     * Returns the item that is currently in the cursor.
     */
    @Accessor("field_2782")
    class_1799 feather$getCarried();
}
