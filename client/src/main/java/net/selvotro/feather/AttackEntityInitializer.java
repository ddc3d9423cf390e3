/*
 * Registers a Fabric attack-entity listener. When the world's method_8608 is true and the player's
 * method_7325 is false, it passes the player and the target to the current AttackListener.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;

public class AttackEntityInitializer implements Hook {
    @Override
    public void invoke() {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.method_8608() && !player.method_7325())
                AttackListener.ATTACK_EVENT.get().attack(player, entity);
            // The same result is returned whether or not the listener ran.
            return class_1269.field_5811;
        });
    }
}
