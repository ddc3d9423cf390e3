/*
 * Implements PressCounter by adding one to the shadowed field_1661 on each incrementPress call.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PressCounter;
import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_304.class)
public class KeyMappingMixin implements PressCounter {
    @Shadow private int field_1661;

    @Override
    public void incrementPress() {
        field_1661++;
    }
}
