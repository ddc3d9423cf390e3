/*
 * Tells whether an item counts as fully charged for the given number of charge ticks.
 */
package net.selvotro.feather;

import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;

public final class WeaponChargeUtil {
    private WeaponChargeUtil() {}

    public static boolean isFullyCharged(class_1799 weapon, int chargeTicks) {
        // A class_1753 item needs method_7722 of the ticks to equal exactly 1.0F; any class_1764
        // item counts as charged, and every other item does not.
        if (weapon.method_7909() instanceof class_1753) {
            return class_1753.method_7722(chargeTicks) == 1.0F;
        }
        return weapon.method_7909() instanceof class_1764;
    }
}
