/*
 * Maps an entity class to one of the enum's categories by testing isAssignableFrom against a fixed
 * list of classes, so a subclass gets its parent's category.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1429;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_6335;
import net.minecraft.class_8113;

public enum EntityCategory {
    PLAYER,
    MONSTER,
    ANIMAL,
    PROJECTILE,
    ITEM_DROP,
    OTHER,
    NONE;

    /**
     * Checks run top to bottom and the first match wins. A class assignable to both class_1429 and
     * class_1308 is ANIMAL, not MONSTER, and a class matching none of them is OTHER.
     */
    public static EntityCategory of(Class<? extends class_1297> type) {
        if(class_8113.class.isAssignableFrom(type) || class_6335.class.isAssignableFrom(type)) {
            return NONE;
        }
        else if(class_1676.class.isAssignableFrom(type)) {
            return PROJECTILE;
        }
        else if(class_1542.class.isAssignableFrom(type)) {
            return ITEM_DROP;
        }
        else if(class_1429.class.isAssignableFrom(type)) {
            return ANIMAL;
        }
        else if(class_1308.class.isAssignableFrom(type)) {
            return MONSTER;
        }
        else if(class_1657.class.isAssignableFrom(type)) {
            return PLAYER;
        }
        else {
            return OTHER;
        }
    }
}
