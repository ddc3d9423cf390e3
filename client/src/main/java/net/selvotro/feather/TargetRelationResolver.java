/*
 * Classifies the entity in the client's field_1692 as ENEMY, ALLY or NEUTRAL, with checks in a
 * fixed order. Any class_1588 is an enemy, and so is a class_1308 whose method_5968 returns a
 * class_1657. A class_1321 whose method_35057 UUID equals field_1724's is an ally. A class_1657 is
 * ally or enemy by method_5722 only when both sides have a non-null method_5781. Everything else,
 * or a null field_1724 after the enemy checks, is NEUTRAL.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_310;

public class TargetRelationResolver {

    public enum Relation {
        ENEMY,
        ALLY,
        NEUTRAL,
    }

    private final class_310 minecraft;

    public TargetRelationResolver(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public Relation resolveRelation() {
        class_1297 entity = this.minecraft.field_1692;
        if (entity == null) return Relation.NEUTRAL;

        if (entity instanceof class_1588) {
            return Relation.ENEMY;
        }

        if (entity instanceof class_1308 mob && mob.method_5968() instanceof class_1657) {
            return Relation.ENEMY;
        }

        if (this.minecraft.field_1724 == null) return Relation.NEUTRAL;

        if (entity instanceof class_1321 tamed) {
            UUID uuid;

            if (tamed.method_35057() == null) return Relation.NEUTRAL;

            uuid = tamed.method_35057().method_5667();

            if (uuid != null && uuid.equals(this.minecraft.field_1724.method_5667())) {
                return Relation.ALLY;
            }
        } else if (entity instanceof class_1657 player) {
            if (this.minecraft.field_1724.method_5781() != null && player.method_5781() != null) {
                if (this.minecraft.field_1724.method_5722(player)) {
                    return Relation.ALLY;
                } else {
                    return Relation.ENEMY;
                }
            }
        }

        return Relation.NEUTRAL;
    }
}
