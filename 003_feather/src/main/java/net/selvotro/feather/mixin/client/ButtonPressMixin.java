/*
 * Exposes field_22767 of class_4185 as a Consumer<class_4185> through ButtonOnPressAccessor,
 * converting by method reference in each direction so callers can read or replace the onPress
 * handler.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Consumer;

import net.selvotro.feather.ButtonOnPressAccessor;
import net.minecraft.class_4185;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_4185.class)
public class ButtonPressMixin implements ButtonOnPressAccessor {
    @Shadow
    @Final
    @Mutable
    protected class_4185.class_4241 field_22767;

    @Override
    public void feather$setOnPress(Consumer<class_4185> onPress) {
        // The target field is final, and @Mutable is what lets this assignment replace it after
        // construction.
        this.field_22767 = onPress::accept;
    }

    @Override
    public Consumer<class_4185> feather$getOnPress() {
        // Each call builds a new Consumer bound to the handler stored at that moment, so a later
        // replacement is not seen through an earlier result.
        return this.field_22767::onPress;
    }
}
