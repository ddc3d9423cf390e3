/*
 * Reads a UUID through the same static call chain in both methods, returning it as a UUID object
 * or as its string form.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_310;

public class PlayerUtils {
    public static UUID getUuid() {
        class_310 minecraft = class_310.method_1551();
        return minecraft.method_1548().method_44717();
    }

    public static String getUuidString() {
        return class_310.method_1551().method_1548().method_44717().toString();
    }
}
