/*
 * Adds a boolean to each class_5250 instance, false on creation, and exposes it through
 * DuplicateMessageAccess so other code can cast an instance to that interface to read or set it.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DuplicateMessageAccess;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_5250.class)
public abstract class DuplicateMessageMixin implements DuplicateMessageAccess {

  @Unique
  private boolean duplicateMessage = false;

  @Override
  public boolean feather$isDuplicateMessage() {
    return this.duplicateMessage;
  }

  @Override
  public void feather$setDuplicateMessage(boolean value) {
    this.duplicateMessage = value;
  }
}
