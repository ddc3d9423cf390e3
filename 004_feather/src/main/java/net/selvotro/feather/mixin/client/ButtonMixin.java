/*
 * Exposes the click callback field of class_4185 through ButtonOnPressAccessor so it can be read
 * or replaced; @Mutable lets the setter assign the final field.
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
public class ButtonMixin implements ButtonOnPressAccessor {

  @Shadow
  @Mutable
  @Final
  protected class_4185.class_4241 field_22767;

  @Override
  public void feather$setOnPress(Consumer<class_4185> action) {
    // The Consumer is adapted to the field's own functional type by a method reference, and the
    // getter adapts it back the other way.
    this.field_22767 = action::accept;
  }

  @Override
  public Consumer<class_4185> feather$getOnPress() {
    return this.field_22767::onPress;
  }

}
