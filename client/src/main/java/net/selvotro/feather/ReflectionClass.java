/*
 * Wraps a Class looked up by name, with one fallback name and an option to report a missing class.
 * find tries the first name and then the second, and loadClass turns a null or empty name or a
 * ClassNotFoundException into null. When both lookups fail, ReflectionUtil.assertCondition
 * receives the crash flag. If that call returns, the wrapper is built around null, so callers
 * check getJavaClass() for null.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;

public class ReflectionClass {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ReflectionClass");
    protected final Class<?> javaClass;

    /**
     * Builds nested-class binary names by joining with $, so parent a.B and name C look up a.B$C.
     * An empty second name still becomes a.B$, which is tried and not found.
     */
    public static ReflectionClass findNested(ReflectionClass parentClass, String className1, String className2, boolean crashIfMissing) {
        String parentName = parentClass.javaClass.getName() + "$";
        return find(parentName + className1, parentName + className2, crashIfMissing);
    }

    /**
     * Other failures from Class.forName, such as linkage or initializer errors, are not caught and
     * propagate to the caller.
     */
    private static Class<?> loadClass(String clazzName) {
        if (clazzName != null && !clazzName.isEmpty()) {
            try {
                return Class.forName(clazzName);
            } catch (ClassNotFoundException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static ReflectionClass find(String className1, String className2, boolean crashIfMissing) {
        Class<?> clazz = loadClass(className1);
        if (clazz != null) {
            return new ReflectionClass(clazz);
        } else {
            clazz = loadClass(className2);
            if (clazz == null) {
                ReflectionUtil.assertCondition("Class " + className1 + " was not found", crashIfMissing);
            } else if (WishFlags.isDebug()) {
                LOGGER.info("[Lumen reflection] Class " + className1 + " was found");
            }

            return new ReflectionClass(clazz);
        }
    }

    public ReflectionClass(Class<?> javaClass) {
        this.javaClass = javaClass;
    }

    public Class<?> getJavaClass() {
        return this.javaClass;
    }
}
