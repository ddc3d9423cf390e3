/*
 * Reflection helpers that turn a class's generic type arguments into Class objects, plus a check
 * that throws AssertionError when a condition holds.
 */
package net.selvotro.feather;

import java.lang.reflect.ParameterizedType;

import org.jetbrains.annotations.Nullable;

public final class ReflectionUtil {

    /**
     * Throws ClassCastException if the chosen interface is not parameterized, and
     * ArrayIndexOutOfBoundsException for a bad index.
     */
    public static Class<?> getInterfaceTypeArg(final Class<?> cls, final int ifaceIndex, final int typeArgIndex) {
        final ParameterizedType type = (ParameterizedType) cls.getGenericInterfaces()[ifaceIndex];
        return resolveTypeArg(type, typeArgIndex);
    }

    public static Class<?> getSuperTypeArg(final Class<?> cls, final int typeArgIndex) {
        final ParameterizedType type = (ParameterizedType) cls.getGenericSuperclass();
        return resolveTypeArg(type, typeArgIndex);
    }

    @Nullable
    public static Class<?> resolveTypeArg(final ParameterizedType type, final int typeArgIndex) {
        // The lookup goes by type name, so an argument that is itself generic, such as
        // List<String>, is not found and null is returned.
        final String typeArg = type.getActualTypeArguments()[typeArgIndex].getTypeName();
        try {
            return Class.forName(typeArg);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static void failIf(String message, boolean fail) {
        if (fail) {
            throw new AssertionError("[Feather::Reflection] Assert failed: " + message);
        }
    }
}
