/*
 * Builds, once at class initialisation, two reverse maps from int constant values to "Class.FIELD"
 * names by reflecting over the public static final int fields of the listed OpenGL classes and of
 * GLFW. nameOf and glfwNameOf read those maps and return a message for values with no entry. The
 * static block relies on both maps existing first, which holds because their declarations come
 * before it in the source.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GL40;
import org.lwjgl.opengl.GL41;
import org.lwjgl.opengl.GL42;
import org.lwjgl.opengl.GL43;
import org.lwjgl.opengl.GL44;
import org.lwjgl.opengl.GL45;
import org.lwjgl.opengl.GL46;
import org.lwjgl.opengl.KHRDebug;

public class GlEnumNames {
    /**
     * Keyed by constant value, so when several fields share a value, whichever field is put last
     * keeps the name.
     */
    public static final Int2ObjectMap<String> glNames = new Int2ObjectOpenHashMap<>();
    public static final Int2ObjectMap<String> glfwNames = new Int2ObjectOpenHashMap<>();

    /**
     * A value with no entry yields the message with the decimal value appended rather than null.
     */
    public static String nameOf(int glEnum) {
        return glNames.getOrDefault(glEnum, "Unknown enum value: " + glEnum);
    }

    public static String boolToString(boolean bool) {
        return bool ? "true" : "false";
    }

    static {
        // GL classes
        List<Class<?>> enumProviders = Arrays.asList(GL11.class, GL12.class, GL13.class, GL14.class, GL15.class,
                GL20.class, GL21.class, GL30.class, GL31.class, GL32.class, GL33.class, GL40.class, GL41.class,
                GL42.class, GL43.class, GL44.class, GL45.class, GL46.class, KHRDebug.class);

        for (Class<?> type : enumProviders) {
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                // getInt on a field of another type, such as a long constant, would throw an
                // IllegalArgumentException, which the catch below does not handle.
                if (field.getType() != int.class)
                    continue;

                if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers))
                    continue;

                try {
                    // A null receiver is allowed because the field is static.
                    int value = field.getInt(null);
                    // The declaring class is used so an inherited field is named after the class
                    // that defines it.
                    String className = field.getDeclaringClass().getSimpleName();
                    glNames.put(value, className + "." + field.getName());
                } catch (IllegalAccessException ignored) {
                }
            }
        }

        // GLFW classes
        List<Class<?>> glfwEnumProviders = Arrays.asList(GLFW.class);
        // GLFW names go to their own map so equal numbers in GL and GLFW never overwrite each
        // other.
        for (Class<?> type : glfwEnumProviders) {
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (field.getType() != int.class)
                    continue;

                if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers))
                    continue;

                try {
                    int value = field.getInt(null);
                    String className = field.getDeclaringClass().getSimpleName();
                    glfwNames.put(value, className + "." + field.getName());
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    public static String glfwNameOf(int glEnum) {
        return glfwNames.getOrDefault(glEnum, "Unknown GLFW enum value: " + glEnum);
    }
}
