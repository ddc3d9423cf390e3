/*
 * Resolves a generic type argument of a class's declared superclass or indexed superinterface to a
 * loaded Class, by its type name.
 */
package net.selvotro.feather;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jetbrains.annotations.Nullable;

public final class ReflectionUtil {
    public static Class<?> getInterfaceTypeArgument(Class<?> clazz, int interfaceIndex, int typeIndex) {
        // Throws ClassCastException when that interface is not parameterized; a null from
        // resolveTypeArgument passes straight through.
        ParameterizedType parameterizedType = (ParameterizedType) clazz.getGenericInterfaces()[interfaceIndex];
        return resolveTypeArgument(parameterizedType, typeIndex);
    }

    public static Class<?> getSuperTypeArgument(Class<?> clazz, int typeIndex) {
        ParameterizedType parameterizedType = (ParameterizedType) clazz.getGenericSuperclass();
        return resolveTypeArgument(parameterizedType, typeIndex);
    }

    public static @Nullable Class<?> resolveTypeArgument(ParameterizedType parameterizedType, int typeIndex) {
        Type objectType = parameterizedType.getActualTypeArguments()[typeIndex];
        // Loading by name works only for plain class arguments. A parameterized argument such as
        // List<String> has a type name no class matches, so null is returned.
        String className = objectType.getTypeName();

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static void assertCondition(String message, boolean crashIfMissing) {
        // Throws only when the flag is true; false does nothing.
        if (crashIfMissing) {
            throw new AssertionError("[Wish::Reflection] Assert failed: " + message);
        }
    }
}
