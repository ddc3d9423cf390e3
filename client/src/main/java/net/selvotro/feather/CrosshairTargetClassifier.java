/*
 * Sorts the entity in client.field_1692 into ENEMY, ALLY or NEUTRAL for crosshair colouring. The
 * checks run in a fixed order, and the first match wins.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_310;

public class CrosshairTargetClassifier {

    private final class_310 client;

    public static enum TargetRelation {
        ENEMY,
        ALLY,
        NEUTRAL
    }

    public CrosshairTargetClassifier(class_310 client) {
        this.client = client;
    }

    public TargetRelation getTargetRelation() {
        class_1297 target = this.client.field_1692;
        // With no target the relation is NEUTRAL, and no other check runs.
        if (target == null) return TargetRelation.NEUTRAL;

        if (target instanceof class_1588) return TargetRelation.ENEMY;

        // A class_1308 whose method_5968 result is a class_1657 counts as ENEMY.
        if (target instanceof class_1308 mob) {
            class_1309 allowedAttacker = mob.method_5968();
            if (allowedAttacker instanceof class_1657) {
                return TargetRelation.ENEMY;
            }
        }

        // The owner and team checks below compare against client.field_1724, so they need it to be
        // non-null.
        if (this.client.field_1724 == null) return TargetRelation.NEUTRAL;

        // ALLY only when the owner's UUID equals field_1724's UUID. A different or missing owner
        // ends as NEUTRAL.
        if (target instanceof class_1321 tameable) {
            if (tameable.method_35057() == null) return TargetRelation.NEUTRAL;
            UUID ownerUUID = tameable.method_35057().method_5667();
            if (ownerUUID != null && ownerUUID.equals(this.client.field_1724.method_5667())) {
                return TargetRelation.ALLY;
            }
        } else if (target instanceof class_1657 player) {
            // If either side has a null method_5781, the result is NEUTRAL. Otherwise method_5722
            // decides between ALLY and ENEMY.
            if (this.client.field_1724.method_5781() == null || player.method_5781() == null) return TargetRelation.NEUTRAL;
            if (this.client.field_1724.method_5722(player)) {
                return TargetRelation.ALLY;
            }
            return TargetRelation.ENEMY;
        }

        return TargetRelation.NEUTRAL;
    }
}
