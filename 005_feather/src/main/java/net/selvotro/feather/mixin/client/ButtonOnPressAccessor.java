/*
 * Mixin on class_4185 that exposes its press handler field_22767 through the feather accessor
 * interface, converting between the game's class_4241 callback and a plain Consumer in both
 * directions. Mutable lets the setter replace a final field.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Consumer;

import net.minecraft.class_4185;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_4185.class)
public class ButtonOnPressAccessor implements net.selvotro.feather.ButtonOnPressAccessor {

    @Shadow
    @Mutable
    @Final
    protected class_4185.class_4241 field_22767;

    @Override
    public void feather$setOnPress(Consumer<class_4185> onPress) {
        // Wraps the Consumer in a class_4241 method reference. The getter then builds a new
        // Consumer around that wrapper, so it never returns the same object that was passed in.
        this.field_22767 = onPress::accept;
    }

    @Override
    public Consumer<class_4185> feather$getOnPress() {
        return this.field_22767::onPress;
    }
}
