/*
 * Provides the emote wheel key mapping and converts between KeyCombo codes and
 * class_3675.class_306 keys. The mapping is built once and reused, so appendEmoteWheelMapping can
 * find it by reference. fromBinding and toBinding share one code scheme: values from 100001 up are
 * mouse buttons offset by 100001, positive values below 100000 are keys of the
 * class_307.field_1668 category, and anything else maps to class_3675.field_16237.
 */
package net.selvotro.feather;

import java.util.Arrays;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public final class KeyBindingFilter {
    public static final String EMOTE_WHEEL_KEY_NAME = "key.wish.emoteWheel";

    private static final int EMOTE_WHEEL_KEY_CODE = 100000 + 1;
    private static @Nullable class_304 emoteWheelMapping;

    private KeyBindingFilter() {}

    public static class_304 getEmoteWheelMapping() {
        if (emoteWheelMapping == null) {
            emoteWheelMapping = new class_304(
                    EMOTE_WHEEL_KEY_NAME,
                    getKeyCategory(),
                    class_3675.field_16237.method_1444(),
                    class_304.class_11900.field_62556
            );
        }

        return emoteWheelMapping;
    }

    /**
     * Returns the same array when the mapping is already in it, compared by reference. Otherwise
     * it returns a copy one longer with the mapping last; e.g. three mappings give a new array of
     * four, with it at index 3.
     */
    public static class_304[] appendEmoteWheelMapping(class_304[] mappings) {
        class_304 own = getEmoteWheelMapping();
        for (class_304 existing : mappings) {
            if (existing == own) {
                return mappings;
            }
        }

        class_304[] extended = Arrays.copyOf(mappings, mappings.length + 1);
        extended[mappings.length] = own;
        return extended;
    }

    static boolean isDefaultBinding(KeyCombo bind) {
        return Arrays.equals(bind.getKeys(), KeyCombo.ofKey(GLFW.GLFW_KEY_R).getKeys());
    }

    // Codes from 100001 upwards are mouse buttons; 100000 is never a valid key.
    static class_3675.class_306 fromBinding(KeyCombo bind) {
        int[] keys = bind.getKeys();
        if (keys.length == 0) {
            return class_3675.field_16237;
        }

        // Only the last key of a combo is converted; e.g. a last code of 100003 gives mouse button
        // 2.
        int key = keys[keys.length - 1];
        if (key <= 0 || key == 100000) {
            return class_3675.field_16237;
        } else if (key >= 100000 + 1) {
            return class_3675.class_307.field_1672.method_1447(key - (100000 + 1));
        } else {
            return getKeyCategory().method_1447(key);
        }
    }

    static @Nullable KeyCombo toBinding(class_3675.class_306 key) {
        if (key.equals(class_3675.field_16237)) {
            return new KeyCombo(new int[0]);
        } else if (key.method_1442() == class_3675.class_307.field_1672) {
            // Mouse button 0 is stored as 100001, matching the offset fromBinding subtracts; keys
            // of any other category give null.
            return new KeyCombo(new int[]{key.method_1444() + (100000 + 1)});
        } else if (key.method_1442() == getKeyCategory()) {
            return new KeyCombo(new int[]{key.method_1444()});
        } else {
            return null;
        }
    }

    private static class_3675.class_307 getKeyCategory() {
        return class_3675.class_307.field_1668;
    }
}
