/*
 * Lets class_304 act as a KeyPressCounter: incrementPress adds one to the target's shadowed
 * field_1661 and touches nothing else.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.KeyPressCounter;
import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_304.class)
public class KeyMappingMixin implements KeyPressCounter {

  @Shadow
  private int field_1661;

  @Override
  public void incrementPress() {
    this.field_1661++;
  }
}
