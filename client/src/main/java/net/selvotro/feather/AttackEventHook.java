/*
 * Each onChange call registers one more Fabric attack callback, which forwards attacks to
 * AttackListener.ATTACK_EVENT when level.method_8608() holds and player.method_7325() does not.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;

public class AttackEventHook implements Observer2 {

    @Override
    public void onChange(ProxyContext context) {
        AttackEntityCallback.EVENT.register((player, level, hand, target, hitResult) -> {
            if (level.method_8608() && !player.method_7325()) {
                AttackListener.ATTACK_EVENT.invoker().attack(player, target);
            }

            // Returns class_1269.field_5811 in every case.
            return class_1269.field_5811;
        });
    }
}
