package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_310;

/**
 * Both methods read the session again on each call. Nothing is cached.
 */
public class SessionUtil {

    public static UUID getAccountUuid() {
        return class_310.method_1551().method_1548().method_44717();
    }

    public static String getAccountUuidString() {
        return class_310.method_1551().method_1548().method_44717().toString();
    }
}
