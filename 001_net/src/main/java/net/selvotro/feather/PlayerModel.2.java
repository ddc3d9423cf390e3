package net.selvotro.feather;

import net.minecraft.class_591;

/**
 * Holds the given class_591 reference as is, and getPlayerModel returns that same instance.
 */
public class PlayerModel {

  private final class_591 model;

  public PlayerModel(class_591 playerModel) {
    this.model = playerModel;
  }

  public class_591 getPlayerModel() {
    return model;
  }
}
