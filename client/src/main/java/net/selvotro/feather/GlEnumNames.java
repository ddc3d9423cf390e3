/*
 * Builds lookup tables that map OpenGL and GLFW integer constants to their names, by reflecting
 * over LWJGL classes. The static initializer fills the OpenGL table once, taking every public
 * static final int field of each listed class that loads; getEnumName reads from it. The GLFW
 * table is built lazily on the first glfwNameOf call, inside a synchronized method so that only
 * one thread builds it. Both lookups return a fixed prefix plus the number for values they do not
 * know.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public final class GlEnumNames {

    /**
     * Maps a value to a "Class.FIELD" name. When classes share a value, put overwrites, so the
     * class latest in the list wins.
     */
    public static final Int2ObjectMap<String> glEnumNames = new Int2ObjectOpenHashMap<>();

    static {
        // Null entries in this list are skipped below, so a class that cannot be loaded only
        // leaves its names out of the table.
        List<Class<?>> glClasses = Arrays.asList(
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL11"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL12"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL13"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL14"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL15"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL20"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL21"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL30"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL31"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL32"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL33"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL40"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL41"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL42"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL43"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL44"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL45"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.GL46"),
                JavaCompat.classForNameOrNull("org.lwjgl.opengl.KHRDebug")
        );

        for (Class<?> glClass : glClasses) {
            if (glClass == null) continue;
            // getFields also returns inherited public fields, so one constant can appear under
            // several listed classes; the prefix comes from the declaring class, not from glClass.
            for (Field field : glClass.getFields()) {
                int mods = field.getModifiers();
                // Only static final int fields count as constants here; long fields and fields of
                // other types are skipped.
                if (field.getType() == int.class && Modifier.isStatic(mods) && Modifier.isFinal(mods)) {
                    try {
                        // The field is static, so the instance argument is null.
                        int value = field.getInt(null);
                        String className = field.getDeclaringClass().getSimpleName();
                        glEnumNames.put(value, className + "." + field.getName());
                    } catch (IllegalAccessException ignored) {}
                }
            }
        }
    }

    private GlEnumNames() {}

    public static String getEnumName(int value) {
        // Never returns null: an unmapped value gives "Unknown enum value: " followed by the
        // number.
        return glEnumNames.getOrDefault(value, "Unknown enum value: " + value);
    }

    /** GLFW constant value => name, filled on first use from org.lwjgl.glfw.GLFW. */
    private static Int2ObjectMap<String> glfwNames;

    /**
     * Names a GLFW constant (a window hint, for example). Where several constants share a value,
     * the first one in getFields order wins. Unmapped values come back as "Unknown GLFW value: "
     * plus the number.
     */
    public static synchronized String glfwNameOf(int value) {
        // Built once, on the first call. If the GLFW class cannot be loaded, the map stays empty
        // and is never rebuilt, so every later call returns the unknown text.
        if (glfwNames == null) {
            glfwNames = new Int2ObjectOpenHashMap<>();
            Class<?> glfwClass = JavaCompat.classForNameOrNull("org.lwjgl.glfw.GLFW");
            if (glfwClass != null) {
                for (Field field : glfwClass.getFields()) {
                    int mods = field.getModifiers();
                    if (field.getType() == int.class && Modifier.isStatic(mods) && Modifier.isFinal(mods)) {
                        try {
                            // putIfAbsent keeps the first field seen for a shared value, unlike
                            // the overwriting put used for the OpenGL table.
                            glfwNames.putIfAbsent(field.getInt(null), field.getName());
                        } catch (IllegalAccessException ignored) {}
                    }
                }
            }
        }
        return glfwNames.getOrDefault(value, "Unknown GLFW value: " + value);
    }

    /**
     * @deprecated Use {@link Boolean#toString(boolean)} instead.
     */
    @Deprecated
    public static String booleanToString(boolean value) {
        // Produces the same output as Boolean.toString: "true" or "false".
        return Boolean.toString(value);
    }
}
