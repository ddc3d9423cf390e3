/*
 * Looks up one declared method on a class, first by a primary name and then by a fallback name,
 * makes it accessible and invokes it on a stored target. Each invoke variant does nothing and
 * returns false or null when the lookup failed, so callers use isPresent to tell a missing method
 * from a null result.
 */
package net.selvotro.feather;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.logging.log4j.Logger;

public class ReflectionMethod {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ReflectionMethod");

    protected Method method;
    /**
     * Nullable. Null for a static method.
     */
    protected Object target;

    /**
     * For convenient construction
     */
    public static ReflectionMethod of(ReflectionClass parentClass, String methodName, String obfuscatedName, boolean crashIfMissing, Class<?>... parameterTypes) {
        // Target is null here, so the method is invoked as static; a null class from getJavaClass
        // is treated as a missing method.
        return new ReflectionMethod(null, parentClass.getJavaClass(), methodName, obfuscatedName, crashIfMissing, parameterTypes);
    }

    public ReflectionMethod(Object object, Class<?> parentClass, String methodName, String obfuscatedName, boolean crashIfMissing, Class<?>... parameterTypes) {
        this.target = object;

        // With no class to search, the miss goes to assertCondition, whose crashIfMissing flag
        // decides the outcome, and method stays null.
        if (parentClass == null) {
            ReflectionUtil.assertCondition("Method " + methodName + " was not found!!!!!", crashIfMissing);
            return;
        }
        // getDeclaredMethod finds only methods declared on this exact class, not inherited ones,
        // and needs exact parameter types.
        try {
            method = parentClass.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException ignored) {
        }

        if (method != null) {
            method.setAccessible(true);
            if (WishFlags.isDebug()) {
                LOGGER.info("[Wish reflection] Method " + methodName + " was found");
            }
            return;
        }

        // Tried only after the primary name failed.
        try {
            method = parentClass.getDeclaredMethod(obfuscatedName, parameterTypes);
        } catch (NoSuchMethodException ignored) {
        }

        // Reached only when both names failed; the instance stays usable, with isPresent false.
        if (method == null) {
            ReflectionUtil.assertCondition("Method " + methodName + " was not found!!!!!", crashIfMissing);
        } else {
            method.setAccessible(true);
            if (WishFlags.isDebug()) {
                LOGGER.info("[Wish reflection] Method " + methodName + " was found");
            }
        }
    }

    public boolean isPresent() {
        return method != null;
    }

    public void invoke() {
        if (!isPresent()) {
            return;
        }

        try {
            method.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Checked reflection exceptions, including any exception thrown by the invoked method
            // and wrapped in InvocationTargetException, are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public void invokeWithArgs(Object... args) {
        if (!isPresent()) {
            return;
        }

        try {
            method.invoke(target, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns false both when the method is missing and when it returns null; a non-Boolean result
     * throws ClassCastException at the assignment below.
     */
    public boolean invokeForBoolean() {
        if (!isPresent()) {
            return false;
        }

        Boolean result = invokeForResult();

        if (result == null) {
            return false;
        }

        return (boolean) result;
    }

    /**
     * Calls with no arguments; the cast is unchecked, so a wrong T surfaces as ClassCastException
     * where the caller assigns the result.
     */
    public <T> T invokeForResult() {
        if (!isPresent()) {
            return null;
        }

        try {
            return (T) method.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> T invokeWithResult(Object... args) {
        if (!isPresent()) {
            return null;
        }

        try {
            return (T) method.invoke(target, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

}
