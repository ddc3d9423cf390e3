/*
 * Adds KeyMappingAccess to class_304; incrementPress raises the shadowed int field_1661 by one on
 * each call.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.KeyMappingAccess;
import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_304.class)
public class KeyMappingMixin implements KeyMappingAccess {
    @Shadow private int field_1661;

    @Override
    public void incrementPress() {
        ++field_1661;
    }
}
