// Stand-in for the game class net.minecraft.class_636 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;

// The client's interaction manager: an attack on an entity asks the Fabric API's AttackEntityCallback first (as the
// Fabric API does at its start), and the attack's sound is heard.
public class class_636 {
    // The breaking progress of the block being broken, which the player's block breaking advances (none here).
    private float field_3715;
    public void method_2918(class_1657 player, class_1297 target) {
        AttackEntityCallback.EVENT.invoker().interact(player, player.field_6002, class_1268.field_5810, target, new class_3966(target));
        class_634 handler = class_310.method_1551().method_1562(); // the attack goes to the server
        if (handler != null) {
            handler.method_52787(class_2824.method_34206(target, player.method_5715()));
        }
        player.resetLastAttackedTicks(); // the attack starts the player's attack cooldown again
        // The world's server plays the player's strong attack at the player, which the client hears.
        class_310.method_1551().method_1483().method_4873(new class_1109(class_3414.method_47908(class_2960.method_60656("entity.player.attack.strong")),
                class_3419.field_15248, 1.0F, 1.0F, null, player.method_23317(), player.method_23318(), player.method_23321()));
    }
    // The player's game mode: survival in the host's world; survival and adventure show the status and experience bars.
    private class_1934 gameMode = class_1934.field_9215;
    public void method_2907(class_1934 a) { gameMode = a; }
    // A click on a slot of the current screen handler (the handler of that id), as the server takes it.
    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
        if (player.field_7512.field_7763 == syncId) {
            player.field_7512.method_7593(slotId, button, actionType, player);
        }
    }
    public boolean method_2908() { return gameMode == class_1934.field_9215 || gameMode == class_1934.field_9216; }
    public void method_2911() {}
    public boolean method_2913() { return method_2908(); }
    // Whether the player rides a mount with an inventory (a horse).
    public boolean method_2895() { class_746 player = class_310.method_1551().field_1724; return player.method_5765() && player.method_5854() instanceof class_1496; }
    public class_1934 method_2920() { return gameMode; }
    public void method_32790(class_1934 a0, class_1934 a1) { gameMode = a0; } // the game mode set (the previous one not held)
    // A packet whose effect the client predicts: made by the creator with the next sequence number of the world's predicted
    // changes (the creator predicts), and sent to the server.
    private int sequence;
    public void method_41931(class_638 a0, class_7204 a1) {
        class_634 handler = class_310.method_1551().method_1562();
        class_2596<?> packet = a1.predict(++sequence);
        if (handler != null) {
            handler.method_52787(packet);
        }
    }
    // The use of the hand's item, a sequenced packet to the server (a spectator's does nothing; no item's own use is held
    // here); the release of the item in use is not held here.
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        if (!player.method_7325()) {
            method_41931((class_638) player.method_73183(), sequence -> new class_2886(hand, sequence, player.method_36454(), player.method_36455()));
        }
        return class_1269.field_5811;
    }
    public void method_2897(class_1657 player) { player.method_6075(); } // the player's use stopped (the use key let go)
    // The use of the hand's item on the block hit (the host's blocks have no use of their own), predicted as the game's
    // sequenced packet: a spectator's use does nothing; else the item's use on the block, with an item.
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        class_1269[] result = {class_1269.field_5811};
        method_41931((class_638) player.method_73183(), sequence -> {
            class_1799 stack = player.method_5998(hand);
            if (!player.method_7325() && !stack.method_7960()) {
                result[0] = stack.method_7909().method_7884(new class_1838(player, hand, hit));
            }
            return new class_2885(hand, hit, sequence);
        });
        return result[0];
    }
}
