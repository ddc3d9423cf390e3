/*
 * Builds, once when the class loads, a reverse lookup from integer values to "GLFW.FIELD_NAME"
 * labels by reflecting over the public static final int fields of GLFW. nameOf turns a raw value
 * from a GLFW call or callback into that label, or into a fallback message.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class GlfwEnumNames {
    public static final Int2ObjectMap<String> NAMES = new Int2ObjectOpenHashMap<>();

    static {
        List<Class<?>> glfwClasses = Arrays.asList(
            GLFW.class
        );

        for (Class<?> glfwClass : glfwClasses) {
            for (Field field : glfwClass.getFields()) {
                int mods = field.getModifiers();

                if (field.getType() != int.class
                    || !Modifier.isStatic(mods)
                    || !Modifier.isFinal(mods)) {

                    continue;
                }

                try {
                    int value = field.getInt(null);
                    String className = field.getDeclaringClass().getSimpleName();

                    // Several constants share a value, and each put overwrites the previous one.
                    // getFields returns fields in no fixed order, so the label kept for a shared
                    // value can be any of its names.
                    NAMES.put(value, className + "." + field.getName());
                } catch (IllegalAccessException e) {}
            }
        }
    }

    public static String nameOf(int value) {
        // Never returns null: a value with no matching constant yields a message that includes the
        // number.
        return NAMES.getOrDefault(value, "Unknown GLFW enum value: " + value);
    }

}
