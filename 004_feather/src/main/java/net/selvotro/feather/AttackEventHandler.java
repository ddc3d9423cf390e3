/*
 * Each refresh call registers a new attack callback that forwards player and target to
 * AttackListener.ATTACK_EVENT when both checks pass.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;

public class AttackEventHandler implements Refreshable {

  @Override
  public void refresh() {
    AttackEntityCallback.EVENT.register(((player, world, hand, target, hitResult) -> {
      if (world.method_8608() && !player.method_7325()) {
        AttackListener.ATTACK_EVENT.get().attack(player, target);
      }
      // Returns class_1269.field_5811 whether or not the listener ran.
      return class_1269.field_5811;
    }));
  }
}
