// Stand-in for the game class net.minecraft.class_9362 (intermediary name), the mace: a plain stand-in written from the client's uses of it;
// its hit on an enemy is the game's smash (method_7873, method_59978); its knockback of the entities near the target is the server's part.
package net.minecraft;

public class class_9362 extends class_1792 {
    // As the game makes it: 5 attack damage over the base 1 and 3.4 attack speed under the base 4 in the main hand, taking 500 damage.
    public class_9362(class_1792.class_1793 a) {
        super(a);
        attackDamage = 5;
        attackSpeed = -3.4;
        maxDamage = 500;
    }
    // A smash: the attacker has fallen more than 1.5 blocks and is not gliding.
    public static boolean method_58659(class_1309 a0) { return a0.field_6017 > 1.5 && !a0.method_6128(); }
    // Its hit, a smash: the attacker's fall stops (0.01 up), which the server sends a player's client, and the smash sounds where the
    // attacker is (on the ground, heavy after more than 5 blocks, or in the air: the target's).
    @Override
    public void method_7873(class_1799 a0, class_1309 a1, class_1309 a2) {
        if (!method_58659(a2)) {
            return;
        }
        class_243 velocity = a2.method_18798();
        a2.method_18799(new class_243(velocity.field_1352, 0.01F, velocity.field_1350));
        if (a2 instanceof class_3222 player) {
            player.field_13987.method_14364(new class_2743(player));
        }
        class_3414 sound = !a1.method_24828() ? class_3417.field_49784 : a2.field_6017 > 5.0 ? class_3417.field_49924 : class_3417.field_49785;
        a2.method_73183().method_43128(null, a2.method_23317(), a2.method_23318(), a2.method_23321(), sound, class_3419.field_15248, 1.0F, 1.0F);
    }
    // After its hit: a smash's attacker has fallen no more.
    @Override
    public void method_59978(class_1799 a0, class_1309 a1, class_1309 a2) {
        if (method_58659(a2)) {
            a2.field_6017 = 0.0;
        }
    }
}
