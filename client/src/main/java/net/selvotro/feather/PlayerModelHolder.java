package net.selvotro.feather;

import net.minecraft.class_591;

/**
 * Holds the given class_591 reference as is, and getPlayerModel returns that same instance.
 */
public class PlayerModelHolder {

  private final class_591 model;

  public PlayerModelHolder(class_591 playerModel) {
    this.model = playerModel;
  }

  public class_591 getPlayerModel() {
    return model;
  }
}
