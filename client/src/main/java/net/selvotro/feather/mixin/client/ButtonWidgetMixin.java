/*
 * Exposes the press callback of class_4185 as a plain Consumer, so that other code can read, wrap
 * or replace what a button does through field_22767.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Consumer;

import net.selvotro.feather.ButtonOnPressAccessor;
import net.minecraft.class_4185;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(net.minecraft.class_4185.class)
public class ButtonWidgetMixin implements ButtonOnPressAccessor {
    @Shadow @Mutable @Final protected class_4185.class_4241 field_22767;

    @Override
    public void feather$setOnPress(Consumer<net.minecraft.class_4185> onPress) {
        // @Mutable allows the final field to be reassigned. The consumer is adapted to the field's
        // own callback type with a method reference.
        this.field_22767 = onPress::accept;
    }

    @Override
    public Consumer<net.minecraft.class_4185> feather$getOnPress() {
        return this.field_22767::onPress;
    }
}
